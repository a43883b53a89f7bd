/*
 * Drives the 关注 page of the create tab against `server`: a user is logged in, the page is opened
 * through its tab, and each test waits on the feed list's item count while refreshes, load-mores,
 * likes and navigation happen. openFollowFeed stores the page fragment in `flow`, and both v and
 * feedCount read through it, so it must run before them. The other cases cover the
 * recommended-user panel for a user who follows nobody, the one-key follow counter and its login
 * gate, and a server that stops answering.
 */
package com.draletor.app.create

import android.view.View
import android.widget.TextView
import com.draletor.app.R
import com.draletor.app.app.network.apiService
import com.draletor.app.ui.fragment.create.CreateChildFlowFragment
import com.draletor.app.ui.fragment.create.CreateFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class FollowFeedTest : CreateTabSupport() {

    private lateinit var flow: CreateChildFlowFragment

    /** The 关注 page, opened by its tab. */
    private fun openFollowFeed(): CreateChildFlowFragment {
        val create: CreateFragment = openCreateTab()
        // The tab is found by its text inside magic_create, and fragments[0] of the create
        // fragment is taken as the page that tab shows.
        create.requireView().findViewById<View>(R.id.magic_create).viewWithText("关注").performClick()
        flow = create.fragments[0] as CreateChildFlowFragment
        return flow
    }

    private fun v(id: Int): View = flow.requireView().findViewById(id)
    private fun feedCount() = items(list(flow, R.id.recyclerView_feed)).size

    @Test
    fun feedOfFollowedAuthorsWithRefreshAndLoadMore() {
        // Twenty-one extra works are added on top of the two the follower already sees (4001,
        // 4002). The first page holds 20, and one load-more brings the total to 21 + 2 = 23.
        repeat(21) { server.addWork(1002, 20, "第${it}条动态", false, false) }
        login("13800000004") // follows 1002
        openFollowFeed()
        waitUntil("the feed") { feedCount() == 20 }
        // When there is a feed to show, the recommended-user panel stays hidden.
        assertEquals(View.GONE, v(R.id.layout_user).visibility)
        val feed = list(flow, R.id.recyclerView_feed)
        // The first three texts of the row, in view-tree order, are the author, the second line
        // shown and the title the work was added with.
        assertEquals(listOf("阿青", "写字的人", "第20条动态"), texts(rowOf(feed, items(feed).first { it.title == "第20条动态" }.fileID)).take(3))

        // As used in these tests, pull with false loads the next page and pull with true
        // refreshes.
        pull(v(R.id.swipeRefresh) as SmartRefreshLayout, false)
        waitAdvancing("the next page") { feedCount() == 23 }
        assertEquals(23, items(feed).map { it.fileID }.toSet().size)
        assertTrue(items(feed).map { it.fileID }.containsAll(listOf(4001L, 4002L)))

        // open the first row and come back: the first page, each row once after loading more, one toast a like
        row(feed, 0).performClick()
        // Opening a row puts another screen over the tab, which destroys the page's view, so a
        // null view marks that the navigation happened.
        waitUntil("the page over the tab") { flow.view == null }
        val toasts = ShadowToast.shownToastCount()
        back()
        // Coming back recreates the view, and the feed starts again from a first page of 20 rather
        // than the 23 shown before.
        waitAdvancing("the feed again") { flow.view != null && feedCount() == 20 }
        pull(v(R.id.swipeRefresh) as SmartRefreshLayout, false)
        waitAdvancing("the next page again") { feedCount() >= 23 }
        advance(500)
        val again = list(flow, R.id.recyclerView_feed)
        // After the second load-more there are 23 rows and 23 distinct ids, so rows already shown
        // were not appended again.
        assertEquals(23 to 23, feedCount() to items(again).map { it.fileID }.distinct().size)
        rowOf(again, 4001).findViewById<View>(R.id.layout_goods).performClick()
        waitUntil("the like is sent") { ShadowToast.shownToastCount() > toasts }
        assertEquals(toasts + 1, ShadowToast.shownToastCount())

        pull(v(R.id.swipeRefresh) as SmartRefreshLayout, true)
        // A refresh drops the loaded pages and shows the first 20 again.
        waitAdvancing("the first page again") { feedCount() == 20 }
    }

    @Test
    fun aPictureWithNoHeightIsShownWide() {
        login("13800000002")
        // This picture declares width 800 and height 0, and its row is expected to use the 16:9
        // image view.
        val images = "[{\"path\":\"${server.url()}a.png\",\"width\":\"800\",\"height\":\"0\"}]"
        // The trend is posted as another user through the app's API service before switching to
        // the follower, which is why the feed below counts three works.
        runBlocking { apiService.submitTrends("https://h5.example/api/creative/submitTrends", mapOf("content" to "一张照片", "images" to images)) }
        login("13800000004") // follows 1002
        openFollowFeed()
        waitUntil("the feed") { feedCount() == 3 }
        val feed = list(flow, R.id.recyclerView_feed)
        assertEquals(View.VISIBLE, rowOf(feed, items(feed).first { it.content == "一张照片" }.fileID).findViewById<View>(R.id.iv_image_16_9).visibility)
    }

    @Test
    fun noFollowsShowsRecommendedUsersAndOneKeyFollowFollowsTheChosen() {
        login("13800000001") // follows nobody
        openFollowFeed()
        waitUntil("recommended users") { v(R.id.layout_user).visibility == View.VISIBLE }
        val users = list(flow, R.id.recyclerView_user)
        // Both recommended users start out chosen, hence the counter reads 2/2.
        assertEquals(listOf("阿青", "木子"), (0..1).map { texts(row(users, it))[0] })
        val oneKey = v(R.id.tv_one_key_follow) as TextView
        assertEquals("一键关注 (2/2)", oneKey.text.toString())

        // Tapping a row's follow icon unchecks that user, and the counter drops to 1/2 at once,
        // before any request is sent.
        row(users, 0).findViewById<View>(R.id.iv_follow).performClick() // leaves 阿青 out
        assertEquals("一键关注 (1/2)", oneKey.text.toString())
        oneKey.performClick()
        // Only the users still chosen get followed, so the feed that replaces the panel holds only
        // 木子's works, 4003 and 4004.
        waitUntil("the feed of 木子") { v(R.id.swipeRefresh).visibility == View.VISIBLE && feedCount() > 0 }
        assertEquals(View.GONE, v(R.id.layout_user).visibility)
        val feed = list(flow, R.id.recyclerView_feed)
        assertEquals(setOf(4003L, 4004L), items(feed).map { it.fileID }.toSet())
        assertEquals(listOf("木子", "木子"), (0..1).map { texts(row(feed, it))[0] })
    }

    @Test
    fun recommendedUserOpensTheirZoneAndOneKeyFollowAsksLoginWhenLoggedOut() {
        openFollowFeed()
        waitUntil("recommended users") { v(R.id.layout_user).visibility == View.VISIBLE }
        v(R.id.tv_one_key_follow).performClick()
        assertEquals(R.id.loginFragment, destination())
        back()

        val users = list(flow, R.id.recyclerView_user)
        row(users, 1).findViewById<View>(R.id.iv_m_header).performClick()
        assertEquals(R.id.zoneFragment, destination())
        assertEquals("1003", arg("uid"))
    }

    @Test
    fun aFailedFeedIsNotTakenForNoFollowsAndAFailedUserListDoesNotCrash() {
        login("13800000004")
        openFollowFeed()
        waitUntil("the feed") { feedCount() == 2 }
        // With the server gone the refresh fails and the list empties to 0, but the page must not
        // take that for a user with no follows and show the panel.
        server.stop()
        val refresh = v(R.id.swipeRefresh) as SmartRefreshLayout
        pull(refresh, true)
        waitAdvancing("the failed refresh") { refresh.state == RefreshState.None && feedCount() == 0 }
        assertEquals(View.GONE, v(R.id.layout_user).visibility)
        // The recommended-user request fails as well. After a second of clock the panel is still
        // hidden and nothing has thrown.
        v(R.id.tv_tofollow).performClick() // recommended users: the request fails too
        advance(1_000)
        assertEquals(View.GONE, v(R.id.layout_user).visibility)
    }
}
