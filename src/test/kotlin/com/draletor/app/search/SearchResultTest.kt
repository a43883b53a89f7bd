/*
 * Checks the three result tabs against the test server's data: what each tab lists for a keyword,
 * how a new keyword resets them all, and paging through SmartRefreshLayout's refresh and load
 * more. Tests that need extra data log in and either post copy through postCopy or seed the
 * server, then search. A failed search is made by stopping the server, and recovery by starting a
 * new one on the same port. Rows are read from the adapter's data, and the empty state is
 * recognised by the 暂无数据 text.
 */
package com.draletor.app.search

import android.view.View
import com.draletor.app.R
import com.draletor.app.ui.fragment.search.SearchFragment
import com.draletor.mvvm.util.CacheUtil
import com.draletor.server.Server
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The result tabs: one page per title with its own kind of result; a new keyword, refresh, load more, empty state, retry. */
class SearchResultTest : SearchAppTest() {

    /**
     * True when the text 暂无数据 appears anywhere in the page's view tree.
     */
    private fun emptyShown(page: androidx.fragment.app.Fragment) = "暂无数据" in texts(page.requireView())

    @Test
    fun eachTabShowsItsKindOfResult() {
        openSearch()
        val result = search("读")
        // The first five texts are the keyword, the cancel text and the three tab titles, in that
        // order.
        assertEquals(listOf("读", "取消", "文章", "创作圈", "文案"), texts(result.requireView()).take(5))
        val articles = tab(result, "文章")
        waitIds(articles, 2013, 2003)
        assertTrue(texts(list(articles)).contains("今天值得读的五篇文章"))
        val works = tab(result, "创作圈")
        waitIds(works, 4003, 4004) // a trend and an article by 木子
        assertTrue(texts(row(works, 0)).contains("木子"))
        val copies = tab(result, "文案")
        waitIds(copies, 3004)
        assertTrue(texts(list(copies)).contains("读书是一场温柔的远行。"))
    }

    @Test
    fun aNewSearchOnTheResultPageUpdatesEveryTabAndTheHistory() {
        openSearch()
        val result = search("读")
        val articles = tab(result, "文章"); waitIds(articles, 2013, 2003)
        val works = tab(result, "创作圈"); waitIds(works, 4003, 4004)
        val copies = tab(result, "文案"); waitIds(copies, 3004)

        type("写")
        // waitIds with no ids waits for an empty list: the copy tab has nothing for "写" and must
        // show its empty state instead.
        waitIds(copies)
        waitUntil("copy's empty state") { emptyShown(copies) }
        waitIds(tab(result, "创作圈"), 4001) // from the first row again, not after the old two
        waitIds(tab(result, "文章"), 2006, 2004, 2001, 2005, 2002, 2011, 2007)
        // Stored history is newest first, so "写" comes before "读".
        assertEquals(listOf("写", "读"), CacheUtil.getSearchHistoryData())
        result.requireView().findViewById<View>(R.id.cancelText).performClick()
        // The wait keeps advancing until the search page, shown again after cancel, lists the
        // updated history.
        waitUntil("the search page's history") { advance(100); history() == listOf("写", "读") }
    }

