/*
 * Checks the my-comments screen. The first user posts 21 comments through the API, so the list
 * loads as a page of 20, and scrolling to the end loads the rest. The tests cover row texts and
 * status badges, which rows can be deleted, opening a row's article, and deleting one comment. The
 * second test stops the server so that a load-more fails, then checks the list stays shown.
 */
package com.draletor.app.lists

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.me.MyCommentFragment
import com.draletor.app.ui.fragment.me.adapter.MyCommentAdapter
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MyCommentTest : ListsTest() {

    /** Logs in the user with 21 new comments and opens my comments from the Me tab. */
    private fun openMyComments(): Pair<MainActivity, MyCommentFragment> {
        // The 21 comments on article 2001 come on top of what the server already holds for this
        // user.
        login("13800000004")
        (1..21).forEach { api("/api/comment/submitComment", "aid" to 2001, "content" to "评论$it") }
        val main = meTab("13800000004")
        val comments = tapTo<MyCommentFragment>(main, main.findViewById(R.id.mi_obligation))
        return main to comments
    }

    @Test
    fun myCommentsBadgesOpenPageAndDelete() {
        val (main, comments) = openMyComments()
        var list = rows(comments.requireView().findViewById<RecyclerView>(R.id.recyclerView), 20)
        assertEquals(listOf("评论21", "评论了 小编 的文章：春日写作季开启", "刚刚"), rowTexts(list, 0))
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.iv_comment_delete).visibility)

        scrollToEnd(list)
        // The list has 23 rows: the 21 new comments and two older ones. One older comment was
        // refused on an article; the other, under review on a trend, has its delete button hidden.
        rows(list, 23)
        assertEquals(listOf("开头太难写了", "评论了 小编 的文章：职场邮件的开头怎么写", "刚刚", "未通过"), rowTexts(list, 21))
        assertEquals("审核中", row(list, 22).findViewById<TextView>(R.id.tv_status).text)
        assertEquals("评论了 路人甲 的动态：", rowTexts(list, 22)[1].substringBefore("：") + "：")
        assertEquals(View.GONE, row(list, 22).findViewById<View>(R.id.iv_comment_delete).visibility)

        val (page, args) = tapNav(main, row(list, 0).findViewById(R.id.iv_avatar))
        assertEquals(R.id.webFragment, page)
        assertEquals("https://h5.app.example/site/detailArticle/2001", args!!.getString("EXTRA_URL"))
        // Going back gives a new screen, whose list reloads its first 20 rows.
        list = rows(back<MyCommentFragment>(main).requireView().findViewById(R.id.recyclerView), 20)

        val toasts = ShadowToast.shownToastCount()
        row(list, 0).findViewById<View>(R.id.iv_comment_delete).performClick()
        waitUntil("deleted") { rowTexts(list, 0)[0] == "评论20" }
        assertEquals("one 删除成功", toasts + 1 to "删除成功", ShadowToast.shownToastCount() to latestToast())
        // The server now holds 22 of the 23 comments, and after loading more the list shows each
        // of them once.
        assertEquals(22, (api("/api/comment/getMyCommentList", "pageSize" to 50) as List<*>).size)
        scrollToEnd(list)
        val ids = ((rows(list, 22) as SwipeRecyclerView).originAdapter as MyCommentAdapter).data.map { it.commentID }
        assertEquals("22 comments, each once", 22 to 22, ids.size to ids.distinct().size)
        tapNav(main, row(list, 0).findViewById(R.id.iv_avatar))
        back<MyCommentFragment>(main)
        // Coming back from a page must not show the delete result a second time.
        assertEquals("no second 删除成功 on coming back", toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun aFailedLoadMoreKeepsTheComments() {
        val (_, comments) = openMyComments()
        val list = rows(comments.requireView().findViewById<RecyclerView>(R.id.recyclerView), 20)
        // Stopping the server makes the next load-more request fail.
        server.stop()
        scrollToEnd(list)
        // The failure is seen through the view model's comment-list state turning unsuccessful.
        waitUntil("the failed load-more") { comments.mViewModel.mycommentlistDataState.value?.isSuccess == false }
        advance(100)
        assertTrue("the 20 comments stay shown", list.isShown)
    }
}
