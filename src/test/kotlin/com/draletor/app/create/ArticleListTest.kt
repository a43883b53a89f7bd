/*
 * Checks the 动态 and 文章 lists under the create tab's 推荐 channel against the test server. It covers
 * which rows appear and in what order, what a tap on a row opens, and how refresh and load more
 * change the rows. openList reaches a list as a user does and keeps its fragment in page, and the
 * items getter reads that fragment, so items works only after openList.
 */
package com.draletor.app.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.fragment.create.CreateChildArticleFragment
import com.draletor.app.ui.fragment.create.CreateChildRecommendFragment
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.viewmodel.request.RequestTrendsViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ArticleListTest : CreateTabSupport() {

    private lateinit var page: CreateChildArticleFragment

    /** Opens the sub-channel [name] (动态 or 文章) from the strip under the 推荐 tab. */
    private fun openList(name: String): RecyclerView {
        val create = openCreateTab()
        val recommend = create.fragments[1] as CreateChildRecommendFragment
        waitUntil("sub-channels") { recommend.fragments.size == 3 }
        create.requireView().findViewById<View>(R.id.magic_create).viewWithText("推荐").performClick()
        recommend.requireView().findViewById<View>(R.id.magic_create).viewWithText(name).performClick()
        // The sub-channel order is 动态, 推荐, 文章, so 动态 is page 0 and 文章 is page 2. The advance lets
        // the pager settle on the chosen page.
        page = recommend.fragments[if (name == "动态") 0 else 2] as CreateChildArticleFragment
        advance(500)
        return list(page, R.id.recyclerView)
    }

    private val items: List<FollowFeedEntity> get() = items(list(page, R.id.recyclerView))

    @Test
    fun trendsListShowsOwnInReviewItemsFirstOpeningTheirPreview() {
        login("13800000003")
        val inReview = server.addWork(1003, 20, "等待审核的动态", false, true)
        val list = openList("动态")
        waitUntil("the trends") { items.size == 4 }
        // The user's own item still in review comes first and is labelled 审核中. The other three are
        // compared as a set, so their order is not checked.
        assertEquals(inReview, items[0].fileID)
        assertTrue(texts(row(list, 0)).contains("审核中"))
        assertEquals(setOf(4003L, 4002L, 4005L), items.drop(1).map { it.fileID }.toSet())

        row(list, 0).performClick()
        assertEquals(R.id.webFragment, destination())
        // An item still in review opens as a preview, with isPrev=1 in its URL.
        assertTrue(arg("EXTRA_URL")!!.endsWith("/site/creativeTrends/$inReview?isPrev=1"))
    }

    @Test
    fun forwardedTrendOpensItsOriginal() {
        login("13800000003")
        val trends = RequestTrendsViewModel()
        // The forward is made through the view model, not the editor screen. The list must then
        // show the forward with its own text and the quoted original.
        trends.submitTrends(null, "转给大家看", "", "1", "4001", "2", "")
        waitUntil("the forward") { trends.submitCreativeTrendsViewModel.value != null }
        val list = openList("动态")
        waitUntil("the trends") { items.size == 4 }
        val forward = items.first { it.reweetInfo != null }
        assertEquals(4001L, forward.reweetInfo!!.fileID)
        assertTrue(texts(rowOf(list, forward.fileID)).containsAll(listOf("转给大家看", "@阿青：我的第一篇创作")))

        rowOf(list, forward.fileID).findViewById<View>(R.id.layout_forward).performClick()
        assertEquals(R.id.webFragment, destination())
        assertTrue(arg("EXTRA_URL")!!.endsWith("/site/creativeArticle/4001"))
        assertEquals("2", arg("EXTRA_TYPE"))
    }

    @Test
    fun articlesListRefreshAndLoadMore() {
        repeat(21) { server.addWork(1002, 1, "文章$it", false, false) }
        val list = openList("文章")
        waitUntil("the first page") { items.size == 20 }
        assertTrue(items.all { it.style == 1 && it.type == 1 })

        // open the first article and come back: the first page, then each article once after loading more
        row(list, 0).performClick()
        // Leaving the list destroys the page's view. The return is detected when the view is back
        // and the first page has reloaded.
        waitUntil("the article page") { page.view == null }
        back()
        waitAdvancing("the list again") { page.view != null && items.size == 20 }
        val refresh = page.requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)
        // Here false means load more. The 21 added works and those already present make 23, each
        // expected once.
        pull(refresh, false)
        waitAdvancing("the next page") { items.size >= 23 }
        advance(500)
        assertEquals(23 to 23, items.size to items.map { it.fileID }.distinct().size)
        // A refresh cuts the list back to its first page of 20.
        pull(refresh, true)
        waitAdvancing("the first page again") { items.size == 20 }
        assertEquals(20, list(page, R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun noArticlesShowsTheEmptyState() {
        for ((mobile, aid) in listOf("13800000002" to 4001L, "13800000003" to 4004L)) {
            login(mobile)
            val vm = CreateViewModel()
            // Each work is set to status -1 after logging in as its owner. With both gone, the 文章
            // list has nothing to show.
            vm.changeCreativeStatus(aid, -1)
            waitUntil("deleted") { vm.changecreativestatusData.value?.isSucces == true }
        }
        openList("文章")
        waitUntil("the empty state") { texts(page.requireView()).contains("暂无数据") }
        assertEquals(0, items.size)
    }
}
