/*
 * Checks the message screen opened from the me tab. Two other users follow the logged-in account,
 * and the followers list shows both. Then each of the other tiles is opened, going back to the
 * message screen between taps; every `back` returns a new message screen to tap on.
 */
package com.draletor.app.lists

import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.fragment.me.MyCommentFragment
import com.draletor.app.ui.fragment.me.MyLikeFragment
import com.draletor.app.ui.fragment.message.FollowMineFragment
import com.draletor.app.ui.fragment.message.MessageFragment
import com.draletor.app.ui.fragment.message.ReceiveCollectFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class MessageTest : ListsTest() {

    @Test
    fun followersReceivedAndTheOtherTiles() {
        // Two other users follow uid 1001, the account behind the default number that `meTab` logs
        // back in with, so the followers list has two rows.
        for (mobile in listOf("13800000002", "13800000003")) { login(mobile); api("/api/interaction/follow", "followUid" to 1001, "status" to 1) }
        val main = meTab()
        var messages = tapTo<MessageFragment>(main, main.findViewById(R.id.tv_notice))
        val followers = tapTo<FollowMineFragment>(main, messages.requireView().findViewById(R.id.iv_follower))
        val list = rows(followers.requireView().findViewById<RecyclerView>(R.id.recyclerView), 2)
        assertEquals(listOf("木子", "阿青"), (0..1).map { rowTexts(list, it)[0] })

        messages = back(main)
        val collects = tapTo<ReceiveCollectFragment>(main, messages.requireView().findViewById(R.id.iv_collect))
        assertEquals("收到收藏", collects.requireView().findViewById<android.widget.TextView>(R.id.tv_bar_title).text)
        messages = back(main)
        // For the comment and like tiles, reaching a resumed screen is the whole check.
        tapTo<MyCommentFragment>(main, messages.requireView().findViewById(R.id.iv_commit))
        messages = back(main)
        tapTo<MyLikeFragment>(main, messages.requireView().findViewById(R.id.iv_give_good))
    }
}
