/*
 * Setup and state helpers for the list pages. Each widget gets an init-style extension that
 * returns the receiver for chaining, and several also get a top-level copy with its own JVM name
 * for Java callers. The LoadSir helpers switch a registered LoadService between loading, empty and
 * error, filling the callback's views before showing them. The list helpers feed a
 * BaseQuickAdapter and end SwipeRecyclerView paging. The image helpers wrap Glide, and jumpByLogin
 * lets navigation go ahead only when logged in.
 */
package com.draletor.app.app.ext

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.draletor.app.R
import com.draletor.app.app.weight.loadCallBack.EmptyCallback
import com.draletor.app.app.weight.loadCallBack.ErrorCallback
import com.draletor.app.app.weight.loadCallBack.LoadingCallback
import com.draletor.app.app.weight.recyclerview.DefineLoadMoreView
import com.draletor.mvvm.util.CacheUtil
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * The default empty string clears any existing title.
 */
fun Toolbar.init(titleStr: String = ""): Toolbar {
    title = titleStr
    return this
}

fun <T : RecyclerView> T.init(layoutManger: RecyclerView.LayoutManager, bindAdapter: RecyclerView.Adapter<*>): T {
    layoutManager = layoutManger
    // With a fixed size, RecyclerView does not re-measure itself when adapter contents change.
    // This suits lists whose size does not depend on their items.
    setHasFixedSize(true)
    adapter = bindAdapter
    isNestedScrollingEnabled = true
    return this
}

/** Pages for [fragments], owned by [fragment]; swiping can be switched off. */
fun ViewPager2.init(fragment: Fragment, fragments: ArrayList<Fragment>, isUserInputEnabled: Boolean = true): ViewPager2 {
    this.isUserInputEnabled = isUserInputEnabled
    adapter = object : FragmentStateAdapter(fragment) {
        // Position n shows fragments[n], and the item count follows the list's current size.
        override fun createFragment(position: Int) = fragments[position]
        override fun getItemCount() = fragments.size
    }
    return this
}

/** Pull-to-refresh calls [onRefresh]. */
fun SmartRefreshLayout.init(onRefresh: () -> Unit): SmartRefreshLayout {
    setOnRefreshListener { onRefresh() }
    return this
}

/**
 * A top-level function with these parameters has the same JVM signature as the extension above, so
 * it needs its own JVM name.
 */
@JvmName("initRefreshLayout")
fun init(refreshLayout: SmartRefreshLayout, onRefresh: () -> Unit) = refreshLayout.init(onRefresh)

fun SmartRefreshLayout.initRefresh(onRefresh: () -> Unit) = init(onRefresh)

/** Pull-up calls [onLoadMore]. */
fun SmartRefreshLayout.initLoadMore(onLoadMore: () -> Unit): SmartRefreshLayout {
    setOnLoadMoreListener { onLoadMore() }
    return this
}

@JvmName("initLoadMoreOf")
fun initLoadMore(refreshLayout: SmartRefreshLayout, onLoadMore: () -> Unit) = refreshLayout.initLoadMore(onLoadMore)

/** Adds the load-more footer; reaching the end calls [loadMoreListener]. */
fun SwipeRecyclerView.initFooter(loadMoreListener: SwipeRecyclerView.LoadMoreListener): DefineLoadMoreView {
    val footerView = DefineLoadMoreView(context)
    // The footer is both added as a view and set as the load-more view, so SwipeRecyclerView shows
    // its loading and end states in it.
    addFooterView(footerView)
    setLoadMoreView(footerView)
    setLoadMoreListener(loadMoreListener)
    return footerView
}

@JvmName("initFooterOf")
fun initFooter(recyclerView: SwipeRecyclerView, loadMoreListener: SwipeRecyclerView.LoadMoreListener) =
    recyclerView.initFooter(loadMoreListener)

/** Page states (loading, empty, error) over this view; tapping empty/error calls [callback]. */
fun View.loadServiceInit(callback: () -> Unit): LoadService<Any> =
    LoadSir.getDefault().register(this) { callback() }

@JvmName("loadServiceInitOf")
fun loadServiceInit(view: View, callback: () -> Unit): LoadService<Any> = view.loadServiceInit(callback)

