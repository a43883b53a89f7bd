/*
 * Checks the likes screen's creation tab. The user likes two works by one author, follows that
 * author from a row, and shares a work. They then unlike a work and open the author's zone. Server
 * stats are read back through the API after each action. Toast counts are compared so each result
 * is shown exactly once.
 */
package com.draletor.app.lists

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.fragment.me.MyLikeChildFragment
import com.draletor.app.ui.fragment.me.MyLikeFragment
import com.draletor.app.ui.fragment.me.ZoneFragment
import com.draletor.app.ui.fragment.share.ShareFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MyLikeTest : ListsTest() {

    @Test
    fun likedWorksFollowShareAuthorAndUnlike() {
        login()
        // Row 0 is 4002 and row 1 is 4001, titled 我的第一篇创作.
        listOf(4001, 4002).forEach { api("/api/interaction/subEvent", "id" to it, "type" to 2, "eventType" to 4) }
        val main = meTab()
        val likes = tapTo<MyLikeFragment>(main, main.findViewById(R.id.mi_shipment))
        tapText(likes.requireView(), "创作圈")
        var list = rows(page<MyLikeChildFragment>(likes).requireView().findViewById<RecyclerView>(R.id.recyclerView), 2)
        assertEquals("我的第一篇创作", find(row(list, 1)) { it is TextView && it.text.startsWith("我的第一篇") }?.let { (it as TextView).text.toString() })

        row(list, 0).findViewById<View>(R.id.btn_follow).performClick()
        waitUntil("followed") { (api("/api/user/getUserInfo", "uid" to 1002) as Map<*, *>)["isFollow"] == 1.0 }
        // Both works have author 1002, so following from row 0 also hides row 1's follow button.
        waitUntil("the author's other row followed") { row(list, 1).findViewById<View>(R.id.btn_follow).visibility == View.GONE }

        row(list, 0).findViewById<View>(R.id.layout_share).performClick()
        var share: ShareFragment? = null
        waitUntil("share sheet") { share = sheet(main); share != null }
        // Picking a platform in the share sheet counts one share, both on the row and in the
        // server's stats for 4002.
        share!!.requireDialog().findViewById<View>(R.id.tv_weibo).performClick()
        waitUntil("share counted") { row(list, 0).findViewById<TextView>(R.id.tv_share_count).text == "1" }
        assertEquals(1.0, (api("/api/interaction/getArticleStat", "aid" to 4002) as Map<*, *>)["countShare"])
        sheet(main)?.dismiss(); advance(100)

        tapNav(main, row(list, 1))
        val again = back<MyLikeFragment>(main)
        tapText(again.requireView(), "创作圈")
        list = rows(page<MyLikeChildFragment>(again).requireView().findViewById<RecyclerView>(R.id.recyclerView), 2)
        // The toast count is taken before unliking, so exactly one 提交成功 can be checked, and
        // checked again after returning from the zone.
        val toasts = ShadowToast.shownToastCount()
        row(list, 1).findViewById<View>(R.id.layout_goods).performClick()
        waitUntil("unliked") { ShadowToast.shownToastCount() > toasts }
        assertEquals("one 提交成功", toasts + 1 to "提交成功", ShadowToast.shownToastCount() to latestToast())
        assertEquals(false, (api("/api/interaction/getArticleStat", "aid" to 4001) as Map<*, *>)["isPraise"])

        val zone = tapTo<ZoneFragment>(main, row(list, 0).findViewById(R.id.iv_m_header))
        assertEquals("1002", zone.arguments!!.getString("uid"))
        back<MyLikeFragment>(main)
        assertEquals("no second 提交成功 on coming back", toasts + 1, ShadowToast.shownToastCount())
    }

    /**
     * The share sheet is a child of the nav host fragment. Only a resumed one counts, so a
     * dismissed sheet gives null.
     */
    private fun sheet(main: androidx.fragment.app.FragmentActivity) = main.supportFragmentManager.findFragmentById(R.id.host_fragment)!!
        .childFragmentManager.fragments.filterIsInstance<ShareFragment>().firstOrNull { it.isResumed }
}
