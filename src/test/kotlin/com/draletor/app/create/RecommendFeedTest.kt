/*
 * Exercises the recommended feed of the create tab. openRecommendedFeed takes the create tab's
 * second fragment, waits until its sub-pager holds three channel pages with the middle one laid
 * out, keeps that page in `page` and returns its list. The tests then add works to the server,
 * scroll to the footer to load more, tap row controls (like, follow, share, image, topic, full
 * text) and check the navigation destination and its arguments. Leaving the tab destroys fragment
 * views, so after coming back the shown fragment is looked up again instead of reusing a stale
 * reference. topicFeeds does the same for the topic page by walking every fragment manager.
 */
package com.draletor.app.create

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.draletor.app.R
import com.draletor.app.ui.fragment.edit.TopicDetailsChildNewItemFragment
import com.draletor.app.app.eventViewModel
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.CreateChildRecommendFragment
import com.draletor.app.ui.fragment.create.CreateChildRecommendItemFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RecommendFeedTest : CreateTabSupport() {

    private lateinit var recommend: CreateChildRecommendFragment
    private lateinit var page: CreateChildRecommendItemFragment

    /** The recommended feed: the page the 推荐 tab opens on. */
    private fun openRecommendedFeed(): RecyclerView {
        // fragments[1] of the create tab is taken as the 推荐 page.
        recommend = openCreateTab().fragments[1] as CreateChildRecommendFragment
        // The channel fragments exist before their views, so the wait also requires the middle
        // page's view, which is where the list comes from.
        waitUntil("sub-channels") { recommend.fragments.size == 3 && recommend.fragments[1].view != null }
        page = recommend.fragments[1] as CreateChildRecommendItemFragment
        return list(page, R.id.recyclerView)
    }

    private fun count(list: RecyclerView) = items(list).size

    @Test
    fun recommendedFeedWithRefreshAndFooterLoadMore() {
        // Twenty-one works are added on top of the three already served (4001 to 4003). That gives
        // 20 on the first page and 24 after one load-more.
        repeat(21) { server.addWork(1003, 20, "推荐动态$it", true, false) }
        val list = openRecommendedFeed()
        waitUntil("the first page") { count(list) == 20 }

        // Scrolling to position 20, just past the first page, reaches the footer, and the footer
        // asks for the next page.
        list.smoothScrollToPosition(20) // a fling to the footer
        waitAdvancing("the next page from the footer") { count(list) == 24 }
        assertEquals(24, items(list).map { it.fileID }.toSet().size)
        assertTrue(items(list).map { it.fileID }.containsAll(listOf(4001L, 4002L, 4003L)))

        // open the first row and come back: the first page, then refresh and the footer hold each row once
        row(list, 0).performClick()
        waitUntil("the page over the tab") { recommend.view == null }
        back()
        // After going back the pager may hold a new fragment for the channel, so the one with a
        // live view is searched for on every check.
        val shown = { recommend.childFragmentManager.fragments.find { it is CreateChildRecommendItemFragment && it.view != null } }
        waitAdvancing("the feed again") { shown() != null }
        page = shown() as CreateChildRecommendItemFragment
        val again = list(page, R.id.recyclerView)
        waitAdvancing("the first page after coming back") { count(again) == 20 }
        // A refresh must come back to exactly the first 20 rows, and the footer after it must
        // reach 24 with no id appearing twice.
        pull(page.requireView().findViewById(R.id.swipeRefresh), true)
        waitAdvancing("the first page again") { count(again) == 20 }
        again.smoothScrollToPosition(20)
        waitAdvancing("the next page again") { count(again) >= 24 }
        advance(500)
        assertEquals(24 to 24, items(again).size to items(again).map { it.fileID }.distinct().size)
    }

    @Test
    fun feedItemActions() {
        val pics = server.addWork(1003, 20, "两张照片", true, false, server.url() + "a.png", server.url() + "b.png")
        login("13800000001")
        val list = openRecommendedFeed()
        waitUntil("the feed") { count(list) == 4 }
        assertEquals(setOf(pics, 4003L, 4001L, 4002L), items(list).map { it.fileID }.toSet())

        // like, then unlike, with the count
        val good = { rowOf(list, 4001).findViewById<TextView>(R.id.tv_good_count).text.toString() }
        rowOf(list, 4001).findViewById<View>(R.id.layout_goods).performClick()
        // The count changes as soon as the tap happens, from 3 to 4, before the server's toast
        // arrives. A second tap brings it back to 3.
        assertEquals("4", good())
        waitUntil("the like is sent") { latestToast() == "提交成功" }
        rowOf(list, 4001).findViewById<View>(R.id.layout_goods).performClick()
        assertEquals("3", good())

        // follow the author: every row of 阿青 loses its button
        rowOf(list, 4001).findViewById<View>(R.id.btn_follow).performClick()
        // Following the author of 4001 also hides the button on 4002, which has the same author,
        // but not on 4003.
        waitUntil("followed") { rowOf(list, 4002).findViewById<View>(R.id.btn_follow).visibility == View.GONE }
        assertEquals(View.GONE, rowOf(list, 4001).findViewById<View>(R.id.btn_follow).visibility)
        assertEquals(View.VISIBLE, rowOf(list, 4003).findViewById<View>(R.id.btn_follow).visibility)

        // image preview
        rowOf(list, pics).findViewById<View>(R.id.iv_image_2_2_2).performClick()
        // Tapping the second image of the two-picture row opens a preview whose only text is its
        // position, "2/2".
        assertEquals(listOf("2/2"), texts(ShadowDialog.getLatestDialog().window!!.decorView))
        ShadowDialog.getLatestDialog().dismiss()

        // open: a trend, then its topic
        rowOf(list, 4003).performClick()
        // A tapped trend opens in the web page, with its id at the end of the URL and type "2".
        assertEquals(R.id.webFragment, destination())
        assertTrue(arg("EXTRA_URL")!!.endsWith("/site/creativeTrends/4003"))
        assertEquals("2", arg("EXTRA_TYPE"))
        waitUntil("the page over the tab") { recommend.view == null }
        back()
        // back on the tab: the 推荐 sub-strip holds its three channels once, a page each
        waitUntil("the tab again") { recommend.view != null }
        // Returning to the tab must not add channels or pages a second time: three names in this
        // order and three pager items.
        assertEquals(listOf("动态", "推荐", "文章"), recommend.mDataList.map { it.columnName })
        assertEquals(3, recommend.requireView().findViewById<ViewPager2>(R.id.vp_create).adapter!!.itemCount)
    }

    @Test
    fun shareCountsTheShareAndTheTopicOpensItsPage() {
        val list = openRecommendedFeed()
        waitUntil("the feed") { count(list) == 3 }
        rowOf(list, 4001).findViewById<View>(R.id.layout_share).performClick()
        assertEquals(R.id.shareFragment, destination())
        assertEquals("2", arg("mType"))
        // The share screen receives the whole feed entity of the row under "info", here the one
        // with fileID 4001.
        assertEquals(4001L, (nav(main).currentBackStackEntry!!.arguments!!.getParcelable<FollowFeedEntity>("info"))!!.fileID)
        back()
        // Once the event is posted, the row for 4001 shows a share count of 1.
        eventViewModel.shareEvent.value = true // what the share screen posts once shared
        advance(100)
        assertEquals("1", rowOf(list, 4001).findViewById<TextView>(R.id.tv_share_count).text.toString())

        rowOf(list, 4003).findViewById<View>(R.id.tv_topic).performClick()
        assertEquals(R.id.topicDetailsFragment, destination())
        assertEquals("103", arg("topicid"))
    }

    @Test
    fun fullTextOpensTheWholeItem() {
        // Eight short lines joined by newlines are long enough for the row to cut the text and end
        // it with "...全文".
        val long = server.addWork(1002, 20, (1..8).joinToString("\n") { "第${it}行" }, true, false)
        val list = openRecommendedFeed()
        waitUntil("the feed") { count(list) == 4 }
        val text = rowOf(list, long).findViewById<TextView>(R.id.tv_info)
        advance(100)
        assertTrue(text.text.endsWith("...全文"))
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        // The cut text holds exactly one clickable span. Clicking it opens the whole trend in the
        // web page, the same way a row tap does.
        assertEquals(R.id.webFragment, destination())
        assertTrue(arg("EXTRA_URL")!!.endsWith("/site/creativeTrends/$long"))
        assertEquals("2", arg("EXTRA_TYPE"))
    }

    /** The 最新/热门 feeds of the topic page, wherever their pager keeps them. */
    private fun topicFeeds(): List<TopicDetailsChildNewItemFragment> {
        // Recurses through each fragment manager and every child manager under it, because the
        // topic page's pager keeps its feeds nested. Only feeds with a live view are kept.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        return all(main.supportFragmentManager).filterIsInstance<TopicDetailsChildNewItemFragment>().filter { it.view != null }
    }

    @Test
    fun topicDetailsFeedOpensTheAuthorAndTheWholeItem() {
        val long = server.addWork(1003, 20, (1..8).joinToString("\n") { "话题第${it}行" }, false, false)
        // Putting the new work under topic 103, the topic that 4003's row links to, gives that
        // topic's feed three works.
        server.setTopic(long, 103)
        val list = openRecommendedFeed()
        waitUntil("the feed") { count(list) == 3 }
        rowOf(list, 4003).findViewById<View>(R.id.tv_topic).performClick()
        waitUntil("the topic's works") { topicFeeds().any { items(list(it, R.id.recyclerView)).size == 3 } }
        // The first topic feed showing three rows is used, without assuming which of its tabs
        // holds it.
        val rows = list(topicFeeds().first { items(list(it, R.id.recyclerView)).size == 3 }, R.id.recyclerView)

        val text = rowOf(rows, long).findViewById<TextView>(R.id.tv_info)
        advance(100)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        assertEquals(R.id.webFragment, destination())
        assertTrue(arg("EXTRA_URL")!!.endsWith("/site/creativeTrends/$long"))
        assertEquals("2", arg("EXTRA_TYPE"))
        back()
        // Coming back rebuilds the feeds, so they are looked up again instead of reused.
        waitUntil("the topic page again") { topicFeeds().any { items(list(it, R.id.recyclerView)).size == 3 } }
        val again = list(topicFeeds().first { items(list(it, R.id.recyclerView)).size == 3 }, R.id.recyclerView)
        // The avatar in 4004's row opens its author's zone, with uid 1003.
        rowOf(again, 4004).findViewById<View>(R.id.iv_m_header).performClick()
        assertEquals(R.id.zoneFragment, destination())
        assertEquals("1003", arg("uid"))
    }
}
