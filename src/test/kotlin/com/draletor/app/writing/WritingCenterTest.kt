/*
 * Robolectric tests that drive the writing center: they log in against the test server that
 * AppTest provides, open the center from the Me tab, and check its three work tabs, paging, the
 * floating create button and the drafts screen. openCenter returns the shown center, and each
 * tab's child fragment is read from its fragments list. Every row check forces a layout first
 * through rows, so that each adapter position has a bound view. Waits go through waitUntil and
 * advance, and a floating window left over from one test is dismissed after it.
 */
package com.draletor.app.writing

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.app.network.apiService
import com.draletor.app.app.eventViewModel
import com.draletor.app.login.click
import com.draletor.app.login.meTab
import com.draletor.app.login.shown
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.login.LoginFragment
import com.draletor.app.ui.fragment.me.DarftFragment
import com.draletor.app.ui.fragment.me.WritingCenterChildFragment
import com.draletor.app.ui.fragment.me.WritingCenterFragment
import com.lzf.easyfloat.EasyFloat
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Me tab -> writing center (my works, drafts count, create button) -> drafts. Seed user 1001 has drafts 4006 (article), 4007 (untitled article), rejected trend 4008 and copy 3003. */
@Config(qualifiers = "w360dp-h720dp")
class WritingCenterTest : AppTest() {

    private fun openCenter(main: FragmentActivity): WritingCenterFragment {
        // Navigates Me tab, then the writing center entry; shown infers the expected fragment type
        // from the return type and gives back that fragment.
        meTab(main)
        main.click(R.id.layout_writingcenter)
        return shown(main)
    }

