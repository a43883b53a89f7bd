/*
 * Shows one channel's article feed under a collapsing header and lets the user page through it,
 * refresh it and open articles. initView reads the Channel from the arguments, styles the header
 * and top bar by channel type, and wires the refresh layout so that pull-to-refresh, retry and
 * load-more all request data through getData. createObserver receives each page from the view
 * model and writes it into the shared data list that the adapter renders. It also advances the
 * lastFileID/rowNumber cursor that getData sends with the next request. loadsir is lateinit and
 * set in initView, so an observer result handled before initView would throw.
 */
package com.draletor.app.ui.fragment.home

import android.animation.ValueAnimator
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.home.item.NormalItem
import com.draletor.app.utils.DateUtility
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.state.ArticleViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.util.toJson
import com.draletor.mvvm.util.CacheUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * NormalItem(this) is given this fragment as its listener, so taps on feed rows reach onItemClick.
 */
class ToutiaoFragment : BaseVmFragment<ArticleViewModel>(), NormalItem.ViewItemClickListener {

    var recyclerView: SwipeRecyclerView? = null

    /**
     * Wraps srl_toutiao to switch between the loading, empty and content states; assigned once in
     * initView.
     */
    private lateinit var loadsir: LoadService<Any>

    /**
     * The MultiTypeAdapter is built over this same list object, so the observer changes it in
     * place and then calls notifyDataSetChanged instead of giving the adapter a new list.
     */
    private val data: MutableList<FollowFeedEntity> = ArrayList()

    override fun layoutId() = R.layout.fragment_toutiao