    @Test
    fun pullToRefreshShowsNewResults() {
        openSearch()
        login()
        val copies = tab(search("读"), "文案")
        waitIds(copies, 3004)
        postCopy("夜里读一首诗")
        copies.requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).autoRefresh()
        // After the refresh the newly posted copy must come first: two rows, with the older 3004
        // second.
        waitUntil("the new copy first") { advance(100); ids(copies).size == 2 && ids(copies)[1] == 3004L }
        assertTrue(texts(list(copies)).contains("夜里读一首诗"))
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        openSearch()
        login()
        // Posts 23 copies, then seeds the server with 23 articles and 23 works, so every tab holds
        // more rows than its first page of 20.
        postCopy(*Array(23) { "夜读第${it + 1}号" })
        server.addItems(0, 11, 23) // articles "1号" to "23号"
        repeat(23) { server.addWork(1003, 20, "夜读动态${it + 1}号", false, false) }
        val result = search("号")
        val copies = tab(result, "文案")
        waitUntil("the first page") { ids(copies).size == 20 }
        // Newest first: the last copy posted, 夜读第23号, is row 0.
        assertEquals("夜读第23号", rows(copies)[0].content)
        // Scrolls to the end until the second page adds the last 3 rows: 20 + 3 = 23.
        scrollUntil(copies, "the second page") { ids(copies).size == 23 }
        assertEquals((23 downTo 1).map { "夜读第${it}号" }, rows(copies).map { it.content })
        // Each tab with its second page, a result opened and back: never a row twice, the first page again,
        // and every row once after a refresh and loading to the end (26 rows for 23 were shown).
        for (title in listOf("文案", "文章", "创作圈")) {
            val before = tab(shown(), title)
            scrollUntil(before, "$title's second page") { ids(before).size == 23 }
            val page = openFirstAndBack(title)
            // The distinct check inside the wait fails at once on any duplicate while the list
            // returns to its first 20 rows.
            waitUntil("$title's first page") { assertEquals(ids(page).distinct(), ids(page)); ids(page).size == 20 }
            val refresh = page.requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)
            refresh.autoRefresh()
            advance(1_000)
            // Advances between checks until the refresh layout goes back to RefreshState.None, so
            // the scroll below starts from a finished refresh.
            waitUntil("the refresh") { advance(300); refresh.state == RefreshState.None }
            scrollUntil(page, "the end of the list") { "没有更多数据了" in texts(list(page)) }
            // Both counts at 23 mean every row is present, each exactly once.
            assertEquals(title, 23 to 23, ids(page).size to ids(page).distinct().size)
        }
    }

    /**
     * On each pass, unless done already, it smooth-scrolls to the last adapter position to reach
     * load more, then advances 500 ms; done() is then asked again as the wait's result.
     */
    private fun scrollUntil(page: androidx.fragment.app.Fragment, what: String, done: () -> Boolean) = waitUntil(what) {
        if (!done()) { list(page).smoothScrollToPosition(list(page).adapter!!.itemCount - 1); advance(500) }
        done()
    }

    @Test
    fun nothingFoundShowsTheEmptyStateAndATapRetries() {
        openSearch()
        login()
        val copies = tab(search("晚安"), "文案")
        waitUntil("the empty state") { emptyShown(copies) }
        postCopy("晚安，明天见")
        // Tapping the empty-state text runs the search again, so the copy posted after the first,
        // empty search now shows.
        tap(copies.requireView(), "暂无数据")
        waitUntil("the new copy") { rows(copies).map { it.content } == listOf("晚安，明天见") }
        assertTrue(texts(copies.requireView()).contains("晚安，明天见"))
    }

    @Test
    fun aFailedSearchShowsTheEmptyStateNotTheOldRowsAndRetryWorks() {
        openSearch()
        val copies = tab(search("读"), "文案")
        waitIds(copies, 3004)
        // Port taken from the server URL, so "host:8080/" gives 8080; the new server then answers
        // at the address the app already uses.
        val port = server.url().substringAfterLast(':').trimEnd('/').toInt()
        server.stop()
        // A new keyword while the server is down must clear 3004 from the copy tab rather than
        // leave the old rows.
        type("慢慢")
        waitUntil("the empty state") { emptyShown(copies) }
        assertEquals(emptyList<Long>(), ids(copies))
        server = Server.start(port)
        tap(copies.requireView(), "暂无数据")
        // The retry searches "慢慢" against the restarted server and gets copy 3002, and the result
        // page stays current.
        waitIds(copies, 3002)
        shown<com.draletor.app.ui.fragment.search.SearchResultFragment>()
        assertTrue(currentFragment(main) !is SearchFragment)
    }
}
