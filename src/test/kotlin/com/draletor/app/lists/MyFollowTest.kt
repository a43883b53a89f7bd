/*
 * Checks the follow screen's two pages. The users page pages follows 20 at a time, newest first.
 * It answers a tap on a cancelled account with a toast, unfollows from a row, and opens a zone.
 * The topics page lists followed topics, unfollows one by its check box, and opens the other's
 * detail screen.
 */
package com.draletor.app.lists

import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.fragment.edit.TopicDetailsFragment
import com.draletor.app.ui.fragment.me.FollowChildTopicrFragment
import com.draletor.app.ui.fragment.me.FollowChildUserFragment
import com.draletor.app.ui.fragment.me.MyFollowFragment
import com.draletor.app.ui.fragment.me.ZoneFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test

class MyFollowTest : ListsTest() {

    @Test
    fun followedUsersPageUnfollowAndCancelledUser() {
        login("13800000003")
        // One account is cancelled first; 13800000004 then follows 1003 and, in one request with
        // comma-joined uids, 20 new users.
        api("/api/user/cancelAccount")
        login("13800000004")
        api("/api/interaction/follow", "followUid" to 1003, "status" to 1)
        val made = (1..20).map { newUser("作者$it") }
        api("/api/interaction/follow", "followUid" to made.joinToString(","), "status" to 1)
        val main = meTab("13800000004")
        val follows = tapTo<MyFollowFragment>(main, main.findViewById(R.id.mi_all_contract))
        val users = page<FollowChildUserFragment>(follows)
        val list = users.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The 20 newest follows fill the first page, with 作者20 on top.
        rows(list, 20)
        assertEquals("作者20", rowTexts(list, 0)[0])

        pull(users.requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh), down = false)
        // Loading more adds the two follows made before the new users.
        rows(list, 22)
        assertEquals("木子", rowTexts(list, 20)[0])
        assertEquals("阿青", rowTexts(list, 21)[0])

        row(list, 20).performClick()
        assertEquals("用户已注销", latestToast())

        row(list, 21).findViewById<android.view.View>(R.id.btn_follow).performClick()
        // Unfollowing 阿青 reloads the list to its first 20 rows. The server then reports no fans
        // for uid 1002, with numbers coming back as Double.
        rows(list, 20)
        assertEquals(0.0, (api("/api/user/getUserInfo", "uid" to 1002) as Map<*, *>)["fansCount"])

        val zone = tapTo<ZoneFragment>(main, row(list, 0))
        assertEquals(made.last().toString(), zone.arguments!!.getString("uid"))
    }

    @Test
    fun followedTopicsUnfollowAndOpen() {
        login()
        api("/api/topic/follow", "topicID" to 101, "type" to 1)
        api("/api/topic/follow", "topicID" to 103, "type" to 1)
        val main = meTab()
        val follows = tapTo<MyFollowFragment>(main, main.findViewById(R.id.mi_all_contract))
        tapText(follows.requireView(), "话题")
        val topics = page<FollowChildTopicrFragment>(follows)
        val list = topics.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        rows(list, 2)
        // Row 0 is the topic followed last, 103.
        assertEquals(listOf("读书笔记", "1 关注 读过的书，写下的字"), rowTexts(list, 0).take(2))

        row(list, 0).findViewById<android.view.View>(R.id.item_check).performClick()
        // Unfollowing by the check box leaves only topic 101, which then opens its detail screen.
        rows(list, 1)
        assertEquals("职场文案", rowTexts(list, 0)[0])

        val details = tapTo<TopicDetailsFragment>(main, row(list, 0))
        assertEquals("101", details.arguments!!.getString("topicid"))
    }
}
