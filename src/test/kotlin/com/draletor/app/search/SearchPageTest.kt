/*
 * Exercises the search page itself: its history list, a tapped history word, deleting a word, a
 * blank keyword, and reaching search from the calendar. History is driven by pairs of search and
 * back, which run a keyword and then press the result page's cancel text to return. It is checked
 * both on screen and in CacheUtil; the base class empties the stored history before each test.
 */
package com.draletor.app.search

import android.view.View
import com.draletor.app.R
import com.draletor.app.ui.fragment.search.SearchFragment
import com.draletor.app.ui.fragment.search.SearchResultFragment
import com.draletor.mvvm.util.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Test

/** The search page: its history, a history tap, deleting a word, the empty keyword; reached from home, the headline page and the calendar. */
class SearchPageTest : SearchAppTest() {

    /**
     * Clicks cancelText on the result page and waits until the search page is shown with its view
     * again, so history() reads a page that is laid out.
     */
    private fun back() {
        shown<SearchResultFragment>().requireView().findViewById<View>(R.id.cancelText).performClick()
        shown<SearchFragment>()
    }

    @Test
    fun historyIsKeptAcrossRunsNewestFirstWithoutDuplicates() {
        openSearch()
        assertEquals(emptyList<String>(), history())
        // Searching "写" twice keeps one entry and moves it to the front, so the list reads 写 then
        // 读书.
        for (key in listOf("写", "读书", "写")) { search(key); back() }
        assertEquals(listOf("写", "读书"), history())

        openSearch() // a later run of the app
        assertEquals(listOf("写", "读书"), history())
    }

    @Test
    fun historyHoldsTheTenNewestWords() {
        openSearch()
        // Eleven words go in, 词1 to 词11. The oldest, 词1, is dropped, and both the screen and the
        // stored copy list the ten from 词11 down to 词2.
        for (i in 1..11) { search("词$i"); back() }
        assertEquals((11 downTo 2).map { "词$it" }, history())
        assertEquals((11 downTo 2).map { "词$it" }, CacheUtil.getSearchHistoryData())
    }

    @Test
    fun tappingAHistoryWordSearchesIt() {
        openSearch()
        search("读书"); back()
        search("写"); back()
        // Tapping the history word 读书 runs that search again: the box holds it, the works tab
        // shows 4004, the copy tab shows 3004, and on return the word is first.
        tap(shown<SearchFragment>().requireView(), "读书")
        val result = shown<SearchResultFragment>()
        assertEquals("读书", result.requireView().findViewById<android.widget.EditText>(R.id.searchText).text.toString())
        waitIds(tab(result, "创作圈"), 4004)
        waitIds(tab(result, "文案"), 3004)
        back()
        assertEquals(listOf("读书", "写"), history())
    }

    @Test
    fun deletingAHistoryWord() {
        openSearch()
        for (key in listOf("写", "读书", "文案")) { search(key); back() }
        val list = shown<SearchFragment>().requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.search_historyRv)
        // Position 1 of the newest-first list 文案, 读书, 写 is 读书; its delete view removes it from the
        // screen and from CacheUtil alike.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_history_del).performClick()
        assertEquals(listOf("文案", "写"), history())
        assertEquals(listOf("文案", "写"), CacheUtil.getSearchHistoryData())
    }

    @Test
    fun anEmptyKeywordIsRefusedByTheServer() {
        openSearch()
        // A single space is sent as the keyword; the articles tab must end with no rows and show
        // the empty-state text 暂无数据.
        val articles = tab(search(" "), "文章")
        waitUntil("the empty state") { "暂无数据" in texts(articles.requireView()) }
        assertEquals(emptyList<Long>(), ids(articles))
    }

    @Test
    fun searchOpensFromTheCalendar() {
        main = launchMain()
        // The calendar is reached from home's calendar card and matched by its class's simple
        // name; its right bar image opens search, where "读" gives copy 3004.
        waitUntil("home's calendar card") { main.findViewById<View>(R.id.layout_rili) != null }
        main.findViewById<View>(R.id.layout_rili).performClick()
        waitUntil("the calendar") { currentFragment(main).javaClass.simpleName == "CalendarFragment" }
        pause()
        currentFragment(main).requireView().findViewById<View>(R.id.img_bar_right).performClick()
        shown<SearchFragment>()
        waitIds(tab(search("读"), "文案"), 3004)
    }
}
