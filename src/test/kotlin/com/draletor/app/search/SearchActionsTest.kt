/*
 * Drives the actions on a search result row from end to end. Each test opens search from home,
 * runs a keyword, switches to a result tab through the SearchAppTest helpers and then taps one
 * part of a row. The outcome is read in four places: the navigation controller's current
 * destination and its arguments, toasts, dialogs, and the server itself, which serverWorks asks
 * again so the stored state is compared with what the rows show. Tests that follow or like log in
 * first. The cancelled-author case is built by cancelling the account through the API client and
 * then clearing CacheUtil's login, token and user.
 */
package com.draletor.app.search

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.draletor.app.R
import com.draletor.app.app.network.apiService
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.search.SearchResultFragment
import com.draletor.mvvm.util.CacheUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What a result row offers: open it, its author's zone, follow, topic, share, image preview, like. */
class SearchActionsTest : SearchAppTest() {

    /**
     * Arguments of the destination the app just navigated to; both !! make the test fail at once
     * if nothing was navigated to or no arguments were passed.
     */
    private fun args() = nav(main).currentBackStackEntry!!.arguments!!

    /**
     * Searches for key from the page now shown and switches to the second tab, whose rows are
     * creative works; the returned page is the tab's fragment once it is resumed.
     */
    private fun works(key: String) = tab(search(key), "创作圈")

    @Test
    fun openingAResultOpensItsPage() {
        openSearch()
        search("读")
        // Each triple holds a tab title, a row position, and the expected page path paired with
        // EXTRA_TYPE; the article tab passes no type, so null is expected there. For example,
        // "creativeTrends/4003" expects a URL ending in /site/creativeTrends/4003 and an info
        // entity whose fileID is 4003, the number after the slash.
        val expected = listOf(
            Triple("文章", 0, "detailArticle/2013" to null),
            Triple("创作圈", 0, "creativeTrends/4003" to "2"),
            Triple("创作圈", 1, "creativeArticle/4004" to "2"),
            Triple("文案", 0, "detailOffical/3004" to "1"))
        for ((title, position, page) in expected) {
            // shown() waits for the result page again on every pass, because the previous pass
            // left for the web page and popped back.
            val list = tab(shown(), title)
            waitUntil("$title rows") { ids(list).isNotEmpty() }
            row(list, position).performClick()
            waitUntil("the web page") { nav(main).currentDestination?.id == R.id.webFragment }
            assertTrue(args().getString("EXTRA_URL")!!.endsWith("/site/${page.first}"))
            assertEquals(page.second, args().getString("EXTRA_TYPE"))
            assertEquals(page.first.substringAfter('/').toLong(), args().getParcelable<FollowFeedEntity>("info")!!.fileID)
            nav(main).popBackStack()
            // After each pop the result page must look unchanged: the keyword, the cancel text,
            // the three titles in the tab strip, and a pager that still holds three pages.
            val result = shown<SearchResultFragment>()
            assertEquals(listOf("读", "取消", "文章", "创作圈", "文案"), texts(result.requireView()).take(5))
            assertEquals(listOf("文章", "创作圈", "文案"), texts(result.requireView().findViewById(R.id.magic_search)))
            assertEquals(3, result.requireView().findViewById<ViewPager2>(R.id.vp_search).adapter!!.itemCount)
        }
    }

    @Test
    fun theAuthorsZoneOpensAndACancelledAuthorIsSaid() {
        openSearch()
        login("13800000004")
        // Cancels the logged-in account through the app's API client, then clears the cached
        // login, so the search below runs with no user.
        runBlocking { apiService.cancelAccount("https://h5.example/api/user/cancelAccount", mapOf()) }
        CacheUtil.setIsLogin(false); CacheUtil.setUser(null); CacheUtil.setToken("")

        val list = works("完美")
        waitIds(list, 4005)
        // Work 4005, found for "完美", is expected to belong to the cancelled account, so tapping
        // its author avatar only toasts and the result page stays current.
        row(list, 0).findViewById<View>(R.id.iv_m_header).performClick()
        assertEquals("用户已注销", latestToast())
        assertTrue(currentFragment(main) is SearchResultFragment)

        // type reuses the result page's search box, so the same list reloads with 4003 and 4004,
        // and that author's zone opens with uid "1003".
        type("读")
        waitIds(list, 4003, 4004)
        row(list, 0).findViewById<View>(R.id.iv_m_header).performClick()
        waitUntil("the zone") { nav(main).currentDestination?.id == R.id.zoneFragment }
        assertEquals("1003", args().getString("uid"))
    }

