/*
 * Checks home as it first shows and what its controls open. It covers the cards, the banner and
 * the channel tabs, the shortcut cards with their channel argument, and banner taps choosing among
 * three pages. It also covers pull-to-refresh, a double tap on the home tab, and the search and
 * create buttons with and without login. Destinations and arguments are read from the nav
 * controller after the clock moves, and backToHome waits for home's tabs and banners again.
 */
package com.draletor.app.home

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.mvvm.util.CacheUtil
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeScreenTest : HomeTest() {

    private fun banner(main: MainActivity): Banner<*, *> = homeView(main, R.id.banner)

    /**
     * Only realCount items are read, since a looping banner's adapter holds more pages than items.
     */
    private fun bannerIds(main: MainActivity) = banner(main).adapter.let { a -> (0 until a.realCount).map { (a.getData(it) as FollowFeedEntity).fileID } }

    private fun tapBanner(main: MainActivity, fileID: Long) {
        val banner = banner(main)
        // A looping banner's pages are shifted by startPosition, so item index 1 (2002) sits at
        // startPosition + 1.
        val position = bannerIds(main).indexOf(fileID) + banner.startPosition
        banner.setCurrentItem(position, false)
        advance(50)
        (banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        advance(100)
    }

    @Test
    fun homeShowsCardsBannerAndOneTabPerSelectedChannel() {
        val main = launchHome()
        val cards = texts(homeView(main, R.id.nested_rv))
        // The first eight texts are the four cards' titles and intros.
        assertEquals(listOf("头条", "每日热点", "日历", "节日与热点", "文案", "文案广场", "课程", "写作课程"), cards.take(8))
        assertEquals(listOf(2001L, 2002L, 2012L), bannerIds(main))
        // fixed channels are selected, the others wait under "more"
        assertEquals(listOf("推荐", "快讯"), tabTexts(main))
        assertEquals("快讯", tabs(main).getTabAt(tabs(main).selectedTabPosition)!!.text.toString())
        val page = shownPage(main)
        waitRows(list(page), 2)
        assertTrue(texts(page.requireView()).contains("每周榜单出炉"))
    }

    @Test
    fun shortcutCardsOpenTheirPagesWithTheirChannel() {
        val main = launchHome()
        // Each card: the destination it opens and the channel cid passed under "channel".
        for ((card, target, cid) in listOf(
            Triple(R.id.layout_toutiao, R.id.toutiaoFragment, 11L), Triple(R.id.layout_rili, R.id.calendarFragment, 12L),
            Triple(R.id.layout_wenan, R.id.guangChangFragment, 13L), Triple(R.id.layout_kecheng, R.id.toutiaoFragment, 14L))) {
            homeView<View>(main, card).performClick()
            advance(300)
            assertEquals(target, destination(main))
            assertEquals(cid, (args(main).getSerializable("channel") as Channel).cid)
            backToHome(main)
            assertEquals(R.id.mainfragment, destination(main))
        }
    }

    @Test
    fun bannerTapOpensThePageTheItemChooses() {
        val main = launchHome()
        tapBanner(main, 2002)
        assertEquals(R.id.webFragment, destination(main))
        assertEquals("https://h5.app.example/site/detailArticle/2002", args(main).getString("EXTRA_URL"))
        assertEquals(2002L, args(main).getParcelable<FollowFeedEntity>("info")!!.fileID)
        backToHome(main)

        tapBanner(main, 2012)
        assertEquals(R.id.webviewcommonFragment, destination(main))
        assertEquals("https://h5.app.example/site/linkDetail/2012", args(main).getString("EXTRA_URL"))
        backToHome(main)

        tapBanner(main, 2001) // no picture
        // An item without a picture opens webFragment2 and passes the item as "ariticleData".
        assertEquals(R.id.webFragment2, destination(main))
        assertEquals(2001L, args(main).getParcelable<FollowFeedEntity>("ariticleData")!!.fileID)
    }

    @Test
    fun pullToRefreshReloadsBannersAndTheShownChannel() {
        val main = launchHome()
        waitRows(list(shownPage(main)), 2)
        // After these additions, the refresh is expected to bring a fourth banner item and a 1号
        // flash-news row.
        server.addItems(0, 1, 1)
        server.addItems(0, 16, 1)
        val swipe = homeView<SmartRefreshLayout>(main, R.id.swipe_refresh_layout)
        swipe.autoRefresh()
        advance(1_000)
        // runCatching, because the banner may be mid-rebuild while the refresh answers, and
        // reading it can throw.
        waitUntil("new banner") { runCatching { bannerIds(main).size == 4 }.getOrDefault(false) }
        waitUntil("new flash news") { advance(16); pageNow(main)?.let { texts(it.requireView()).contains("1号") } == true }
        assertEquals(listOf("推荐", "快讯"), tabTexts(main))
        assertEquals("快讯", tabs(main).getTabAt(tabs(main).selectedTabPosition)!!.text.toString())
        // The refresh layout is back to None only after its finishing time has passed.
        advance(1_100)
        assertEquals(RefreshState.None, swipe.state)
    }

    @Test
    fun doubleTapOnHomeTabScrollsTheListToTheTop() {
        server.addItems(0, 16, 15)
        val main = launchHome()
        val list = list(shownPage(main))
        waitRows(list, 17)
        // Scrolling to the last of the 17 rows moves the first visible row past 0.
        row(list, 16)
        val layout = list.layoutManager as LinearLayoutManager
        assertTrue(layout.findFirstVisibleItemPosition() > 0)
        val homeTab = main.findViewById<TabLayout>(R.id.tab_layout2).getTabAt(0)!!.customView!!
        // Two DOWN/UP pairs 100 ms apart on the activity's first bottom tab form the double tap.
        repeat(2) {
            val now = SystemClock.uptimeMillis()
            homeTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            homeTab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
            advance(100)
        }
        advance(100)
        assertEquals(0, layout.findFirstVisibleItemPosition())
    }

    @Test
    fun searchOpensSearchAndCreateAsksForLoginThenOffersTheEditors() {
        val main = launchHome()
        homeView<View>(main, R.id.iv_home_head_search).performClick()
        advance(300)
        assertEquals(R.id.searchFragment, destination(main))
        backToHome(main)

        // When logged out, create opens login with an event that names MainFragment and index 1.
        homeView<View>(main, R.id.iv_home_head_add).performClick()
        advance(300)
        assertEquals(R.id.loginFragment, destination(main))
        val event = args(main).getSerializable("event_entity") as EventEntity
        assertEquals("MainFragment" to 1, event.from to event.index)
        backToHome(main)

        login()
        homeView<View>(main, R.id.iv_home_head_add).performClick()
        advance(300)
        // Once logged in, create shows a popup instead; picking an editor dismisses it.
        val popup = home(main).customPopup!!
        assertFalse(popup.isDismiss)
        popup.findViewById<View>(R.id.popup_article).performClick()
        advance(300)
        assertEquals(R.id.editFragment, destination(main))
        assertTrue(popup.isDismiss)
        backToHome(main)

        homeView<View>(main, R.id.iv_home_head_add).performClick()
        advance(300)
        home(main).customPopup!!.findViewById<View>(R.id.popup_trends).performClick()
        advance(300)
        assertEquals(R.id.editTrendsFragment, destination(main))
        // Logs the user out again for the tests that follow.
        CacheUtil.setUser(null)
    }
}
