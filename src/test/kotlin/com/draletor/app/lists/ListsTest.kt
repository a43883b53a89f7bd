package com.draletor.app.lists

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.app.network.apiService
import com.draletor.app.ui.activity.MainActivity
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.coroutines.runBlocking

/** The me tab's lists: start on the me tab, tap through screens and rows, and put data on the server first. */
abstract class ListsTest : AppTest() {
    /** The app started on the me tab, logged in as [mobile] or logged out when null. */
    fun meTab(mobile: String? = "13800000001"): MainActivity {
        if (mobile != null) login(mobile) else logout()
        val main = launchMain()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout2)
        waitUntil("the me tab") { tabs.tabCount > 2 }
        tabs.getTabAt(2)!!.select()
        advance(100)
        return main
    }

    /** Taps [view] and waits until the nav host shows a [T]. */
    inline fun <reified T : Fragment> tapTo(main: MainActivity, view: View): T {
        view.performClick()
        waitUntil("${T::class.simpleName}") { currentFragment(main) is T && currentFragment(main).isResumed }
        return currentFragment(main) as T
    }

    /** Taps [view]; the destination it leads to and the arguments that destination got. */
    fun tapNav(main: MainActivity, view: View): Pair<Int, Bundle?> {
        val before = nav(main).currentBackStackEntry
        view.performClick()
        waitUntil("a new screen") { nav(main).currentBackStackEntry !== before }
        return nav(main).currentBackStackEntry!!.let { it.destination.id to it.arguments }
    }

    /** Goes back to the screen [T] that opened the last one. */
    inline fun <reified T : Fragment> back(main: MainActivity): T {
        nav(main).popBackStack()
        waitUntil("back on ${T::class.simpleName}") { currentFragment(main) is T && currentFragment(main).isResumed }
        return currentFragment(main) as T
    }

    /** The page of type [T] that a pager inside [host] shows now. */
    inline fun <reified T : Fragment> page(host: Fragment): T {
        val shown = { f: Fragment -> f is T && f.isResumed && f.view?.isAttachedToWindow == true }
        waitUntil("${T::class.simpleName} page") { host.childFragmentManager.fragments.any(shown) }
        return host.childFragmentManager.fragments.first(shown) as T
    }

    /** Taps the tab title [title] under [root] (the nearest clickable view around that text). */
    fun tapText(root: View, title: String) {
        var v: View? = find(root) { it is TextView && it.text.toString() == title && it.isShown } ?: throw AssertionError("no '$title'")
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        advance(300)
    }

    fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Waits until [rv] holds [count] rows, then lays them out. */
    fun rows(rv: RecyclerView, count: Int): RecyclerView {
        waitUntil("$count rows") { (rv.adapter?.itemCount ?: 0) - footers(rv) == count }
        advance(50)
        return rv
    }

    private fun footers(rv: RecyclerView) = if (rv is com.yanzhenjie.recyclerview.SwipeRecyclerView) rv.footerCount else 0

    /** The view of row [position], scrolled into sight. */
    fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        waitUntil("row $position laid out") { advance(50); rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun rowTexts(rv: RecyclerView, position: Int) = texts(row(rv, position))

    /** Flings [rv] to its last row, as a user scrolls to the end of a list. */
    fun scrollToEnd(rv: RecyclerView) {
        rv.smoothScrollToPosition(rv.adapter!!.itemCount - 1)
        advance(3_000)
    }

    /** Pulls [layout] down to refresh (or up to load more) and waits until its spinner has stopped. */
    fun pull(layout: SmartRefreshLayout, down: Boolean = true) {
        if (down) layout.autoRefresh() else layout.autoLoadMore()
        advance(1_000)
        waitUntil("spinner stopped") { advance(300); layout.state == RefreshState.None }
    }

    /** A request of the server's API as the logged-in user; its info. */
    fun api(path: String, vararg fields: Pair<String, Any>): Any? = runBlocking {
        apiService.subEvent(server.url() + path.removePrefix("/"), fields.associate { it.first to it.second.toString() })
    }.also { check(it.success) { "$path: ${it.msg}" } }.info

    /** A new user named [name]; the session stays the logged-in user's. */
    fun newUser(name: String): Long = ((api("/api/register", "username" to name, "password" to "pw") as Map<*, *>)["uid"] as Number).toLong()

    /** [count] official copies by the logged-in user, newest last; their ids. */
    fun copies(count: Int, text: String = "文案"): List<Int> =
        (1..count).map { ((api("/api/offical/submitOffical", "content" to "$text$it") as Map<*, *>)["fileID"] as Number).toInt() }
}
