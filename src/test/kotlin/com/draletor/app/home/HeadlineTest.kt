/*
 * Checks the headline page that the 头条 and 课程 cards open. It covers its top bar, refresh, paging,
 * opening an article and returning, search, and retry after a failed load. openAndBack returns the
 * page with its new view once the first page has come again. The list is re-read after each return
 * because the view is rebuilt. items unwraps the SwipeRecyclerView to count articles by id.
 */
package com.draletor.app.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.draletor.app.R
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.home.ToutiaoFragment
import com.draletor.app.utils.DateUtility
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The headline page (ToutiaoFragment) from the 头条 and 课程 cards. */
class HeadlineTest : HomeTest() {

    private fun openCard(main: MainActivity, card: Int): ToutiaoFragment {
        homeView<View>(main, card).performClick()
        advance(300)
        return currentFragment(main) as ToutiaoFragment
    }

    private fun rows(page: ToutiaoFragment): RecyclerView = page.requireView().findViewById(R.id.rv_toutiao)

    /** The articles the list holds (SwipeRecyclerView wraps the page's adapter). */
    private fun items(list: RecyclerView) = ((list as SwipeRecyclerView).originAdapter as MultiTypeAdapter).items.map { it as FollowFeedEntity }

    private fun text(page: ToutiaoFragment, id: Int) = page.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Depth-first, the first ImageButton in the tree, or null if there is none; the course test
     * relies on that null.
     */
    private fun searchButton(view: View): ImageButton? = when (view) {
        is ImageButton -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { searchButton(view.getChildAt(it)) }
        else -> null
    }

    /** Opens the first row's article and goes back; the page with its new view, once its first page came again. */
    private fun openAndBack(main: MainActivity, list: RecyclerView): ToutiaoFragment {
        // The first item is taken before leaving, so the URL can be checked against its id.
        val first = items(list)[0]
        row(list, 0).performClick()
        advance(300)
        assertEquals(R.id.webFragment, destination(main))
        assertEquals("https://h5.portal.example/site/detailArticle/${first.fileID}", args(main).getString("EXTRA_URL"))
        main.onBackPressedDispatcher.onBackPressed()
        advance(300)
        assertEquals(R.id.toutiaoFragment, destination(main))
        val page = currentFragment(main) as ToutiaoFragment
        // Each poll moves the clock until the page is resumed and its view model holds an article
        // answer.
        waitUntil("the first page asked again") { advance(16); page.isResumed && page.mViewModel.articleViewModel.value != null }
        assertFalse("暂无数据" in texts(page.requireView()))
        return page
    }

    @Test
    fun headlinePageListsRefreshesLoadsMoreOpensAndSearches() {
        server.addItems(0, 11, 25)
        val main = launchHome()
        var page = openCard(main, R.id.layout_toutiao)
        // The left bar text is today's date as DateUtility formats it.
        assertEquals(listOf("头条", "每日热点", DateUtility().StringData()), listOf(R.id.tv_title, R.id.tv_intro, R.id.tv_bar_left).map { text(page, it) })
        var list = rows(page)
        waitRows(list, 20)
        var srl = page.requireView().findViewById<SmartRefreshLayout>(R.id.srl_toutiao)
        // The first page shows 20 rows and one load-more brings the total to 26.
        loadToTheEnd(list, srl, 26)

        page = openAndBack(main, list)
        list = rows(page)
        waitRows(list, 20)
        srl = page.requireView().findViewById(R.id.srl_toutiao)
        loadToTheEnd(list, srl, 26)

        // With one more item, the refresh is expected to replace the list with a first page of 20
        // that includes 1号; the second second lets the refresh layout finish.
        server.addItems(0, 11, 1)
        srl.autoRefresh()
        advance(1_000)
        waitUntil("refreshed first page") { list.adapter!!.itemCount == 20 && items(list).any { it.title == "1号" } }
        advance(1_000)
        assertEquals(RefreshState.None, srl.state)

        page = openAndBack(main, list)
        list = rows(page)
        waitRows(list, 20)
        loadToTheEnd(list, page.requireView().findViewById(R.id.srl_toutiao), 27)
        val ids = items(list).map { it.fileID }
        // After the return, paging reaches 27 articles, and distinct ids show that no page
        // repeated an article.
        assertEquals("27 articles, each once", 27 to 27, ids.size to ids.distinct().size)

        searchButton(page.requireView().findViewById(R.id.topbar))!!.performClick()
        advance(300)
        assertEquals(R.id.searchFragment, destination(main))
    }

    @Test
    fun coursePageRetriesAfterAFailedLoad() {
        val main = launchHome()
        // lateinit because the page is set inside the serverDown block and used after it.
        lateinit var page: ToutiaoFragment
        serverDown {
            page = openCard(main, R.id.layout_kecheng)
            waitUntil("empty page") { texts(page.requireView()).contains("暂无数据") }
        }
        assertEquals("课程", text(page, R.id.tv_title))
        // The course page hides layout_title and has no search button in its top bar.
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.layout_title).visibility)
        assertNull(searchButton(page.requireView().findViewById(R.id.topbar)))
        page.requireView().findViewById<View>(R.id.tv_empty).let { it.parent as View }.performClick()
        waitRows(rows(page), 1)
        assertTrue(texts(page.requireView()).contains("写作课第一讲：观察生活"))
        page.requireView().findViewById<View>(R.id.img_bar_back).performClick()
        advance(300)
        assertEquals(R.id.mainfragment, destination(main))
    }
}
