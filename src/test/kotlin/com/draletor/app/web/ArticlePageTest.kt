/*
 * Drives the article page opened from the first headline under Robolectric, using the WebTest
 * helpers to launch the main activity, log in, seed comments and ask the test server again through
 * the app's own view models. Each test acts through views or through pageCalls on the page's
 * bridge, then polls with waitUntil or waitFor, because server answers, dialogs and navigation
 * arrive asynchronously. Comments under other accounts are posted with postComment before the
 * activity launches, so the page sees them on load. Several steps depend on nav(main).navigateUp()
 * returning to the article page before the next bridge call or tap.
 */
package com.draletor.app.web

import android.app.Dialog
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.fragment.login.LoginFragment
import com.draletor.app.ui.fragment.share.ShareFragment
import com.draletor.app.ui.fragment.web.comment.CommentMoreFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ArticlePageTest : WebTest() {
    /**
     * Expected URL of article 2008 as the first headline loads it; the 2008 passed to stat and
     * comments below addresses the same item.
     */
    private val article = "https://h5.portal.example/site/detailArticle/2008"

    @Test
    fun articlePageLoadsWithCookiesShowsServerStatsCollectsLikesAndOpensTheShareSheet() {
        // The returned user's sessionToken must later appear in the web view's cookies.
        val user = login()
        val main = launchMain()
        val page = openHeadline(main)
        // lastLoadedUrl is the latest loadUrl seen by the shadow, so this proves the headline row
        // led to article 2008.
        assertEquals(article, shadowOf(webView(page)).lastLoadedUrl)
        val bar = topBar(page)
        // findViewById(2) finds the top bar's right-hand button by a plain numeric id, not an R
        // id; the same id is tapped later as the "more" button.
        assertTrue("the top bar shows its title and more", bar.height > 0 && bar.topBar.titleView!!.height > 0 && bar.findViewById<View>(2).height > 0)
        // The cookie string doubles as the assertion message, so a failure shows what was actually
        // set for the article URL.
        val cookies = CookieManager.getInstance().getCookie(article)
        assertTrue(cookies, cookies.contains("sessionToken=${user.sessionToken}") && cookies.contains("deviceID="))
        // articelStatBean stays null until the stats request answers; a countClick of 1 means the
        // server counted this load as the item's only view in this test.
        waitUntil("stats") { page.articelStatBean != null }
        assertEquals("the server counted the view", 1, page.articelStatBean!!.countClick)

        page.requireView().findViewById<View>(R.id.iv_collect).performClick()
        // The wait polls the page's bean, which changes only after the server answers the collect
        // request.
        waitUntil("collected") { page.articelStatBean!!.isCollect }
        assertEquals("收藏成功", latestToast())
        assertEquals(1, page.articelStatBean!!.countCollect)
        // A second tap toggles the collect back; the server's own count, asked for again through
        // stat, must return to 0.
        page.requireView().findViewById<View>(R.id.iv_collect).performClick()
        waitUntil("uncollected") { !page.articelStatBean!!.isCollect }
        assertEquals(0, stat("0", 2008)!!.countCollect)

        // layout_normal is the like button on the float; floats persist statically across tests,
        // which is why WebTest's @Before dismisses one.
        page.layout_normal!!.performClick() // the float's like button
        waitUntil("liked") { page.articelStatBean!!.isPraise }
        assertEquals("点赞成功", latestToast())
        assertEquals(1, stat("0", 2008)!!.countPraise)

        // The share icon and the top bar's more button must both open ShareFragment; navigateUp
        // closes the first, so shown waits for a new resumed instance.
        page.requireView().findViewById<View>(R.id.iv_share).performClick()
        shown<ShareFragment>(main)
        nav(main).navigateUp()
        page.requireView().findViewById<View>(2).performClick() // the top bar's "more"
        shown<ShareFragment>(main)
    }

    @Test
    fun commentGoesToLoginWhenLoggedOutIsSentAndThePageToldWhenLoggedInAndBlankIsNotSent() {
        val main = launchMain()
        var page = openHeadline(main)
        page.requireView().findViewById<View>(R.id.et_message).performClick()
        // The comment input lives in a dialog, so its views are found on the latest dialog rather
        // than in the fragment's view.
        var sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.et_input_comment).setText("写得真好")
        sheet.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil("login page") { currentFragment(main) is LoginFragment }
        // comments with its default parentID of 0 asks the server for top-level comments of 2008,
        // which must still be empty.
        assertTrue(comments(2008).list.isEmpty())

        login()
        nav(main).navigateUp()
        // The same fragment instance comes back; taps before it is resumed with a view would find
        // nothing, so waitFor polls until both hold.
        page = waitFor("article page again") { page.takeIf { it.isResumed && it.view != null } }
        page.requireView().findViewById<View>(R.id.et_message).performClick()
        sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<EditText>(R.id.et_input_comment).setText("写得真好")
        sheet.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil("sent") { ShadowToast.showedToast("提交成功") }
        assertEquals(listOf("写得真好"), comments(2008).list.map { it.content })
        // After a successful comment the app tells the page by evaluating JavaScript that calls
        // onCommentOptRespN2H.
        assertTrue(shadowOf(webView(page)).lastEvaluatedJavascript.contains("onCommentOptRespN2H"))

        page.requireView().findViewById<View>(R.id.et_message).performClick()
        sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.et_input_comment).setText("")
        sheet.findViewById<View>(R.id.tv_submit).performClick()
        // No wait is needed here: the empty-text toast is raised without a server round trip, and
        // the server still holds exactly the one earlier comment.
        assertEquals("请输入评论内容", latestToast())
        assertEquals(1, comments(2008).list.size)
    }

    @Test
    fun pageBridgeRepliesOpensDetailsZonesTopicsLoginImagesAndLinks() {
        // The root comment is posted under a second account so the reply has another author to
        // address; the default account then takes over.
        login("13800000002")
        val first = postComment(2008, "第一条评论")
        login()
        val main = launchMain()
        val page = openHeadline(main)
        val web = webView(page)

        // Action 1 opens the reply sheet; parentID and grandParentID both name the root, so the
        // reply is listed one level down, under comments(2008, first).
        pageCalls(web, "onCommentOptH2N", JSONObject("{action:1, aid:2008, toUid:1002, parentID:$first, grandParentID:$first}"))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<EditText>(R.id.et_input_comment).setText("同意")
        sheet.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil("reply sent") { ShadowToast.showedToast("提交成功") }
        // The stored reply's replyUid must equal the toUid the page passed, 1002.
        assertEquals(listOf("同意" to 1002L), comments(2008, first).list.map { it.content to it.replyUid })

        // Action 4 opens comment details; commentInfo lets the header be filled from the page's
        // data.
        pageCalls(web, "onCommentOptH2N", JSONObject("{action:4, aid:2008, commentID:$first, commentType:0, sortType:0, commentInfo:{commentID:$first, commentUid:1002, content:'第一条评论', commentUserNickName:'阿青', commentUserAvatar:'', createTime:'2026-01-01 10:00:00'}}"))
        shown<CommentMoreFragment>(main)
        nav(main).navigateUp()

        // Without commentInfo the details destination must still open and fetch the root's replies
        // itself; the one reply posted above makes the list size 1.
        pageCalls(web, "onCommentOptH2N", JSONObject("{action:4, aid:2008, commentID:$first, commentType:0, sortType:0}")) // no comment info
        val bare = shown<CommentMoreFragment>(main)
        waitUntil("its replies") { bare.list.size == 1 }
        bare.requireView().findViewById<View>(R.id.iv_good_submit).performClick()
        // The bottom reply button shares the tv_reply id with the rows' reply buttons, so it is
        // picked among the direct children of swipeRefresh's parent rather than by findViewById.
        val bottom = bare.requireView().findViewById<View>(R.id.swipeRefresh).parent as android.view.ViewGroup
        (0 until bottom.childCount).map { bottom.getChildAt(it) }.first { it.id == R.id.tv_reply }.performClick()
        // qmuiBottomSheet is the details fragment's own input sheet, so its fields are read from
        // there.
        bare.qmuiBottomSheet!!.findViewById<EditText>(R.id.et_input_comment)!!.setText("补充")
        bare.qmuiBottomSheet!!.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitUntil("reply sent and listed") { bare.list.size == 2 }
        nav(main).navigateUp()

        // userStatus 0 opens the user's zone; userStatus 1 shows a toast instead and leaves the
        // web page as the destination, as checked next.
        pageCalls(web, "nativePersionCenter", JSONObject("{uid:'1003', userStatus:0}"))
        waitUntil("zone") { destination(main) == R.id.zoneFragment }
        nav(main).navigateUp()
        pageCalls(web, "nativePersionCenter", JSONObject("{uid:'1004', userStatus:1}"))
        waitUntil("cancelled user said") { ShadowToast.showedToast("用户已注销") }
        assertEquals(R.id.webFragment, destination(main))

        pageCalls(web, "nativeOpenTopic", JSONObject("{topicID:'101'}"))
        waitUntil("topic") { destination(main) == R.id.topicDetailsFragment }
        nav(main).navigateUp()
        // Even with a user logged in, type '1' must lead to the login destination.
        pageCalls(web, "getUserInfoH2N", JSONObject("{type:'1'}"))
        waitUntil("login") { destination(main) == R.id.loginFragment }
        nav(main).navigateUp()
        waitUntil("back on the page") { destination(main) == R.id.webFragment }

        // Two images with index 1; the preview's pager must hold both.
        pageCalls(web, "onDetailShowImageH2N", JSONObject().put("index", 1)
            .put("images", JSONArray().put(JSONObject().put("path", "https://cdn.example/a.png")).put(JSONObject().put("path", "https://cdn.example/b.png"))))
        // The earlier reply sheet could still be the latest dialog, so it is excluded by identity
        // and only a showing dialog counts.
        val preview: Dialog = waitFor("image preview") { ShadowDialog.getLatestDialog()?.takeIf { it !== sheet && it.isShowing } }
        val pager = find<RecyclerView>(preview.window!!.decorView)!!
        assertEquals(2, pager.adapter!!.itemCount)
        preview.dismiss()

        // A type '0' link with a relative article path loads item 2001 in this same page, so later
        // comments go to 2001.
        pageCalls(web, "nativeOpenLink", JSONObject("{type:'0', id:'2001', url:'/site/detailArticle/2001'}"))
        // the page's view (and web view) was made again on coming back
        waitUntil("link opened in the page") { shadowOf(webView(page)).lastLoadedUrl == "https://h5.example/site/detailArticle/2001" }
        assertTrue(CookieManager.getInstance().getCookie("https://h5.example/site/detailArticle/2001").contains("deviceID="))
        page.requireView().findViewById<View>(R.id.et_message).performClick()
        page.qmuiBottomSheet!!.findViewById<EditText>(R.id.et_input_comment)!!.setText("也看了")
        page.qmuiBottomSheet!!.findViewById<View>(R.id.tv_submit)!!.performClick()
        // Summing both items lets the wait end wherever the comment lands; the assertion after it
        // checks that it reached 2001.
        waitUntil("comment sent") { comments(2001).list.size + comments(2008).list.size == 2 }
        assertEquals("the comment goes to the opened item", listOf("也看了"), comments(2001).list.map { it.content })

        // a link tapped in the page: the app's own page opens in it, an outside one in the browser
        fun link(url: String) = object : WebResourceRequest {
            // The remaining members describe a main-frame GET tapped by the user, without a
            // redirect.
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val view = webView(page)
        view.webViewClient.shouldOverrideUrlLoading(view, link("https://h5.example/site/detailArticle/2002"))
        assertEquals("https://h5.example/site/detailArticle/2002", shadowOf(view).lastLoadedUrl)
        // A URL outside the app's site leaves lastLoadedUrl at the previous article and instead
        // starts an activity carrying that URI.
        view.webViewClient.shouldOverrideUrlLoading(view, link("http://news.other.org/a"))
        assertEquals("https://h5.example/site/detailArticle/2002", shadowOf(view).lastLoadedUrl)
        assertEquals(Uri.parse("http://news.other.org/a"), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun commentDetailsLoadRepliesPastTheFirstPage() {
        login("13800000002")
        val root = postComment(2008, "第一条评论")
        login()
        // Each reply is under the root with toUid 1002, the id the tests expect for the root's
        // author.
        repeat(25) { postComment(2008, "回复$it", root, 1002) }
        val main = launchMain()
        pageCalls(webView(openHeadline(main)), "onCommentOptH2N", JSONObject("{action:4, aid:2008, commentID:$root, commentType:0, sortType:0, commentInfo:{commentID:$root, commentUid:1002, content:'第一条评论', commentUserNickName:'阿青', commentUserAvatar:'', createTime:'2026-01-01 10:00:00'}}"))
        val more = shown<CommentMoreFragment>(main)
        val list = more.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("first page") { more.list.size == 20 }
        list.smoothScrollToPosition(list.layoutManager!!.itemCount - 1)
        // smoothScrollToPosition needs frames to run, so settle moves the clock a frame each round
        // while polling.
        settle("the rest on scrolling to the end") { more.list.size == 25 }
    }

    @Test
    fun commentDetailsShowRepliesLikeAndReplyToEitherAndTellThePage() {
        login("13800000002")
        val root = postComment(2008, "第一条评论")
        login("13800000003")
        // The reply comes from a third account, so replying to it must address a different uid
        // than the root's.
        val reply = postComment(2008, "同意", root, 1002)
        login()
        val main = launchMain()
        val page = openHeadline(main)
        // commentInfo seeds the header with countPraise 0 and isPraise false, so a single like
        // must show "1".
        pageCalls(webView(page), "onCommentOptH2N", JSONObject("{action:4, aid:2008, commentID:$root, commentType:0, sortType:0, commentInfo:{commentID:$root, commentUid:1002, content:'第一条评论', commentUserNickName:'阿青', commentUserAvatar:'', createTime:'2026-01-01 10:00:00', countPraise:0, isPraise:false}}"))
        val more = shown<CommentMoreFragment>(main)
        val view = more.requireView()
        assertEquals("第一条评论", view.findViewById<TextView>(R.id.tv_content).text.toString())
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("replies") { list.adapter!!.itemCount > 0 && more.list.isNotEmpty() }
        assertTrue(texts(row(list, 0)).contains("同意"))

        view.findViewById<View>(R.id.iv_good_submit).performClick()
        waitUntil("root liked on the server") { comments(2008).list.first { it.commentID == root }.isPraise }
        assertEquals("1", view.findViewById<TextView>(R.id.tv_number).text.toString())
        // The star on row 0 likes the seeded reply, checked as its countPraise reaching 1 on the
        // server.
        row(list, 0).findViewById<View>(R.id.star).performClick()
        waitUntil("reply liked on the server") { comments(2008, root).list.first { it.commentID == reply }.countPraise == 1 }

        // A row's reply button targets that reply: the new comment has parentID reply and replyUid
        // 1003, yet is listed under the root.
        row(list, 0).findViewById<View>(R.id.tv_reply).performClick()
        var sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.et_input_comment).setText("谢谢")
        sheet.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil("reply to the reply") { comments(2008, root).list.any { it.content == "谢谢" && it.parentID == reply && it.replyUid == 1003L } }
        waitUntil("details list updated") { more.list.size == 2 }
        // lastEvaluatedJavascript is null until something is evaluated, hence the safe call
        // compared with true.
        waitUntil("article page told") { shadowOf(webView(page)).lastEvaluatedJavascript?.contains("onCommentOptRespN2H") == true }

        // the bottom reply button (the rows' reply buttons come first in the tree)
        val bottom = view.findViewById<View>(R.id.swipeRefresh).parent as android.view.ViewGroup
        (0 until bottom.childCount).map { bottom.getChildAt(it) }.first { it.id == R.id.tv_reply }.performClick()
        sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.et_input_comment).setText("说得好")
        sheet.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil("reply to the root") { comments(2008, root).list.any { it.content == "说得好" && it.parentID == root && it.replyUid == 1002L } }
        // Both replies stay under the root, so the top-level list of 2008 keeps its single
        // comment.
        assertEquals("no new top-level comment", 1, comments(2008).list.size)
    }
}
