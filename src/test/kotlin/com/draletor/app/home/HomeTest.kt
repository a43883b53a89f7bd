package com.draletor.app.home

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.channel.AppPreferencesManager
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.activity.WelcomeActivity
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.home.HomeFragment
import com.draletor.app.ui.fragment.home.adapter.ViewPagerAdapter
import com.draletor.app.viewmodel.state.HomeViewModel
import com.draletor.mvvm.util.CacheUtil
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Home tab helpers: the home page, its channel tabs and pages, rows of a list. */
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
abstract class HomeTest : AppTest() {
    /** A user who has chosen no channels, read nothing and is logged out (statics outlive a test). */
    @Before
    fun newUser() {
        AppPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).apply {
            selectedChannelData = null
            unSelectedChannelData = null
        }
        HomeViewModel.categoryViewModel = MutableLiveData()
        CacheUtil.setReadHistoryData("[]")
        CacheUtil.setUser(null)
        CacheUtil.setIsLogin(false)
    }

    private val started = mutableListOf<ActivityController<*>>()

    /** The app started as launchMain does (splash, then MainActivity), with home's tabs and banners up. */
    fun launchHome(): MainActivity {
        CacheUtil.isFirst = false
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().also { started += it }.get()
        advance(2_100)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().also { started += it }.get()
        waitHome(main)
        return main
    }

    /** Closes the activities, so their fragments let go of the app-wide EventBus. */
    @After
    fun closeActivities() = started.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** Until home shows its tabs and banners (each answer rebuilds the pages); the clock moves so views lay out. */
    fun waitHome(main: MainActivity) {
        waitUntil("home's tabs and banners") {
            advance(16)
            runCatching { tabs(main).tabCount > 0 && homeView<Banner<*, *>>(main, R.id.banner).realCount > 0 }.getOrDefault(false)
        }
        advance(100)
    }

    /** Back from a page opened on home, with home's channel tabs up again. */
    fun backToHome(main: MainActivity) {
        main.onBackPressedDispatcher.onBackPressed()
        advance(300)
        waitHome(main)
    }

    fun home(main: MainActivity): HomeFragment = (currentFragment(main) as MainFragment).childFragmentManager.fragments
        .filterIsInstance<HomeFragment>().first { it.view?.isAttachedToWindow == true }

    fun <T : View> homeView(main: MainActivity, id: Int): T = home(main).requireView().findViewById(id)

    fun tabs(main: MainActivity): TabLayout = homeView(main, R.id.tab_layout)

    fun tabTexts(main: MainActivity) = (0 until tabs(main).tabCount).map { tabs(main).getTabAt(it)!!.text.toString() }

    /** Selects the channel tab [name] and returns its page once shown. */
    fun openTab(main: MainActivity, name: String): Fragment {
        tabs(main).getTabAt(tabTexts(main).indexOf(name))!!.select()
        advance(500)
        return shownPage(main)
    }

    /** The channel page home shows now, once it is up (resumed), else null. */
    fun pageNow(main: MainActivity): Fragment? = runCatching {
        val pager = homeView<ViewPager2>(main, R.id.view_pager)
        (pager.adapter as ViewPagerAdapter).createFragment(pager.currentItem).takeIf { it.lifecycle.currentState == Lifecycle.State.RESUMED }
    }.getOrNull()

    fun shownPage(main: MainActivity): Fragment {
        var page: Fragment? = null
        waitUntil("page shown") { advance(16); page = pageNow(main); page != null }
        return page!!
    }

    fun list(page: Fragment): RecyclerView = page.requireView().findViewById(R.id.recycler_view)

    fun waitRows(list: RecyclerView, count: Int) = waitUntil("$count rows") { advance(16); list.adapter!!.itemCount == count }

    /** Pulls [more] up once: [list] grows to [total] rows and nothing more loads. */
    fun loadToTheEnd(list: RecyclerView, more: SmartRefreshLayout, total: Int) {
        assertTrue(more.autoLoadMore())
        advance(500)
        waitRows(list, total)
        advance(500)
        assertFalse("no more to load", more.autoLoadMore())
    }

    /** Row [i] of [list], scrolled into view. */
    fun row(list: RecyclerView, i: Int): View {
        list.scrollToPosition(i)
        advance(50)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun destination(main: MainActivity) = nav(main).currentDestination!!.id

    fun args(main: MainActivity) = nav(main).currentBackStackEntry!!.arguments!!

    /** Runs [block] while every request fails (nothing answers at the server's address). */
    fun serverDown(block: () -> Unit) {
        System.setProperty("draletor.server", "http://127.0.0.1:9/")
        try { block() } finally { System.setProperty("draletor.server", server.url()) }
    }
}
