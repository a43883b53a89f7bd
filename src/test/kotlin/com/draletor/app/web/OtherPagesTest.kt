/*
 * Covers two web pages outside the headline flow: the account-cancel page reached from the Me
 * tab's settings, and an article opened from a home banner without a picture. The first test
 * drives the page's nativeShare and accountCancel bridge calls through pageCalls; the second
 * drives the WebFragment toolbar menu through tapMenu. Results are checked through Robolectric
 * shadows (loaded URL, reload count, started intents), the share library's recorded lastShare, the
 * login cache and server stats asked for through stat.
 */
package com.draletor.app.web

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.popup.SharePopup
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.home.HomeFragment
import com.draletor.app.ui.fragment.web.WebFragment
import com.draletor.app.ui.fragment.web.WebViewCommonFragment
import com.draletor.mvvm.util.CacheUtil
import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class OtherPagesTest : WebTest() {
    /** Taps a menu item on the page's toolbar (its action bar) as the user does. */
    private fun tapMenu(page: WebFragment, id: Int) {
        // The toolbar's menu is filled after the view appears, so settle waits until all four
        // items exist; performIdentifierAction then runs the item's action as a tap would.
        val bar = page.requireView().findViewById<Toolbar>(R.id.toolbar)
        settle("the toolbar's menu") { bar.menu.size() == 4 }
        bar.menu.performIdentifierAction(id, 0)
    }

    @Test
    fun commonWebPageLoadsSharesWithReportAndCancelsTheAccount() {
        val user = login()
        val main = launchMain()
        // Registers the WeChat package with the shadow package manager before any share to it.
        installWechat(main)
        main.findViewById<TabLayout>(R.id.tab_layout2).getTabAt(2)!!.select()
        val me = (currentFragment(main) as MainFragment).fragmentList[2]
        // Tab index 2 is the Me tab; its fragment is taken from MainFragment's list, and waitFor
        // waits for its view to exist.
        waitFor("me") { me.view?.findViewById<View>(R.id.iv_setting) }.performClick()
        waitFor("settings") { currentFragment(main).view?.findViewById<View>(R.id.layout_binding) }.performClick()
        waitFor("account page") { currentFragment(main).view?.findViewById<View>(R.id.tv_logout) }.performClick()
        val page = waitFor("cancel page") { currentFragment(main) as? WebViewCommonFragment }
        val url = "https://h5.app.example/site/accountCancel"
        val web = webView(page)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue("the top bar shows", topBar(page).height > 0)
        assertTrue(CookieManager.getInstance().getCookie(url).contains("sessionToken=${user.sessionToken}"))

        // Share type '1' goes straight to WeChat, so the recorded lastShare must hold the page
        // URL.
        pageCalls(web, "nativeShare", JSONObject("{type:'1', url:'$url', title:'注销账号', desc:'说明', shareImg:''}"))
        waitUntil("shared to WeChat") { ShareSDK.getPlatform(Wechat.NAME).lastShare?.values?.contains(url) == true }
        // Type '5' shows the share popup instead; it is found inside the latest showing dialog's
        // decor view.
        pageCalls(web, "nativeShare", JSONObject("{type:'5', url:'$url', title:'注销账号', desc:'说明', shareImg:''}"))
        val popup: SharePopup = waitFor("share popup") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { find<SharePopup>(it.window!!.decorView) } }
        popup.findViewById<View>(R.id.btn_juBao).performClick()
        waitUntil("report page") { destination(main) == R.id.reportFragment }
        nav(main).navigateUp()
        waitUntil("back") { destination(main) == R.id.webviewcommonFragment }
        val other = "https://h5.app.example/site/logoutProtocol"
        // A different URL makes the second WeChat share distinguishable from the first in
        // lastShare.
        pageCalls(webView(page), "nativeShare", JSONObject("{type:'5', url:'$other', title:'注销协议', desc:'说明', shareImg:''}"))
        val again: SharePopup = waitFor("share popup again") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { find<SharePopup>(it.window!!.decorView) } }
        again.findViewById<View>(R.id.btn_wchat).performClick()
        waitUntil("the second link shared") { ShareSDK.getPlatform(Wechat.NAME).lastShare?.values?.contains(other) == true }

        pageCalls(webView(page), "accountCancel", JSONObject())
        waitUntil("cancelled") { latestToast() == "账户已注销" }
        // The accountCancel bridge call must clear the login state kept in CacheUtil as well as
        // show the toast.
        assertFalse(CacheUtil.isLogin())
    }

    @Test
    fun bannerWithoutPictureOpensTheArticleWhoseMenuRefreshesCollectsOpensTheBrowserAndShares() {
        val main = launchMain()
        val home = (currentFragment(main) as MainFragment).fragmentList[0] as HomeFragment
        waitUntil("banners") { home.homeBannerBean.banners.isNotEmpty() }
        // The banner sits in row 1 of the home list; its ViewPager2's first child is the
        // RecyclerView holding the pages, and the current page is tapped.
        val banner = find<Banner<*, *>>(row(home.requireView().findViewById(R.id.nested_rv), 1))!!
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        waitUntil("banner pages") { pages.adapter?.itemCount ?: 0 > 0 }
        row(pages, banner.viewPager2.currentItem).performClick()
        val page = waitFor("article") { currentFragment(main) as? WebFragment }
        val url = "https://h5.app.example/site/detailArticle/2001"
        val web = waitFor("web view") { page.view?.let { find<WebView>(it) } }
        // The wait may time out without failing the test; the assertEquals after it then reports
        // the URL actually loaded.
        runCatching { settle("loaded") { shadowOf(web).lastLoadedUrl == url } }
        assertEquals(url, shadowOf(web).lastLoadedUrl)

        tapMenu(page, R.id.web_refresh)
        // The refresh item must reload the web view exactly once.
        assertEquals(1, shadowOf(web).reloadInvocations)
        tapMenu(page, R.id.web_collect)
        // Collecting while logged out routes to login first; after logging in and going back, the
        // page must be resumed before the menu is tapped again.
        waitUntil("login") { destination(main) == R.id.loginFragment }
        login()
        nav(main).navigateUp()
        waitUntil("back") { destination(main) == R.id.webFragment2 && page.isResumed }
        tapMenu(page, R.id.web_collect)
        // Both the server's stat and the page's view model must show the item collected.
        waitUntil("collected, and the page told") { stat("0", 2001)!!.isCollect && page.mViewModel.collect }
        tapMenu(page, R.id.web_collect)
        waitUntil("uncollected") { !stat("0", 2001)!!.isCollect }

        tapMenu(page, R.id.web_liulanqi)
        val browser = shadowOf(main).nextStartedActivity
        // The browser item starts an ACTION_VIEW intent carrying the article URL.
        assertEquals(Intent.ACTION_VIEW to url, browser.action to browser.dataString)
        tapMenu(page, R.id.web_share)
        val chooser = shadowOf(main).nextStartedActivity
        // The share item starts a chooser whose wrapped intent's text is the title in braces, a
        // colon, then the URL.
        assertEquals("{春日写作季开启}:$url", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
