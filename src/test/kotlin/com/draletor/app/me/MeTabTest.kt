/*
 * Checks the me tab's header and rows in MainActivity, both logged out and logged in. Logged out,
 * every listed header item or row leads to the login screen. Logged in, the header shows the
 * server's nickname and score. The score follows scoreEvent calls made through a separate
 * RequestCollectViewModel once the tab refreshes, either by pull or by the userRefreshEvent. The
 * row test maps each row to its navigation destination and returns to main after each one.
 */
package com.draletor.app.me

import android.view.View
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.util.CacheUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test

class MeTabTest : MeSupport() {

    @Test
    fun loggedOutHeaderAsksToLogIn() {
        logout()
        val main = launchMain()
        val me = openMe(main)
        waitUntil("login prompt") { text(me, R.id.me_name) == "立即登录" }
        assertEquals("登录查看更多优质内容", text(me, R.id.me_score))
        // openMe is called again on each pass, because navigateUp brings back main and the tab's
        // view must be found anew.
        for (id in listOf(R.id.layout_info, R.id.iv_setting, R.id.me_score, R.id.me_info, R.id.layout_invite)) {
            tap(openMe(main), id)
            // The resource entry name in the message shows which row failed.
            assertEquals("tap on ${main.resources.getResourceEntryName(id)}", R.id.loginFragment, destination(main))
            nav(main).navigateUp(); advance(10)
        }
    }

    @Test
    fun loggedInHeaderFollowsTheServer() {
        // This number logs in as a user with nickname 木子 and score 0.
        login("13800000003")
        val main = launchMain()
        var me = openMe(main)
        waitUntil("user header") { text(me, R.id.me_name) == "木子" }
        assertEquals("积分 0", text(me, R.id.me_score))
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.iv_isopensharers).visibility)

        // Scores earned elsewhere show after a pull to refresh, and after the user-refresh event the editors send.
        val scores = RequestCollectViewModel()
        // The header changes only on refresh. It shows 0 at first, 5 after this event and the
        // pull, then 6 after the second event and the refresh event.
        scores.scoreEvent(4)
        waitUntil("score") { scores.scoreEventViewModel.value != null }
        me.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).autoRefresh()
        // Advancing a second lets the pull refresh start its request.
        advance(1_000)
        waitUntil("refreshed score") { text(me, R.id.me_score) == "积分 5" }
        scores.scoreEvent(2)
        // The second event's response reports a score of "1".
        waitUntil("score") { scores.scoreEventViewModel.value?.score == "1" }
        eventViewModel.userRefreshEvent.value = true
        waitUntil("score after the event") { text(me, R.id.me_score) == "积分 6" }
        // The cached user follows the header to 6.
        assertEquals(6, CacheUtil.getUser()!!.score)
    }

    @Test
    fun rowsOpenTheirScreens() {
        login()
        val main = launchMain()
        // Both the score and invite rows open webviewcommonFragment, so they are told apart by the
        // end of EXTRA_URL.
        val rows = mapOf(
            R.id.iv_setting to R.id.settingFragment, R.id.tv_notice to R.id.messageFragment, R.id.me_info to R.id.zoneFragment,
            R.id.mi_all_contract to R.id.myFollowFragment, R.id.mi_to_cont to R.id.myCollectFragment,
            R.id.mi_obligation to R.id.mycommentFragment, R.id.mi_shipment to R.id.myLikeFragment,
            R.id.me_score to R.id.webviewcommonFragment, R.id.layout_invite to R.id.webviewcommonFragment,
            R.id.layout_feedback to R.id.feedbackFragment, R.id.layout_about to R.id.aboutFragment,
            R.id.layout_writingcenter to R.id.writingCenterFragment, R.id.mi_shipment1 to R.id.historyFragment)
        for ((row, screen) in rows) {
            tap(openMe(main), row)
            assertEquals("row ${main.resources.getResourceEntryName(row)}", screen, destination(main))
            if (screen == R.id.webviewcommonFragment) {
                val page = if (row == R.id.me_score) "/active/scoreRank" else "/active/siteInvite"
                assertEquals(true, currentFragment(main).requireArguments().getString("EXTRA_URL")!!.endsWith(page))
            }
            nav(main).navigateUp(); advance(10)
        }
        // These three rows only show a "not yet available" toast and leave navigation on main.
        for (row in listOf(R.id.mi_all_contract1, R.id.mi_to_cont1, R.id.mi_obligation1)) {
            tap(openMe(main), row)
            assertEquals("暂未开通", latestToast())
            assertEquals(R.id.mainfragment, destination(main))
        }
    }
}