    override fun initView(savedInstanceState: Bundle?) {
        // channel is nullable, but the lines below use channel!!, so opening this screen without a
        // "channel" argument throws NullPointerException.
        channel = arguments?.getSerializable(CHANNEL) as Channel?
        requireView().findViewById<QMUICollapsingTopBarLayout>(R.id.collapsing_topbar_layout)
            .findViewById<TextView>(R.id.tv_title).text = channel!!.columnName
        requireView().findViewById<QMUICollapsingTopBarLayout>(R.id.collapsing_topbar_layout)
            .findViewById<TextView>(R.id.tv_intro).text = channel!!.description
        // Inflated with a null parent, so it has no layout params of its own; lp gives it
        // wrap_content width and match_parent height before it joins the top bar.
        val titleBarLeft: View =
            LayoutInflater.from(activity).inflate(R.layout.title_bar_left, null);
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        titleBarLeft.layoutParams = lp;
        requireView().findViewById<QMUITopBar>(R.id.topbar)
            .addLeftView(titleBarLeft, R.id.right)
        // Hidden here; the offset listener below makes it visible on the first offset change.
        requireView().findViewById<QMUITopBar>(R.id.topbar).setVisibility(View.INVISIBLE)
        requireView().findViewById<QMUICollapsingTopBarLayout>(R.id.collapsing_topbar_layout)
            .setCollapsedTitleTextColor(resources.getColor(R.color.white))
        // Type 1 gets the date label, title block and a search button; type 4 hides the title
        // block and the label; any other type keeps the layout's defaults.
        if (channel!!.type != null && channel!!.type == 1) {
            requireView().findViewById<ImageView>(R.id.iv_top).setBackgroundResource(R.mipmap.bg_toutiao)
            requireView().findViewById<LinearLayout>(R.id.layout_title).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_bar_left).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_bar_left)
                .setText(DateUtility().StringData())
            requireView().findViewById<QMUITopBar>(R.id.topbar)
                .addRightImageButton(R.mipmap.icon_search, R.id.right)
                .setOnClickListener(View.OnClickListener {
                    nav().navigateAction(R.id.action_toutiaofragment_to_searchFragment)
                })
        } else if (channel!!.type == 4) {
            requireView().findViewById<ImageView>(R.id.iv_top)
                .setBackgroundResource(R.mipmap.bg_kcxx)
            requireView().findViewById<LinearLayout>(R.id.layout_title).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tv_bar_left).setVisibility(View.GONE)
        }
        // Only logs the scrim animation value; nothing on screen changes here.
        requireView().findViewById<QMUICollapsingTopBarLayout>(R.id.collapsing_topbar_layout)
            .setScrimUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    Log.i(
                        "TouTiaoFragment",
                        "scrim: " + animator.animatedValue
                    )
                }
            })
        requireView().findViewById<QMUICollapsingTopBarLayout>(R.id.collapsing_topbar_layout)
            .addOnOffsetUpdateListener(object : QMUICollapsingTopBarLayout.OnOffsetUpdateListener {
                override fun onOffsetChanged(
                    layout: QMUICollapsingTopBarLayout,
                    offset: Int,
                    expandFraction: Float
                ) {
                    Log.i(
                        "TouTiaoFragment",
                        "offset = $offset; expandFraction = $expandFraction"
                    )
                    // Because the fraction is capped at 1, the alpha stays between 0 and 1:
                    // expandFraction 0.25 gives 0.75, and 1.0 or more gives 0.
                    val titleAlpha = 1 - Math.min(expandFraction, 1.0f)
                    Log.i("TouTiaoFragment", "ddd" + titleAlpha)
                    requireView().findViewById<LinearLayout>(R.id.layout_title).alpha = titleAlpha
                    // The cast assumes the top bar's parent is the QMUICollapsingTopBarLayout; any
                    // other parent would throw ClassCastException.
                    val layoutParams = requireView().findViewById<QMUITopBar>(R.id.topbar)
                        .getLayoutParams() as QMUICollapsingTopBarLayout.LayoutParams
                    // On the first offset change it drops the system-window fitting, pushes the
                    // top bar below the status bar by its height, and reveals the bar that was
                    // hidden during setup.
                    if (requireView().findViewById<QMUITopBar>(R.id.topbar).visibility != View.VISIBLE) {
                    requireView().findViewById<QMUITopBar>(R.id.topbar).setFitsSystemWindows(false)
                    layoutParams.topMargin = QMUIStatusBarHelper.getStatusbarHeight(activity)
                    requireView().findViewById<QMUITopBar>(R.id.topbar).setVisibility(View.VISIBLE)
                    requireView().findViewById<QMUITopBar>(R.id.topbar)
                        .setLayoutParams(layoutParams)
                    }
                    // Only an expandFraction of 1 or more makes titleAlpha exactly 0, which shows
                    // the channel name as the collapsing title and, for type 4, the background
                    // without text. Any smaller fraction clears the title. Type 1 sets the same
                    // background in both branches.
                    if (titleAlpha == 0f) {
                        requireView().findViewById<QMUICollapsingTopBarLayout>(R.id.collapsing_topbar_layout)
                            .setTitle(channel!!.columnName)
                        if (channel!!.type != null && channel!!.type == 1) {
                            requireView().findViewById<ImageView>(R.id.iv_top)
                                .setBackgroundResource(R.mipmap.bg_toutiao)
                        } else if (channel!!.type == 4) {
                            requireView().findViewById<ImageView>(R.id.iv_top)
                                .setBackgroundResource(R.mipmap.bg_kcxx_notext)
                        }
                    } else {
                        requireView().findViewById<QMUICollapsingTopBarLayout>(R.id.collapsing_topbar_layout)
                            .setTitle("")
                        if (channel!!.type != null && channel!!.type == 1) {
                            requireView().findViewById<ImageView>(R.id.iv_top)
                                .setBackgroundResource(R.mipmap.bg_toutiao)
                        } else if (channel!!.type == 4) {
                            requireView().findViewById<ImageView>(R.id.iv_top)
                                .setBackgroundResource(R.mipmap.bg_kcxx)
                        }
                    }
                }
            })
        recyclerView = requireView().findViewById(R.id.rv_toutiao)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        val adapter = MultiTypeAdapter(data)
        adapter.register(FollowFeedEntity::class.java, NormalItem(this))
        recyclerView?.adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_toutiao).setEnableLoadMore(true)
        // Load-more passes false and keeps the current cursor, so the request asks for the page
        // after the last loaded item.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_toutiao).initLoadMore {
            getData(false)
        }
        // Retry shows the loading view, then restarts from the first page through lazyLoadData.
        loadsir =
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_toutiao).loadServiceInit {
                //点击重试时触发的操作
                showLoading(loadsir)
                lazyLoadData()
            }
        // The cursor is reset here and again in lazyLoadData. Either reset alone would make the
        // request start from the first page.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_toutiao).init {
            //触发刷新时的操作
            lastFileID = 0
            rowNumber = 0
            lazyLoadData()
        }
        (requireActivity() as MainActivity).updateStatusBar(false)
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
        }
    }

    private var channel: Channel? = null

    /**
     * fileID of the last item in data, sent so the next request continues after it; 0 means start
     * from the beginning.
     */
    private var lastFileID: Long = 0L

    /**
     * Number of items loaded so far. A 10-item first page sets it to 10, and a second 10-item page
     * sets it to 20.
     */
    private var rowNumber: Long = 0L
    /**
     * 拿数据
     * @param isRefresh
     */
    private fun getData(isRefresh: Boolean=true) {
        // isRefresh defaults to true, so only the load-more callback asks for an appended page.
        mViewModel.getArticleList(isRefresh, true, channel!!.cid.toString(), lastFileID, rowNumber, "")
    }

    /**
     * 懒加载
     */
    override fun lazyLoadData() {
        // Both cursor fields go back to 0 before the request, so any call here fetches the first
        // page as a refresh.
        lastFileID = 0; rowNumber = 0
        getData()
    }


    /**
     * 创建liveData数据观察者
     */
    override fun createObserver() {
        mViewModel.articleViewModel.value = null // a view built again (back from an article) starts without the old view's result
        mViewModel.articleViewModel.observe(viewLifecycleOwner) { data ->
            if (data == null) return@observe // the reset above, not an answer: the page keeps its loading view
            // A page with no items leaves both the list and the cursor unchanged.
            if (data!=null && data.listData.size>0) {
                // A refresh replaces the list; a load-more page is appended after the items
                // already shown.
                if (data.isRefresh) {
                    this@ToutiaoFragment.data.clear()
                }
                this@ToutiaoFragment.data.addAll(data.listData)
                lastFileID = if (this@ToutiaoFragment.data.size <= 0) {
                    0L
                } else {
                    this@ToutiaoFragment.data[this@ToutiaoFragment.data.size - 1].fileID.toLong()
                }
                // For example, 10 items followed by a 10-item page give rowNumber 20, and
                // lastFileID becomes the fileID of the 20th item.
                rowNumber = this@ToutiaoFragment.data.size.toLong()
            }
            // An empty first page shows the empty state and ends the refresh. Otherwise the refresh
            // ends and the footer is marked finished, or as having no more data when hasMore is false.
            if (data !=null && !data.isFirstEmpty) {
                loadsir.showSuccess();
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_toutiao).finishRefresh()
                if (!data.hasMore) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_toutiao)
                        .finishLoadMoreWithNoMoreData(); //完成加载随后并全部加载完毕
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_toutiao).finishLoadMore();
                }
                // The whole list is rebound because a refresh may have cleared and refilled it.
                recyclerView!!.adapter!!.notifyDataSetChanged()
                dismissLoading();
            } else {
                showEmpty(loadsir);
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_toutiao).finishRefresh()
            }
        }
    }

    /**
     * The message is not passed on; showLoadingExt is called without it.
     */
    override fun showLoading(message: String) { showLoadingExt() }

    override fun dismissLoading() { dismissLoadingExt() }


    /**
     * 重置到顶部
     */
    fun resetToTop() {
        // Puts item 0 at the very top. It does nothing while recyclerView is still null, before
        // initView.
        recyclerView?.let {
            (it.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        }
    }



    /**
     * Items of type 3 open the common web view with a link-detail URL, and all other types open
     * the web fragment with an article-detail URL. Both pass the item as "info", then record the
     * fileID in the read history.
     */
    override fun onItemClick(type: Int, item: FollowFeedEntity) {
        if (item.type == 3) {
            nav().navigateAction(R.id.action_to_webviewcommonFragment, Bundle().apply {
                putParcelable("info", item)
                putString(
                    "EXTRA_URL",
                    "https://h5.portal.example/site/linkDetail/" + item.fileID
                )
            })
        } else {
            nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                putParcelable("info", item)
                putString(
                    "EXTRA_URL",
                    "https://h5.portal.example/site/detailArticle/" + item.fileID
                )
            })
        }
        savareadhistory(item.fileID.toString())
    }
    /**
     * Passes false to updateStatusBar, as initView does, while onDestroy passes true.
     */
    override fun onPause() {
        super.onPause()
        (requireActivity() as MainActivity).updateStatusBar(false)
    }
    override fun onDestroy() {
        super.onDestroy()
        (requireActivity() as MainActivity).updateStatusBar(true)
    }
    companion object {
        /**
         * Argument key that initView reads the Channel from.
         */
        private const val CHANNEL = "channel"
    }
    /**
     * 保存阅读记录
     */
    fun savareadhistory(fileid:String){
        if(StringUtils.isEmpty(fileid)){
            return
        }
        var  readhistorylist = CacheUtil.getReadHistoryData()
        readhistorylist.add(fileid.toString())
        CacheUtil.setReadHistoryData(readhistorylist.toJson())

    }
}