    @Test
    fun followingAnAuthorUpdatesEveryRowOfTheirs() {
        openSearch()
        login("13800000001")
        val list = works("读")
        waitIds(list, 4003, 4004) // both by 木子
        // Row 1's follow button is visible before the tap on row 0. When it later turns GONE, that
        // shows following from one row also updated the other row by the same author.
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.btn_follow).visibility)
        row(list, 0).findViewById<View>(R.id.btn_follow).performClick()
        // The adapter's data is checked first, and the buttons' visibility is read only after a
        // further advance.
        waitUntil("both rows followed") { rows(list).all { it.userInfo!!.isFollow == 1 } }
        advance(100)
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.btn_follow).visibility)
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.btn_follow).visibility)

        // serverWorks fetches as the logged-in user, so isFollow 1 on both works shows the follow
        // was stored and not only drawn.
        assertEquals(listOf(1, 1), serverWorks("读").map { it.userInfo!!.isFollow })
    }

    @Test
    fun aTopicOpensItsPage() {
        openSearch()
        val list = works("读")
        waitIds(list, 4003, 4004)
        // tap finds the visible text "读书笔记" inside row 0 and clicks its nearest ancestor that has
        // a click listener; the topic page must receive topicid "103".
        tap(row(list, 0), "读书笔记")
        waitUntil("the topic") { nav(main).currentDestination?.id == R.id.topicDetailsFragment }
        assertEquals("103", args().getString("topicid"))
    }

    @Test
    fun shareOpensTheShareSheetForTheWork() {
        openSearch()
        val list = works("读")
        waitIds(list, 4003, 4004)
        // Row 1 is work 4004, so the share sheet receives that row's entity and the same type "2"
        // that creative rows pass as EXTRA_TYPE.
        row(list, 1).findViewById<View>(R.id.layout_share).performClick()
        waitUntil("the share sheet") { nav(main).currentDestination?.id == R.id.shareFragment }
        assertEquals("2", args().getString("mType"))
        assertEquals(4004L, args().getParcelable<FollowFeedEntity>("info")!!.fileID)
    }

    @Test
    fun tappingAPictureOpensThePreviewAtIt() {
        openSearch()
        login("13800000002")
        // A JSON string of two images, each with a path on the test server and its width and
        // height given as strings; the trend posted with it is the one the search for "晚霞" must
        // find.
        val images = "[{\"path\":\"${server.url()}a.png\",\"width\":\"100\",\"height\":\"100\"},{\"path\":\"${server.url()}b.png\",\"width\":\"100\",\"height\":\"100\"}]"
        runBlocking { apiService.submitTrends("https://h5.example/api/creative/submitTrends", mapOf("content" to "两张晚霞", "images" to images)) }
        val list = works("晚霞")
        waitUntil("the new trend first") { rows(list).size == 2 }
        // The second image of the new trend in row 0 is tapped, and the preview dialog must read
        // "2/2", so it opens at that picture rather than at the first.
        row(list, 0).findViewById<View>(R.id.iv_image_2_2_2).performClick()
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing)
        assertTrue(texts(preview.window!!.decorView).contains("2/2"))
    }

    @Test
    fun likingAWorkCountsItAndASecondTapTakesItBack() {
        openSearch()
        login("13800000001")
        // The first search lands on the works tab. openFirstAndBack then opens row 0 and returns,
        // so the like is tested on a page that came back from navigation.
        waitIds(works("读"), 4003, 4004)
        var list = openFirstAndBack("创作圈")
        waitIds(list, 4003, 4004)
        // Baseline toast count, so the checks below count only the toasts caused by the like and
        // the unlike.
        val toasts = ShadowToast.shownToastCount()
        row(list, 0).findViewById<View>(R.id.layout_goods).performClick()
        // The count reads 6 straight after the click, before any server answer, so the row updates
        // ahead of the request.
        assertEquals("6", row(list, 0).findViewById<TextView>(R.id.tv_good_count).text.toString())
        waitUntil("the like is sent") { latestToast() == "提交成功" }
        assertEquals("one toast", toasts + 1, ShadowToast.shownToastCount())

        // The server stores isPraise true and countPraise 6 for the first work; the second tap
        // must bring it back to 5 and false.
        assertEquals(true to 6, serverWorks("读")[0].let { it.isPraise to it.countPraise })
        row(list, 0).findViewById<View>(R.id.layout_goods).performClick()
        assertEquals("5", row(list, 0).findViewById<TextView>(R.id.tv_good_count).text.toString())
        waitUntil("the unlike is sent") { serverWorks("读")[0].countPraise == 5 }
        assertEquals(false, serverWorks("读")[0].isPraise)
        // Reopening and returning again must leave the total at baseline plus two: one toast for
        // each server answer.
        list = openFirstAndBack("创作圈")
        waitIds(list, 4003, 4004)
        assertEquals("a toast per answer, none on coming back", toasts + 2, ShadowToast.shownToastCount())
    }
}
