/*
 * Checks the collection screen, one pager page per tab. Items are collected through the API first,
 * and each row opens its URL. The copy tab pages 21 copies as 20 plus 1, and a pull-down refresh
 * shows a new collect. The second test covers a trend's image viewer and topic link, and the
 * full-text link of a long article. After every `back`, the tab is selected again and the list
 * looked up anew.
 */
package com.draletor.app.lists

import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.fragment.me.MyCollectChildFragment
import com.draletor.app.ui.fragment.me.MyCollectFragment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.draletor.app.ui.fragment.edit.TopicDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.junit.Test

class MyCollectTest : ListsTest() {

    @Test
    fun collectsPerTabOpenAndPageToTheEnd() {
        login()
        // The tabs list the last collected item first, so 2004 comes before 2001 and 4004 before
        // 4003.
        listOf(2001, 2004, 4003, 4004).forEach { api("/api/collect/collect", "id" to it) }
        // The 21 collected copies fill one page of 20 and leave one for the next load.
        copies(21).forEach { api("/api/collect/collect", "id" to it) }
        val main = meTab()
        var collects = tapTo<MyCollectFragment>(main, main.findViewById(R.id.mi_to_cont))

        var list = list(page<MyCollectChildFragment>(collects), 2)
        assertEquals("标题写作的十个误区", rowTexts(list, 0)[0])
        val (article, articleArgs) = tapNav(main, row(list, 1))
        assertEquals(R.id.webFragment, article)
        assertEquals("https://h5.feeds.example/site/detailArticle/2001", articleArgs!!.getString("EXTRA_URL"))
        collects = back(main)

        tapText(collects.requireView(), "创作圈")
        list = list(page<MyCollectChildFragment>(collects), 2)
        assertEquals("周末读书笔记", rowTexts(list, 0).first { it.startsWith("周末") })
        assertEquals("https://h5.feeds.example/site/creativeArticle/4004", tapNav(main, row(list, 0)).second!!.getString("EXTRA_URL"))
        collects = back(main)
        tapText(collects.requireView(), "创作圈")
        list = list(page<MyCollectChildFragment>(collects), 2)
        assertEquals("https://h5.feeds.example/site/creativeTrends/4003", tapNav(main, row(list, 1)).second!!.getString("EXTRA_URL"))
        collects = back(main)

        tapText(collects.requireView(), "文案")
        // Copies come newest first, so the first page starts at 文案21, shown with its author.
        list = list(page<MyCollectChildFragment>(collects), 20)
        assertEquals(listOf("文案21", "小编"), rowTexts(list, 0))
        scrollToEnd(list)
        // The scroll loads the second page, which holds only 文案1.
        rows(list, 21)
        assertEquals("文案1", rowTexts(list, 20)[0])
        scrollToEnd(list)
        // `itemCount` is one more than the 21 rows, so the second scroll to the end added no rows.
        assertEquals(21, list.adapter!!.itemCount - 1)

        // A copy collected after the list loaded shows up only once the refresh reloads the first
        // page, again 20 rows, with the new copy on top.
        copies(1, "新文案").forEach { api("/api/collect/collect", "id" to it) }
        pull(page<MyCollectChildFragment>(collects).requireView().findViewById(R.id.swipeRefresh))
        assertEquals("新文案1", rowTexts(rows(list, 20), 0)[0])
    }

    /**
     * Runs with native graphics on a 200dp-wide screen. The long article's row is later waited on
     * until its text ends in 全文.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w200dp")
    fun feedRowTopicImagesAndFullText() {
        login("13800000002")
        val images = """[{"path":"https://img.example/a.jpg","width":"800","height":"600"},{"path":"https://img.example/b.jpg","width":"800","height":"600"}]"""
        val trend = ((api("/api/creative/submitTrends", "content" to "两张照片", "images" to images, "topicID" to 101) as Map<*, *>)["aid"] as Number).toInt()
        val article = ((api("/api/creative/submitCreativeArticle", "title" to "长文", "content" to "很长的一段话。".repeat(300)) as Map<*, *>)["aid"] as Number).toInt()
        login()
        // The article is collected before the trend, so the trend is row 0 and the article row 1.
        listOf(article, trend).forEach { api("/api/collect/collect", "id" to it) }
        val main = meTab()
        val collects = tapTo<MyCollectFragment>(main, main.findViewById(R.id.mi_to_cont))
        tapText(collects.requireView(), "创作圈")
        val list = list(page<MyCollectChildFragment>(collects), 2)

        // The dialog opened from this image shows 2/2, the second of the trend's two images.
        row(list, 0).findViewById<View>(R.id.iv_image_2_2_2).performClick()
        advance(100)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("2/2"))
        ShadowDialog.getLatestDialog().dismiss()

        val topic = tapTo<TopicDetailsFragment>(main, row(list, 0).findViewById(R.id.tv_topic))
        // The topic id reaches the detail screen as a String argument.
        assertEquals("101", topic.arguments!!.getString("topicid"))

        val again = back<MyCollectFragment>(main)
        tapText(again.requireView(), "创作圈")
        val rv = list(page<MyCollectChildFragment>(again), 2)
        val info = row(rv, 1).findViewById<TextView>(R.id.tv_info)
        waitUntil("全文") { info.text.endsWith("全文") }
        // The span is called directly, because `performClick` on the TextView does not reach a
        // `ClickableSpan`; only touch handling through a movement method does.
        val more = (info.text as Spanned).getSpans(0, info.text.length, ClickableSpan::class.java).single()
        val before = nav(main).currentBackStackEntry
        more.onClick(info)
        waitUntil("full text") { nav(main).currentBackStackEntry !== before }
        assertEquals("https://h5.feeds.example/site/creativeArticle/$article", nav(main).currentBackStackEntry!!.arguments!!.getString("EXTRA_URL"))
    }

    /**
     * Returns the current page's recycler once it holds `count` rows.
     */
    private fun list(page: MyCollectChildFragment, count: Int) = rows(page.requireView().findViewById<RecyclerView>(R.id.recyclerView), count)
}
