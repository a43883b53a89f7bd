/*
 * Checks the 快讯 page, which home selects first. It covers long text folding and unfolding, share
 * and open, paging, the empty page and retry. NATIVE graphics mode has Robolectric lay text out
 * for real, so lineCount reflects the text.
 */
package com.draletor.app.home

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.draletor.app.R
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.mvvm.util.CacheUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The flash-news channel 快讯 (FastNewsFragment), the page home shows first. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FastNewsTest : HomeTest() {

    @Test
    fun longTextExpandsAndCollapsesShareAndOpen() {
        val main = launchHome()
        val list = list(shownPage(main))
        waitRows(list, 2)
        val long = row(list, 1)
        // The extra time lets the description lay out, so its line count is known.
        advance(50)
        val text = long.findViewById<TextView>(R.id.tv_desc)
        val toggle = long.findViewById<CheckBox>(R.id.check_zhankai)
        // Only these two texts are kept, so the check is that the title comes first and the toggle
        // reads 全文.
        assertEquals(listOf("每周榜单出炉", "全文"), texts(long).filter { it == "每周榜单出炉" || it == "全文" })
        assertEquals(3, text.maxLines)
        assertTrue(text.lineCount > 3)
        toggle.performClick()
        // Unfolded, maxLines grows to the full line count and the toggle reads 收起.
        assertEquals("收起" to text.lineCount, toggle.text.toString() to text.maxLines)
        toggle.performClick()
        assertEquals("全文" to 3, toggle.text.toString() to text.maxLines)
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.check_zhankai).visibility)

        long.findViewById<View>(R.id.iv_share).performClick()
        advance(300)
        assertEquals(R.id.shareFragment, destination(main))
        // Sharing passes type "0" and the long row's own item, 2013.
        assertEquals("0" to 2013L, args(main).getString("mType") to args(main).getParcelable<FollowFeedEntity>("info")!!.fileID)
        main.onBackPressedDispatcher.onBackPressed()
        advance(300)

        row(list, 0).findViewById<View>(R.id.layout_fast_news).performClick()
        advance(300)
        assertEquals(R.id.webFragment, destination(main))
        assertEquals("https://h5.news.example/site/detailArticle/2006", args(main).getString("EXTRA_URL"))
        // After the share and the open, the history holds both rows' ids.
        assertTrue(CacheUtil.getReadHistoryData().containsAll(listOf("2013", "2006")))
        backToHome(main)
        val again = list(shownPage(main))
        waitRows(again, 2)
        assertEquals(Color.parseColor("#666666"), row(again, 0).findViewById<TextView>(R.id.tv_title2).currentTextColor)
    }

    @Test
    fun loadsPageByPageUntilTheServerHasNoMore() {
        // The first page shows 20 rows and one load-more brings the total to 27.
        server.addItems(0, 16, 25)
        val main = launchHome()
        val page = shownPage(main)
        waitRows(list(page), 20)
        val more = page.requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect)
        loadToTheEnd(list(page), more, 27)
    }

    @Test
    fun emptyChannelShowsTheEmptyPage() {
        listOf(2006L, 2013L).forEach(server::unpublish)
        val main = launchHome()
        val page = shownPage(main)
        waitUntil("empty page") { texts(page.requireView()).contains("暂无数据") }
    }

    @Test
    fun afterAFailedRefreshATapRetries() {
        val main = launchHome()
        waitRows(list(shownPage(main)), 2)
        serverDown {
            homeView<SmartRefreshLayout>(main, R.id.swipe_refresh_layout).autoRefresh()
            advance(1_000)
            // The refresh may rebuild the pages, so each poll moves the clock and reads the
            // current page instead of one held from before.
            waitUntil("empty page") { advance(16); pageNow(main)?.let { texts(it.requireView()).contains("暂无数据") } == true }
        }
        val page = shownPage(main)
        page.requireView().findViewById<View>(R.id.tv_empty).let { it.parent as View }.performClick()
        waitRows(list(page), 2)
        assertTrue(texts(page.requireView()).contains("每周榜单出炉"))
    }
}