fun LoadService<*>.showLoading() = showCallback(LoadingCallback::class.java)

@JvmName("showLoadingOf")
fun showLoading(loadService: LoadService<*>) = loadService.showLoading()

/** Empty state with [message], image [imgRes] (0: none) and the block [marginTop] dp from the top. */
fun LoadService<*>.showEmpty(message: String = "暂无数据", imgRes: Int = R.mipmap.ic_no_follow, marginTop: Int = 100) {
    // The transport runs on the empty view before it is shown. imgRes 0 hides the image and skips
    // setImageResource.
    setCallBack(EmptyCallback::class.java) { context, view ->
        view.findViewById<TextView>(R.id.tv_empty).text = message
        view.findViewById<ImageView>(R.id.iv_empty).apply {
            visibility = if (imgRes == 0) View.GONE else View.VISIBLE
            if (imgRes != 0) setImageResource(imgRes)
        }
        // Converts dp to pixels, for example marginTop 100 at density 3.0 gives 300 px of top
        // padding.
        view.setPadding(0, (marginTop * context.resources.displayMetrics.density).toInt(), 0, 0)
    }
    showCallback(EmptyCallback::class.java)
}

@JvmName("showEmptyOf")
fun showEmpty(loadService: LoadService<*>, message: String = "暂无数据", imgRes: Int = R.mipmap.ic_no_follow, marginTop: Int = 100) =
    loadService.showEmpty(message, imgRes, marginTop)

/** Error state; [message] replaces the default text when given. */
fun LoadService<*>.showError(message: String = "") {
    setCallBack(ErrorCallback::class.java) { _, view ->
        view.findViewById<TextView>(R.id.tv_error).text = message.ifEmpty { "加载失败，点击重试" }
    }
    showCallback(ErrorCallback::class.java)
}

/** Shows a whole (unpaged) list. */
fun <T> loadSimpleListData(list: List<T>, adapter: BaseQuickAdapter<T, *>, recyclerView: SwipeRecyclerView) {
    adapter.setList(list)
    // Ends paging with no further page to load, and reports empty when the list has no items.
    recyclerView.loadMoreFinish(list.isEmpty(), false)
}

/** Item animation by the saved list mode: 0 none, 1..5 the adapter's built-in animations. */
fun BaseQuickAdapter<*, *>.setAdapterAnimation(mode: Int) {
    if (mode == 0) {
        animationEnable = false
    } else {
        animationEnable = true
        // Maps mode to the enum's order, for example 3 picks values()[2]. A negative mode, or one
        // above the number of types, throws ArrayIndexOutOfBoundsException.
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.values()[mode - 1])
    }
}

@JvmName("setAdapterAnimationOf")
fun setAdapterAnimation(adapter: BaseQuickAdapter<*, *>, mode: Int) = adapter.setAdapterAnimation(mode)

fun hideSoftKeyboard(activity: Activity?) {
    activity ?: return
    // When no view has focus, the decor view's window token still lets the keyboard be hidden.
    val view = activity.currentFocus ?: activity.window.decorView
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun ImageView.loadCircle(context: Context, url: String?, placeholder: Int = R.mipmap.ic_avatar_default, skipMemoryCache: Boolean = false) {
    // The same placeholder is shown while loading and on failure, including a null url.
    Glide.with(context).load(url)
        .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder).skipMemoryCache(skipMemoryCache))
        .into(this)
}

/** Rounded-corner image (4 dp). */
fun ImageView.loadFillet(context: Context, url: String?, placeholder: Int = R.drawable.img_placeholder_item, skipMemoryCache: Boolean = false) {
    // 4 dp in pixels, for example 11 at density 2.75. CenterCrop runs before rounding, so the
    // corners sit on the cropped image.
    val radius = (4 * context.resources.displayMetrics.density).toInt()
    Glide.with(context).load(url)
        .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(radius)).placeholder(placeholder).error(placeholder).skipMemoryCache(skipMemoryCache))
        .into(this)
}

/** Runs [action] when logged in, else opens the login page. */
fun jumpByLogin(nav: NavController, action: (NavController) -> Unit) {
    // Not logged in means action never runs and the login page opens instead.
    if (CacheUtil.isLogin()) action(nav) else nav.navigate(R.id.action_to_loginFragment)
}
