/*
 * Checks the zone screen. The first test opens one's own zone from the me tab: header counts, no
 * follow button, and the copy page paged by 20. The second opens another user's zone from the
 * follows list: header and articles, unfollowing from the header, and a refresh that reloads the
 * fan count. Pages are found by their type argument, since the pager can keep several.
 */
package com.draletor.app.lists

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.me.FollowChildUserFragment
import com.draletor.app.ui.fragment.me.MyFollowFragment
import com.draletor.app.ui.fragment.me.ZoneChildFragment
import com.draletor.app.ui.fragment.me.ZoneFragment
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ZoneTest : ListsTest() {

    @Test
    fun ownZoneHeaderNoFollowAndCopiesPaged() {
        login()
        copies(21)
        val main = meTab()
        val zone = tapTo<ZoneFragment>(main, main.findViewById(R.id.me_info))
        // The header is waited for by the nickname and then checked for the signature and counts.
        waitUntil("header") { texts(zone.requireView()).contains("小编") }
        assertTrue(texts(zone.requireView()).containsAll(listOf("每天为你挑选好文案", "0 粉丝", "0 关注")))
        assertEquals(View.GONE, zone.requireView().findViewById<View>(R.id.btn_follow).visibility)

        // Tab index 2 holds the copy page, whose type argument is empty; index 1 holds the trends
        // page, type 2.
        tab(zone, 2)
        val copies = page(main, "")
        val list = rows(copies.requireView().findViewById(R.id.recycler_view), 20)
        assertEquals("文案21", rowTexts(list, 0)[0])
        pull(copies.requireView().findViewById(R.id.srl_my_collect), down = false)
        rows(list, 22)
    }

    @Test
    fun otherZoneFromAvatarFollowTabsAndRefresh() {
        login()
        api("/api/interaction/follow", "followUid" to 1002, "status" to 1)
        val main = meTab()
        val follows = tapTo<MyFollowFragment>(main, main.findViewById(R.id.mi_all_contract))
        val users = rows(page<FollowChildUserFragment>(follows).requireView().findViewById(R.id.recyclerView), 1)
        val zone = tapTo<ZoneFragment>(main, row(users, 0))
        waitUntil("header") { texts(zone.requireView()).contains("阿青") }
        // 1002 has two fans before the unfollow and one after the refresh.
        assertTrue(texts(zone.requireView()).containsAll(listOf("写字的人", "2 粉丝", "0 关注", "已关注")))
        assertEquals("我的第一篇创作", texts(rows(page(main, "1").requireView().findViewById(R.id.recycler_view), 1)).first { it.startsWith("我的") })

        zone.requireView().findViewById<TextView>(R.id.btn_follow).performClick()
        waitUntil("unfollowed") { (api("/api/user/getUserInfo", "uid" to 1002) as Map<*, *>)["isFollow"] == 0.0 }
        assertEquals("关注", zone.requireView().findViewById<TextView>(R.id.btn_follow).text)
        pull(zone.requireView().findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout_zone))
        // The header's fan count changes only after the pull-down refresh reloads it.
        waitUntil("fans reloaded") { texts(zone.requireView()).contains("1 粉丝") }

        tab(zone, 1)
        assertEquals(1, rows(page(main, "2").requireView().findViewById(R.id.recycler_view), 1).adapter!!.itemCount)
    }

    /**
     * Selects the tab directly, then lets 300 ms pass so the pager can show its page.
     */
    private fun tab(zone: ZoneFragment, index: Int) {
        zone.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.select()
        advance(300)
    }

    /** The zone page of [type] ("1" articles, "2" trends, "" copy) on screen now. */
    private fun page(main: MainActivity, type: String): ZoneChildFragment {
        // A page matches only if it is a resumed ZoneChildFragment with this type whose view is
        // attached, so pages the pager keeps off screen are skipped. It searches the activity's
        // fragment manager.
        val shown = { f: androidx.fragment.app.Fragment -> f is ZoneChildFragment && f.isResumed && f.arguments?.getString("type") == type && f.view?.isAttachedToWindow == true }
        waitUntil("zone page $type") { main.supportFragmentManager.fragments.any(shown) }
        return main.supportFragmentManager.fragments.first(shown) as ZoneChildFragment
    }
}
