/*
 * Follows the app from launch. On a first run that means WelcomeActivity's consent sheet and guide
 * pages; on later runs, the splash and its two-second delay. After that come MainActivity's bottom
 * tabs, exiting on back, the update popup and the crash screen. CacheUtil.isFirst chooses the
 * welcome path, and every activity that starts another is checked through startedActivity against
 * the intent it sent. The main tabs are built after launch, so tests wait for three tabs before
 * reading titles and icons. The update and crash tests run the whole chain: from the server's
 * version to the install intent and the written file, and from an uncaught exception to the
 * restart.
 */
package com.draletor.app.start

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.viewpager2.widget.ViewPager2
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.app.App
import com.draletor.app.ui.activity.ErrorActivity
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.activity.WelcomeActivity
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.create.CreateFragment
import com.draletor.app.ui.fragment.home.HomeFragment
import com.draletor.app.ui.fragment.me.MeFragment
import com.draletor.mvvm.ext.download.FileTool
import com.draletor.mvvm.util.CacheUtil
import com.google.android.material.tabs.TabLayout
import com.umeng.commonsdk.UMConfigure
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {

    /**
     * Sets isFirst before building WelcomeActivity so it takes the first-run path, and requires
     * the consent sheet to be showing.
     */
    private fun firstLaunch(): WelcomeActivity {
        CacheUtil.isFirst = true
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertTrue(welcome.qmuiBottomSheet!!.isShowing)
        return welcome
    }

    @Test
    fun firstRunRefusingTheConsentClosesTheApp() {
        val welcome = firstLaunch()
        // Refusing finishes the welcome screen, starts nothing, and leaves isFirst true so the
        // sheet appears again on the next launch.
        welcome.qmuiBottomSheet!!.findViewById<View>(R.id.agreement_unagree)!!.performClick()
        assertTrue(welcome.isFinishing)
        assertNull(shadowOf(welcome).nextStartedActivity)
        assertTrue(CacheUtil.isFirst)
    }

    @Test
    fun firstRunAgreeGuideJoinOpensMainWithServerTabs() {
        val welcome = firstLaunch()
        welcome.qmuiBottomSheet!!.findViewById<View>(R.id.agreement_agree)!!.performClick()
        assertFalse(welcome.qmuiBottomSheet!!.isShowing)
        // Agreeing hides the sheet and starts the analytics SDK. The join button then shows only
        // on the third of the three guide pages.
        assertTrue("the analytics SDK started", UMConfigure.getInitStatus())
        val join = welcome.findViewById<View>(R.id.welcomeJoin)
        val guides = welcome.findViewById<ViewGroup>(R.id.banner_view).getChildAt(0) as ViewPager2
        assertEquals(3, guides.adapter!!.itemCount)
        for (page in 0 until 3) {
            guides.currentItem = page
            advance(500)
            assertEquals("page $page", if (page == 2) View.VISIBLE else View.GONE, join.visibility)
        }
        // Join clears isFirst and starts MainActivity, whose tab titles and pages are checked in
        // order.
        join.performClick()
        assertFalse(CacheUtil.isFirst)
        val main = startedActivity(welcome, MainActivity::class.java)
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout2)
        waitUntil("main tabs") { tabs.tabCount == 3 }
        assertEquals(listOf("首页", "创作", "我的"), (0 until 3).map { tabTitle(tabs, it).text.toString() })
        val pages = (currentFragment(main) as MainFragment).fragmentList
        assertTrue(pages[0] is HomeFragment && pages[1] is CreateFragment && pages[2] is MeFragment)
    }

    @Test
    fun laterRunShowsTheSplashThenMainAfterTwoSeconds() {
        CacheUtil.isFirst = false
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // On a later run no consent sheet is built, so the field stays null; the splash image
        // shows and the guide stays hidden.
        assertNull(welcome.qmuiBottomSheet)
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.welcome_image).visibility)
        assertEquals(View.GONE, welcome.findViewById<View>(R.id.banner_view).visibility)
        // At 1.9 s nothing has started yet; 200 ms later, past 2 s, the welcome screen finishes
        // and MainActivity has been started.
        advance(1_900)
        assertNull(shadowOf(welcome).peekNextStartedActivity())
        advance(200)
        assertTrue(welcome.isFinishing)
        startedActivity(welcome, MainActivity::class.java)
    }

    /** launchMain, then until MainFragment has built its tabs from the server's channels. */
    private fun launchMainWithTabs(): MainActivity = launchMain().also { main ->
        waitUntil("the three main tabs") { main.findViewById<TabLayout>(R.id.tab_layout2).tabCount == 3 }
    }

    @Test
    fun tabTapSwitchesPageAndIcon() {
        val main = launchMainWithTabs()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout2)
        val pager = main.findViewById<ViewPager2>(R.id.mainViewpager)
        assertEquals(0, pager.currentItem)
        // Clicking tab 2's view moves the pager to page 2 and swaps the looks: tab 2 gets the
        // pressed icon and select colour, tab 0 the normal icon and unselect colour.
        tabs.getTabAt(2)!!.view.performClick()
        advance(100)
        assertEquals(2, pager.currentItem)
        assertEquals(R.mipmap.icon_me_press, icon(tabs, 2))
        assertEquals(R.mipmap.icon_home_normal, icon(tabs, 0))
        assertEquals(main.getColor(R.color.bottom_select), tabTitle(tabs, 2).currentTextColor)
        assertEquals(main.getColor(R.color.bottom_unselect), tabTitle(tabs, 0).currentTextColor)
    }

    @Test
    fun backExitsOnSecondPressWithinTwoSecondsAndNavigatesUpElsewhere() {
        val main = launchMainWithTabs()
        main.findViewById<View>(R.id.iv_home_head_search).performClick()
        advance(100)
        assertEquals(R.id.searchFragment, nav(main).currentDestination!!.id)
        // The first back from search only goes up to mainfragment without the exit toast; the tabs
        // are waited on again before their titles are read.
        main.onBackPressedDispatcher.onBackPressed()
        advance(100)
        assertEquals(R.id.mainfragment, nav(main).currentDestination!!.id)
        assertNotEquals("再按一次退出程序", latestToast())
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout2)
        waitUntil("the main tabs again") { tabs.tabCount == 3 && tabs.getTabAt(2)!!.customView != null }
        assertEquals(listOf("首页", "创作", "我的"), (0 until 3).map { tabTitle(tabs, it).text.toString() })

        // On home the first back only toasts. The next press comes after a real 2.1 s sleep, so it
        // only toasts again, and the press right after it finishes the activity.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("再按一次退出程序", latestToast())
        assertFalse(main.isFinishing)
        Thread.sleep(2_100) // MainActivity times the presses with System.currentTimeMillis, which Robolectric leaves real
        main.onBackPressedDispatcher.onBackPressed()
        assertFalse("a press after 2 s only toasts again", main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun newerServerVersionOffersTheUpdateWhichDownloadsAndInstalls() {
        // With the server reporting 1.10.0, the update popup shows the server's description.
        server.setAppVersion("1.10.0")
        val main = launchMain()
        waitUntil("the update popup") { main.appupdatePopup?.isShow() == true }
        val popup = main.appupdatePopup!!
        assertEquals("修复已知问题，提升稳定性", popup.findViewById<TextView>(R.id.appupdate_description).text.toString())
        popup.findViewById<View>(R.id.appupdate_now).performClick()
        // Update now writes tmd.apk under FileTool's base path and sends an ACTION_VIEW intent
        // with the package archive type, a FileProvider URI and read permission; the file holds
        // the test server's body and the popup closes.
        waitUntil("the install request") { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(main).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.draletor.app.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val apk = File(FileTool.getBasePath(), "tmd.apk")
        assertEquals(FileProvider.getUriForFile(main, "com.draletor.app.fileprovider", apk), install.data)
        assertEquals("Draletor 1.10.0\n", apk.readText())
        assertFalse(popup.isShow())
    }

    @Test
    fun sameServerVersionShowsNoUpdate() {
        val main = launchMain()
        // With the same version, once the app config has arrived no popup is created, so the field
        // stays null.
        waitUntil("the app config") { main.mViewModel.appconfigViewModel.value != null }
        advance(100)
        assertNull(main.appupdatePopup)
    }

    @Test
    fun uncaughtErrorOpensTheErrorScreenWhichShowsDetailsAndRestarts() {
        // Robolectric keeps the JVM's crash handler from an earlier test's App; a new process has none.
        Thread.setDefaultUncaughtExceptionHandler(null)
        CustomActivityOnCrash.install(App.instance)
        val main = launchMain()
        // The exception is thrown on a new thread and joined, so it reaches the default handler
        // that CustomActivityOnCrash installed, which finishes MainActivity and starts
        // ErrorActivity.
        thread { throw IllegalStateException("boom in the app") }.join()
        advance(100)
        assertTrue(main.isFinishing)
        val error = startedActivity(main, ErrorActivity::class.java)
        // The details button opens an AlertDialog whose message must contain the exception's class
        // and message.
        error.findViewById<View>(R.id.errorSendError).performClick()
        val details = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(details.findViewById<TextView>(android.R.id.message)!!.text.contains("IllegalStateException: boom in the app"))
        details.dismiss()
        // runCatching lets the test go on even if the restart click throws; only the finishing and
        // the start of WelcomeActivity are checked.
        runCatching { error.findViewById<View>(R.id.errorRestart).performClick() }
        assertTrue(error.isFinishing)
        startedActivity(error, WelcomeActivity::class.java)
    }

    private fun tabTitle(tabs: TabLayout, i: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tv_bottom_title)

    /**
     * Resource id that the tab's icon background was created from, read through Robolectric's
     * shadow of the drawable.
     */
    private fun icon(tabs: TabLayout, i: Int) =
        shadowOf(tabs.getTabAt(i)!!.customView!!.findViewById<ImageView>(R.id.iv_bottom_img).background).createdFromResId
}
