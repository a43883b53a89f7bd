/*
 * Checks the 推荐 channel's article list against the test server. It covers paging until the server
 * has no more, the empty page once the channel's items are unpublished, a tap that retries after a
 * failed refresh, and opening articles with read marking. Each test reaches the page through
 * launchHome and openTab.
 */
package com.draletor.app.home

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.draletor.app.R
import com.draletor.app.ui.fragment.home.LinearINormalFragment
import com.draletor.mvvm.util.CacheUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A channel's article list (LinearINormalFragment), here the channel 推荐. */
class ChannelPageTest : HomeTest() {

    @Test
    fun loadsPageByPageUntilTheServerHasNoMore() {
        // With these items, the first page shows 20 rows and one load-more brings the total to 28,
        // after which nothing more loads.
        server.addItems(0, 15, 25)
        val main = launchHome()
        val page = openTab(main, "推荐") as LinearINormalFragment
        val list = list(page)
        waitRows(list, 20)
        val more = page.requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect)
        loadToTheEnd(list, more, 28)
        // Distinct titles show that no row came twice across the pages.
        assertEquals(28, (0 until 28).map { texts(row(list, it)).first() }.distinct().size)
    }

    @Test
    fun emptyChannelShowsTheEmptyPage() {
        // Without these three items the channel has nothing, so the empty page replaces the list
        // and the refresh layout is gone.
        listOf(2003L, 2004L, 2005L).forEach(server::unpublish)
        val main = launchHome()
        val page = openTab(main, "推荐")
        waitUntil("empty page") { texts(page.requireView()).contains("暂无数据") }
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.srl_my_collect).visibility)
    }

    @Test
    fun afterAFailedRefreshATapRetries() {
        val main = launchHome()
        waitRows(list(openTab(main, "推荐")), 3)
        // The refresh fails while the server is down; each poll moves the clock and reads
        // whichever page is current.
        serverDown {
            homeView<SmartRefreshLayout>(main, R.id.swipe_refresh_layout).autoRefresh()
            advance(1_000)
            waitUntil("empty page") { advance(16); pageNow(main)?.let { texts(it.requireView()).contains("暂无数据") } == true }
        }
        val page = shownPage(main) as LinearINormalFragment
        // The tap goes to the empty view's parent, after the server is back, and the list and the
        // refresh layout return.
        page.requireView().findViewById<View>(R.id.tv_empty).let { it.parent as View }.performClick()
        waitRows(list(page), 3)
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.srl_my_collect).visibility)
    }

    @Test
    fun tapOpensTheArticleAndMarksItRead() {
        val main = launchHome()
        val list = list(openTab(main, "推荐"))
        waitRows(list, 3)
        val rows = (0 until 3).map { texts(row(list, it)).first() }
        // The row is found by its title, not by a fixed position.
        val article = row(list, rows.indexOf("标题写作的十个误区"))
        article.findViewById<View>(R.id.layout_item).performClick()
        advance(300)
        assertEquals(R.id.webFragment, destination(main))
        assertEquals("https://h5.portal.example/site/detailArticle/2004", args(main).getString("EXTRA_URL"))
        assertTrue(CacheUtil.getReadHistoryData().contains("2004"))
        assertEquals(Color.parseColor("#666666"), article.findViewById<TextView>(R.id.item_title).currentTextColor)
        backToHome(main)

        // After the return, the list is taken from the page again; the external-link item opens
        // the common web view with its linkDetail URL.
        val link = list(openTab(main, "推荐"))
        waitRows(link, 3)
        row(link, rows.indexOf("外部好文：写作课笔记")).findViewById<View>(R.id.layout_item).performClick()
        advance(300)
        assertEquals(R.id.webviewcommonFragment, destination(main))
        assertEquals("https://h5.portal.example/site/linkDetail/2005", args(main).getString("EXTRA_URL"))
    }
}
