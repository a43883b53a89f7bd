package com.draletor.app.web

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.home.ToutiaoFragment
import com.draletor.app.ui.fragment.web.MyQDWebView
import com.draletor.app.ui.fragment.web.QDWebViewFixFragment
import com.draletor.app.ui.fragment.web.model.ArticelStatBean
import com.draletor.app.ui.fragment.web.model.jsbridge.CommentListInfo
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.lzf.easyfloat.EasyFloat
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.json.JSONObject
import org.junit.Before
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo

/** What the web-page tests share: opening an article from the home tab, the page's side of the bridge, server checks. */
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
abstract class WebTest : AppTest() {
    @Before
    fun fresh() {
        EasyFloat.dismiss("good") // floats are kept statically, across tests
        logout()
    }

    /** Waits with the clock moving a frame each round, so views lay out and animations end. */
    fun settle(what: String, done: () -> Boolean) = waitUntil(what) { advance(16); done() }

    fun <T> waitFor(what: String, get: () -> T?): T {
        var found: T? = null
        waitUntil(what) { advance(16); found = get(); found != null }
        return found!!
    }

    /** Home tab -> 头条 -> the first headline (article 2008) -> its article page. */
    fun openHeadline(main: MainActivity): QDWebViewFixFragment {
        waitFor("home shortcuts") { main.findViewById<View>(R.id.layout_toutiao) }.performClick()
        advance(300)
        val list = waitFor("headlines") {
            (currentFragment(main) as? ToutiaoFragment)?.view?.findViewById<RecyclerView>(R.id.rv_toutiao)?.takeIf { it.adapter!!.itemCount > 0 }
        }
        row(list, 0).findViewById<View>(R.id.layout_item).performClick()
        advance(300)
        return waitFor("article page") { currentFragment(main) as? QDWebViewFixFragment }
    }

    /** The page's QMUI top bar, once laid out. */
    fun topBar(page: Fragment): QMUITopBarLayout =
        page.requireView().findViewById<QMUITopBarLayout>(R.id.topbar).also { settle("top bar laid out") { it.isLaidOut && !it.isLayoutRequested } }

    /** Row [i] of a list as it is on screen (laid out here when the screen has not drawn it yet). */
    fun row(list: RecyclerView, i: Int): View {
        list.scrollToPosition(i)
        runCatching { waitUntil("list drawn", 300) { advance(50); list.findViewHolderForAdapterPosition(i) != null && !list.isLayoutRequested } }
        if (list.findViewHolderForAdapterPosition(i) == null || list.isLayoutRequested) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 8000)
        }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    inline fun <reified T : View> find(view: View): T? = findOf(view, T::class.java)

    fun <T : View> findOf(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findOf(view.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    /** The WeChat app is on the phone. */
    fun installWechat(activity: android.app.Activity) = shadowOf(activity.packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" } })

    fun webView(page: Fragment): WebView = find<MyQDWebView>(page.requireView()) ?: find<WebView>(page.requireView())!!

    /** The page calling the app: `_dsbridge.call(method, JSON.stringify({data: data}))`. */
    fun pageCalls(web: WebView, method: String, data: JSONObject): String =
        (web as MyQDWebView).Bridge().call(method, JSONObject().put("data", data).toString())

    /** A dialog destination (share sheet, poster, comment details) now shown by the nav host. */
    inline fun <reified T : Fragment> shown(main: FragmentActivity): T = waitFor(T::class.java.simpleName) {
        main.supportFragmentManager.findFragmentById(R.id.host_fragment)!!.childFragmentManager.fragments
            .filterIsInstance<T>().lastOrNull()?.takeIf { it.view != null && it.isResumed }
    }

    fun destination(main: FragmentActivity) = nav(main).currentDestination!!.id

    fun <T> answer(data: LiveData<T>, ask: () -> Unit): T? {
        var got = false
        var value: T? = null
        val observer = Observer<T> { value = it; got = true }
        data.observeForever(observer)
        ask()
        waitUntil("answer") { got }
        data.removeObserver(observer)
        return value
    }

    /** The item's stats as the server now answers them (null: no such item). */
    fun stat(type: String, id: Long): ArticelStatBean? = WebViewViewModel().let { vm -> answer(vm.articelStatValue) { vm.getArticleStat(type, id.toString()) } }

    fun comments(aid: Long, parentID: Long = 0): CommentListInfo =
        RequestCollectViewModel().let { vm -> answer(vm.commentListModel) { vm.getCommentList(aid, parentID, 0, 0, 0, 0) } }!!.info!!

    /** Comments as the logged-in user, through the app's own view model; the new comment's id. */
    fun postComment(aid: Long, text: String, parentID: Long = 0, toUid: Long = 0): Long {
        val vm = WebViewViewModel()
        val r = answer(vm.submmitStatus) { vm.submitComment(aid.toString(), toUid, parentID, parentID, text, 0) }!!
        return ((r.info as Map<*, *>)["commentID"] as Number).toLong()
    }
}
