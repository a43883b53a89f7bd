package com.draletor.app.search

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.app.network.apiService
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.adapter.FeedStyle2Adapter
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.search.SearchFragment
import com.draletor.app.ui.fragment.search.SearchResultFragment
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.runBlocking
import com.draletor.mvvm.util.CacheUtil
import org.junit.Before

/** Search from the app's start: home's search box, the search page, the result tabs and their rows. */
abstract class SearchAppTest : AppTest() {
    lateinit var main: MainActivity

    /** Each test starts with no search history (the preferences outlive a test in one JVM). */
    @Before
    fun forgetHistory() = CacheUtil.setSearchHistoryData("[]")

    /** A user's pause between taps. */
    fun pause() = advance(600)

    /** Starts the app and taps the search box on home. */
    fun openSearch(): SearchFragment {
        main = launchMain()
        waitUntil("home's search box") { main.findViewById<View>(R.id.iv_home_head_search) != null }
        pause()
        main.findViewById<View>(R.id.iv_home_head_search).performClick()
        return shown()
    }

    inline fun <reified T : Fragment> shown(): T {
        waitUntil(T::class.java.simpleName) { currentFragment(main) is T && currentFragment(main).view != null }
        return currentFragment(main) as T
    }

    /** Types [key] into the current page's search box and presses the keyboard's search key. */
    fun type(key: String) {
        pause()
        val box = currentFragment(main).requireView().findViewById<EditText>(R.id.searchText)
        box.setText(key)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    fun search(key: String): SearchResultFragment {
        type(key)
        return shown()
    }

    /** The history words the search page shows. */
    fun history(): List<String> = texts(shown<SearchFragment>().requireView().findViewById(R.id.search_historyRv))

    /** Taps the result tab titled [title] and returns its page. */
    fun tab(result: SearchResultFragment, title: String): Fragment {
        tap(result.requireView().findViewById(R.id.magic_search), title)
        val index = listOf("文章", "创作圈", "文案").indexOf(title)
        waitUntil("page $title") { result.childFragmentManager.findFragmentByTag("f$index")?.isResumed == true }
        return result.childFragmentManager.findFragmentByTag("f$index")!!
    }

    fun list(page: Fragment): SwipeRecyclerView = page.requireView().findViewById(R.id.recyclerView)
    fun rows(page: Fragment): List<FollowFeedEntity> = (list(page).originAdapter as FeedStyle2Adapter).data
    fun ids(page: Fragment) = rows(page).map { it.fileID }

    fun waitIds(page: Fragment, vararg ids: Long) = waitUntil("rows ${ids.toList()}, have ${ids(page)}") { ids(page) == ids.toList() }

    /** The row at [position], laid out on screen. */
    fun row(page: Fragment, position: Int): View {
        list(page).scrollToPosition(position)
        waitUntil("row $position") { list(page).findViewHolderForAdapterPosition(position) != null }
        pause()
        return list(page).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the first row of the result tab [title] and comes back; the tab's page. */
    fun openFirstAndBack(title: String): Fragment {
        row(tab(shown(), title), 0).performClick()
        waitUntil("the web page") { nav(main).currentDestination?.id == R.id.webFragment }
        nav(main).popBackStack()
        return tab(shown(), title)
    }

    /** Taps the view showing [text] under [root] (or its nearest clickable parent). */
    fun tap(root: View, text: String) {
        pause()
        var view: View = find(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Creative works for [key] as the server now gives them to the logged-in user. */
    fun serverWorks(key: String): List<FollowFeedEntity> = runBlocking {
        apiService.search("https://h5.example/api/search", mapOf("keyword" to key, "style" to "1", "type" to "", "rowNumber" to "0")).info
    }

    /** Publishes official copy as the logged-in user, through the app's own API client. */
    fun postCopy(vararg contents: String) = runBlocking {
        contents.forEach { check(apiService.submitOffical("https://h5.example/api/offical/submitOffical", mapOf("content" to it)).success) }
    }
}
