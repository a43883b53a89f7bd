package com.draletor.app.create

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.adapter.FeedStyle1Adapter
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.create.CreateFragment
import com.google.android.material.tabs.TabLayout
import com.lzf.easyfloat.EasyFloat
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Before

/** Opening the create tab as a user does, and reading its lists. */
abstract class CreateTabSupport : AppTest() {
    lateinit var main: MainActivity

    @Before
    fun loggedOutWithFreshStatics() {
        logout()
        // Kept by earlier tests in this JVM: the float of an old activity.
        EasyFloat.dismiss("create")
    }

    /** Starts the app and taps the bottom tab 创作; waits for its channel pages. */
    fun openCreateTab(): CreateFragment {
        main = launchMain()
        main.findViewById<TabLayout>(R.id.tab_layout2).getTabAt(1)!!.select()
        val create = (currentFragment(main) as MainFragment).fragmentList[1] as CreateFragment
        waitUntil("create channels") { create.fragments.isNotEmpty() && create.fragments.all { it.view != null } }
        return create
    }

    /** Waits while the clock moves on (refresh and load-more run after their animations). */
    fun waitAdvancing(what: String, done: () -> Boolean) = waitUntil(what) { advance(50); done() }

    /** Pulls [layout] down (refresh) or up (load more) once it is at rest, as a finger does. */
    fun pull(layout: SmartRefreshLayout, down: Boolean) {
        waitAdvancing("the list at rest") { layout.state == RefreshState.None }
        check(if (down) layout.autoRefresh() else layout.autoLoadMore()) { "the pull did not start" }
    }

    fun list(page: Fragment, id: Int): RecyclerView = page.requireView().findViewById(id)

    /** The row at [position], scrolled into view. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        advance(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The feed rows a list holds (FeedStyle1Adapter under the list's header/footer wrapper). */
    fun items(list: RecyclerView): List<FollowFeedEntity> = ((list as SwipeRecyclerView).originAdapter as FeedStyle1Adapter).data

    fun rowOf(list: RecyclerView, fileID: Long): View = row(list, items(list).indexOfFirst { it.fileID == fileID })

    fun destination(): Int = nav(main).currentDestination!!.id

    fun arg(key: String): String? = nav(main).currentBackStackEntry!!.arguments!!.get(key)?.toString()

    /** Back from a page opened over the main screen; the next navigateAction is allowed after its interval. */
    fun back() {
        nav(main).navigateUp()
        advance(600)
    }
}