    private fun rows(list: RecyclerView): List<View> {
        // Sizes the list at exactly 1080 by 4000 px and lays it out so every row gets a view
        // holder; a row falling below 4000 px would have none, and the !! would throw, so this
        // only suits lists whose rows all fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * requireView throws while the page has no view, which is why the waits below check page.view
     * != null before calling this.
     */
    private fun list(page: androidx.fragment.app.Fragment) = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    private fun touchFloat() {
        // Touches go to the float's parent window view; a down and an up 50 ms apart at (5, 5)
        // count as a tap, and advance(500) lets the navigation or popup it starts settle.
        val window = EasyFloat.getFloatView()!!.parent as View
        val t = SystemClock.uptimeMillis()
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        advance(500)
    }

    /** The center's float outlives a test whose center is still shown (its activity is never destroyed). */
    @After
    fun dismissFloat() = EasyFloat.dismiss("writingcenterF")

    @Test
    fun writingCenterListsMyWorksByTabAndOpensThem() {
        login("13800000001")
        // Adds an article by user 1001 that is waiting for review, on top of the seeded works.
        server.addWork(1001, 1, "等待审核的文章", false, true)
        val main = launchMain()
        val center = openCenter(main)
        // The bar title counts the two seeded drafts.
        waitUntil("drafts count") { main.findViewById<TextView>(R.id.tv_bar_right).text == "草稿箱(2)" }
        val pager = main.findViewById<ViewPager2>(R.id.vp_mycollect)
        val articles = center.fragments[0] as WritingCenterChildFragment
        waitUntil("my articles") { articles.view != null && rows(list(articles)).any { "等待审核的文章" in texts(it) } }
        // The pending article's own row carries the under-review label.
        assertTrue("审核中" in texts(rows(list(articles)).single { "等待审核的文章" in texts(it) }))

        // Turning the pager to page 1 is what creates the trends tab, so its view is awaited next.
        pager.currentItem = 1
        val trends = center.fragments[1] as WritingCenterChildFragment
        waitUntil("my trends") { trends.view != null && list(trends).adapter!!.itemCount == 1 }
        val rejected = rows(list(trends))[0]
        assertTrue(texts(rejected).contains("没有通过审核的动态"))
        assertEquals(View.VISIBLE, rejected.findViewById<View>(R.id.item_trendsstate).visibility)
        // Tapping the like area of the rejected trend should toast success and raise its server
        // praise count from 0 to 1.
        rejected.findViewById<View>(R.id.layout_goods).performClick()
        waitUntil("liked") { latestToast() == "提交成功" }
        assertEquals(1, server.item(4008).get("countPraise").asInt)

        pager.currentItem = 2
        val copy = center.fragments[2] as WritingCenterChildFragment
        waitUntil("my copy") { copy.view != null && list(copy).adapter!!.itemCount == 1 }
        // Row count per tab, or null for a tab with no view; comparing before and after going back
        // catches a tab that appends its rows a second time.
        val counts = { listOf(articles, trends, copy).map { page -> page.view?.let { list(page).adapter!!.itemCount } } }
        val before = counts()
        rows(list(copy))[0].performClick()
        advance(100)
        assertEquals(R.id.webFragment, nav(main).currentDestination!!.id)
        // The copy row opens the web page for its own id, 3003.
        assertTrue(nav(main).currentBackStackEntry!!.arguments!!.getString("EXTRA_URL")!!.endsWith("/site/detailOffical/3003"))
        // back: each tab shows its rows once
        nav(main).navigateUp()
        waitUntil("each tab's rows once") { counts() == before }
    }

    @Test
    fun aTrendWhosePictureHasNoHeightIsListedWide() {
        login("13800000001")
        // One image whose height is "0" with width 800, so no aspect ratio can be taken from it.
        val images = "[{\"path\":\"${server.url()}a.png\",\"width\":\"800\",\"height\":\"0\"}]"
        // Posted straight to the API before launch, so the trend is already on the server when the
        // tab first loads.
        runBlocking { apiService.submitTrends("https://h5.example/api/creative/submitTrends", mapOf("content" to "一张照片", "images" to images)) }
        val main = launchMain()
        val center = openCenter(main)
        main.findViewById<ViewPager2>(R.id.vp_mycollect).currentItem = 1
        val trends = center.fragments[1] as WritingCenterChildFragment
        // Two trends: the one just posted and the seeded rejected one; row 0 is the newer.
        waitUntil("my trends") { trends.view != null && list(trends).adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, rows(list(trends))[0].findViewById<View>(R.id.iv_image_16_9).visibility)
    }

    @Test
    fun myWorksLoadMoreToTheEndAndRefresh() {
        login("13800000001")
        // Works 第0篇 to 第24篇, 25 in all, against a first page of 20.
        repeat(25) { server.addWork(1001, 1, "第${it}篇", false, false) }
        val main = launchMain()
        val articles = openCenter(main).fragments[0] as WritingCenterChildFragment
        waitUntil("first page") { articles.view != null && list(articles).adapter!!.itemCount == 20 }
        val swipe = articles.requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)
        assertTrue(swipe.autoLoadMore())
        // advance(50) inside the wait keeps the main looper running until the next 5 arrive.
        waitUntil("the rest") { advance(50); list(articles).adapter!!.itemCount == 25 }
        // rows is not used here, so the last row is scrolled into view to get a holder for
        // position 24.
        list(articles).scrollToPosition(24)
        advance(100)
        // Newest first: 第24篇 is on top and the oldest, 第0篇, is at position 24.
        assertTrue(texts(list(articles).findViewHolderForAdapterPosition(24)!!.itemView).contains("第0篇"))

        server.addWork(1001, 1, "新写的一篇", false, false)
        advance(1000)
        assertTrue(swipe.autoRefresh())
        // A refresh replaces the 25 rows with the first page of 20 rather than adding to them.
        waitUntil("the first page again") { advance(50); list(articles).adapter!!.itemCount == 20 }
        assertTrue(texts(rows(list(articles))[0]).contains("新写的一篇"))
    }

    @Test
    fun createButtonAsksForLoginThenOffersBothEditors() {
        logout()
        val main = launchMain()
        openCenter(main)
        touchFloat()
        // Logged out, the create button leads to login instead of the popup.
        shown<LoginFragment>(main)

        nav(main).navigateUp()
        login("13800000001")
        shown<WritingCenterFragment>(main)
        touchFloat()
        // The center keeps its create popup in customPopup, so the popup's own views can be
        // clicked.
        val popup = (currentFragment(main) as WritingCenterFragment).customPopup!!
        waitUntil("create popup") { popup.isShow }
        popup.findViewById<View>(R.id.popup_trends).performClick()
        advance(500)
        assertEquals(R.id.editTrendsFragment, nav(main).currentDestination!!.id)
    }

    @Test
    fun draftsManageDeletePublishAndOpen() {
        login("13800000001")
        val main = launchMain()
        openCenter(main)
        waitUntil("drafts count") { main.findViewById<TextView>(R.id.tv_bar_right).text == "草稿箱(2)" }
        main.click(R.id.tv_bar_right)
        val drafts = shown<DarftFragment>(main)
        var list = list(drafts)
        waitUntil("two drafts") { list.adapter!!.itemCount == 2 }
        val (article, trend) = rows(list)
        // Row 0 is draft 4006 and row 1 draft 4007, the one shown untitled.
        assertEquals(listOf("写给春天的信", "还没写完的一封信"), texts(article).take(2))
        assertEquals(listOf("(无标题)", "草稿里的一条动态"), texts(trend).take(2))

        // open: the article draft in the article editor with its content
        article.performClick()
        waitUntil("the article editor") { nav(main).currentDestination!!.id == R.id.editFragment }
        // The editor gets the draft as a FollowFeedEntity under "info".
        assertEquals(4006L, (nav(main).currentBackStackEntry!!.arguments!!.getParcelable<FollowFeedEntity>("info"))!!.fileID)
        nav(main).navigateUp()
        // The drafts screen is shown again and the list looked up anew, since the reference taken
        // earlier may be stale after going back.
        list = list(shown<DarftFragment>(main))
        waitUntil("two drafts") { list.adapter!!.itemCount == 2 }

        // manage: select all, unselect one, delete the other
        main.click(R.id.tv_bar_right)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layout_bottom).visibility)
        main.click(R.id.layout_selectall)
        assertEquals("删除2篇", main.findViewById<TextView>(R.id.tv_deletenum).text.toString())
        // Unchecking row 0, draft 4006, leaves only 4007 selected, so the delete below removes
        // 4007.
        rows(list)[0].findViewById<View>(R.id.item_check).performClick()
        assertEquals("删除1篇", main.findViewById<TextView>(R.id.tv_deletenum).text.toString())
        main.click(R.id.tv_deletenum)
        waitUntil("deleted and reloaded") { list.adapter!!.itemCount == 1 }
        assertNull(server.item(4007))

        // publish the one left
        val toasts = ShadowToast.shownToastCount()
        rows(list)[0].findViewById<View>(R.id.item_publish).performClick()
        waitUntil("published") { latestToast() == "发布成功" }
        assertEquals("one toast", toasts + 1, ShadowToast.shownToastCount())
        // Status 1 is published, so the draft leaves the list.
        assertEquals(1, server.item(4006).get("status").asInt)
        waitUntil("empty drafts") { list.adapter!!.itemCount == 0 }

        // an editor saved a draft: the list reloads on the drafts-refresh event
        CreateViewModel().changeCreativeStatus(4006, 0)
        waitUntil("a draft again") { server.item(4006).get("status").asInt == 0 }
        eventViewModel.darftRefreshEvent.value = true
        waitUntil("reloaded") { list.adapter!!.itemCount == 1 }
        nav(main).navigateUp()
        // Back on the center, the bar count is reloaded to the one remaining draft, and the pager
        // still has exactly one page per tab.
        waitUntil("drafts count reloaded") { main.findViewById<TextView>(R.id.tv_bar_right).text == "草稿箱(1)" }
        assertEquals("one page a tab", 3, main.findViewById<ViewPager2>(R.id.vp_mycollect).adapter!!.itemCount)
    }
}
