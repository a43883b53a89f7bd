/*
 * Shows the recommended creative feed as a paged list with pull-to-refresh, load-more, and a
 * LoadSir layer for loading, retry and empty states. Every page request goes through
 * requestProjectViewModel.getRecommendCreative with the cursor pair lastFileID and rowNumber.
 * First-page calls reset both to zero, and the feed observer appends the returned rows and
 * advances the cursor from the list's last item and size. Row taps open the web detail, author
 * zone, share page, topic page or an image preview. Follow and like actions go to view models
 * whose results are written back into the visible rows or shown as a toast.
 */
package com.draletor.app.ui.fragment.create

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initFooter
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.toast
import com.draletor.app.app.weight.recyclerview.DefineLoadMoreView
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.data.model.bean.ImageViewInfo
import com.draletor.app.ui.adapter.FeedStyle1Adapter
import com.draletor.app.ui.fragment.create.model.FollowFeedAttachInfo
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.model.FollowFeedUserInfo
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.CustomToAst
import com.draletor.app.utils.ImagePreviewLoader
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.app.viewmodel.request.RequestProjectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.util.CacheUtil
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.android.synthetic.main.fragment_child_create.*

//推荐列表
class CreateChildRecommendItemFragment : BaseVmFragment<CreateViewModel>() {
    companion object {
        /**
         * Builds the fragment with a "type" argument of 0L, which initView reads back into the
         * type field.
         */
        fun newInstance(): CreateChildRecommendItemFragment {
            val bundle = Bundle()
            bundle.putLong("type", 0)
            val fragment =
                CreateChildRecommendItemFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    // Paging cursor holding the fileID of the last loaded row; it is 0 whenever the first page is
    // requested.
    private var lastFileID = 0L
    // Number of rows loaded so far, sent with lastFileID so the next page continues after them.
    private var rowNumber = 0L


    private lateinit var loadsir: LoadService<Any>
    private val requestCollectViewModel: RequestCollectViewModel by viewModels()

    // Backing list for the adapter; its size and last element set the cursor after each response.
    private val data: ArrayList<FollowFeedEntity> = arrayListOf()
    private val recommendFeedAdapter: FeedStyle1Adapter by lazy { FeedStyle1Adapter(data) }
    private var footView: DefineLoadMoreView? = null
    private var type: Long = 0
    // Row whose share page was opened last; kept until the share event updates its count.
    private var shareFeed: FollowFeedEntity? = null
    private val requestProjectViewModel: RequestProjectViewModel by viewModels()
    private val webViewModel: WebViewViewModel by viewModels()
    // Left empty so no loading dialog appears; the page state comes from loadsir and the refresh
    // layout instead.
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_child_create
    }

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.run {
            type = getLong("type")
        }
        // Wraps the refresh layout with the LoadSir state layer; the callback runs when the retry
        // view is tapped.
        loadsir = swipeRefresh.loadServiceInit {
            // 点击重试时触发的操作
            loadsir.showLoading()
            // Retries with the current cursor values rather than resetting them to zero.
            requestProjectViewModel.getRecommendCreative(true, true, "", lastFileID, rowNumber)
        }


        val mRecyclerView = recyclerView.init(LinearLayoutManager(context), recommendFeedAdapter)
        mRecyclerView.addItemDecoration(SpaceItemDecoration(0, ConvertUtils.dp2px(8f)))
        // Load-more footer: requests the next page with false as the first argument and the
        // current cursor, so the response is appended.
        footView = mRecyclerView.initFooter(SwipeRecyclerView.LoadMoreListener {
            requestProjectViewModel.getRecommendCreative(false, true, "", lastFileID, rowNumber)
        })


        // Pull-to-refresh restarts from the first page by zeroing the cursor before the request.
        swipeRefresh.init() {
            lastFileID = 0
            rowNumber = 0
            requestProjectViewModel.getRecommendCreative(true, true, "", lastFileID, rowNumber)

        }

        // Registers the child views that route taps to the child-click listener below.
        recommendFeedAdapter.run {
            addChildClickViewIds(R.id.iv_m_header)
            addChildClickViewIds(R.id.btn_follow)
            addChildClickViewIds(R.id.layout_share)
            setOnItemChildClickListener { adapter, view, i ->
                when (view.id) {
                    R.id.btn_follow -> {
                        // Logged-out users are sent to login instead of sending a follow request.
                        if (!CacheUtil.isLogin()) {
                            nav().navigate(R.id.action_to_loginFragment)
                        } else {
                            val info: FollowFeedUserInfo? =
                                (adapter.data[i] as FollowFeedEntity).userInfo
                            // Toggles the follow state by sending the opposite value: a row with
                            // isFollow 1 sends 0, any other value sends 1.
                            if (info!!.isFollow == 1) {
                                mViewModel.follow(info.uid.toString(), 0)
                            } else {
                                mViewModel.follow(info.uid.toString(), 1)
                            }
                        }
                    }

                    R.id.iv_m_header -> {
                        val info: FollowFeedUserInfo? =
                            (adapter.data[i] as FollowFeedEntity).userInfo
                        // Only a non-null author with userStatus 0 opens the zone page; a null
                        // author or any other status shows the deregistered-user toast.
                        if (info != null && info.userStatus == 0) {
                            nav().run {
                                navigate(
                                    R.id.action_to_ZoneFragment,
                                    Bundle().apply {
                                        putString("uid", info.uid.toString())
                                    })
                            }
                        } else {
                            CustomToAst.ShowToast(requireContext(), "用户已注销")
                        }
                    }
                    R.id.layout_share -> {
                        shareFeed = adapter.data[i] as FollowFeedEntity
                        var mType: String
                        // Maps the row style to the share page's mType: style 0 gives "0", style 1
                        // gives "2", and any other style gives "1".
                        if (shareFeed!!.style == 0) {
                            mType = "0"
                        } else mType = if (shareFeed!!.style == 1) {
                            "2"
                        } else {
                            "1"
                        }

                        nav().navigate(
                            R.id.action_to_shareFragment, Bundle().apply {
                                putString("mType", mType)
                                putParcelable("info", shareFeed)

                            })


                    }
                }
            }

            // Opens the web page for a row; the page and EXTRA_TYPE depend on style and type.
            setOnItemClickListener { adapter, view, i ->

                val item = recommendFeedAdapter.data[i]
                nav().navigateAction(
                    R.id.action_to_webFragment,
                    Bundle().apply {

                        putParcelable("info", item)
                        var url = ""
                        // Style 1 rows with type 20 open the creativeTrends page, other style 1
                        // rows open creativeArticle, and all other styles open detailArticle. For
                        // example, style 1, type 20 and fileID 42 give the creativeTrends path
                        // ending in 42 with EXTRA_TYPE "2".
                        if (item.style == 1) {
                            url = if (item.type == 20) {
                                "https://h5.feed.example/site/creativeTrends/" + item.fileID
                            } else {
                                "https://h5.feed.example/site/creativeArticle/" + item.fileID
                            }
                            putString("EXTRA_TYPE", "2")
                        } else {
                            url = "https://h5.feed.example/site/detailArticle/" + item.fileID
                            putString("EXTRA_TYPE", "0")
                        }
                        putString("EXTRA_URL", url)


                    }
                )

            }

            // The callback receives a topic id, which is passed on as a string under "topicid".
            setTopicClick { i ->
                nav().navigateAction(R.id.action_to_TopicDetailsFragment, Bundle().apply {
                    putString("topicid", i.toString())
                })
            }

            setImageClick { attach: ArrayList<FollowFeedAttachInfo>, v: View, i: Int ->
                run {
                    // Builds the preview list from each attachment's path, in attachment order, so
                    // index i points at the tapped image.
                    var myList: MutableList<ImageViewInfo> = attach.map {
                        ImageViewInfo(it.path)
                    }.toMutableList()
                    // Sets the preview image loader before each preview is started.
                    ZoomMediaLoader.getInstance().init(ImagePreviewLoader())

                    GPreviewBuilder.from(requireActivity())
                        .setData(myList)
                        .setCurrentIndex(i)
                        .setSingleFling(true)
                        .setDrag(false)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start()
                }
            }
            // The full-text link opens the same web page as tapping the row, using the same style
            // and type mapping.
            setQuanwenClick { info, v, i ->
                val item = recommendFeedAdapter.data[i]
                nav().navigateAction(
                    R.id.action_to_webFragment, Bundle().apply {

                        putParcelable("info", item)
                        var url = ""
                        if (item.style == 1) {
                            url = if (item.type == 20) {
                                "https://h5.feed.example/site/creativeTrends/" + item.fileID
                            } else {
                                "https://h5.feed.example/site/creativeArticle/" + item.fileID
                            }
                            putString("EXTRA_TYPE", "2")
                        } else {
                            url = "https://h5.feed.example/site/detailArticle/" + item.fileID
                            putString("EXTRA_TYPE", "0")
                        }
                        putString("EXTRA_URL", url)


                    }
                )

            }

            // Passes 4 to checkLike when the row is already praised and 5 otherwise; the
            // clickStatus observer shows the success toast.
            setPraiseaClick { info, v, i ->
                if (info.isPraise) {
                    webViewModel.checkLike("2", info.fileID.toString(), 4)
                } else {
                    webViewModel.checkLike("2", info.fileID.toString(), 5)
                }

            }
        }

    }

    // Stays true until the first lazy load, so user-info changes before then do not start a
    // duplicate load.
    private var isfirstload: Boolean = true

    // First-page load: shows the loading layout, zeroes the cursor and requests the recommended
    // feed.
    override fun lazyLoadData() {
        isfirstload = false
        loadsir.showLoading()
        lastFileID = 0
        rowNumber = 0
        requestProjectViewModel.getRecommendCreative(true, true, "", lastFileID, rowNumber)
    }

    override fun createObserver() {
        // Reloads the feed when user info changes, but only after the first lazy load has
        // happened.
        appViewModel.userInfo.observeInFragment(this, {
            if (!isfirstload) {
                lazyLoadData()
            }
        })

        webViewModel.clickStatus.observe(this, Observer {
            if (it) {
                toast("提交成功")
            }
        })
        // Writes the new follow state into every row with the same uid, so all posts by that
        // author update together.
        mViewModel.followResultData.observe(viewLifecycleOwner) { info ->
            if (info != null) {
                recommendFeedAdapter.data.forEach {
                    val rowInfo = it.userInfo
                    if (rowInfo != null && rowInfo.uid == info.uid) {
                        rowInfo.isFollow = info.isFollow
                    }
                }

                recommendFeedAdapter.notifyDataSetChanged()
            }
        }

        requestProjectViewModel.myFollowFeedDataState.observe(viewLifecycleOwner) {
            // A refresh response replaces the list, so old rows are cleared before the new ones
            // are appended.
            if (it.isRefresh){
                recommendFeedAdapter.data.clear()
            }
            if (it != null) {
                if (it.listData.size > 0) {
                    data.addAll(it.listData)
                    // Advances the cursor from the accumulated list. For example, 10 rows whose
                    // last fileID is 573 give lastFileID 573 and rowNumber 10. An empty page
                    // leaves the cursor unchanged.
                    lastFileID = if (data.size > 0) data[data.size - 1].fileID else 0
                    rowNumber = data.size.toLong()
                }
            }
            // Any response except an empty first page shows the content and ends both refresh and
            // load-more; the load-more end depends on hasMore.
            if (it != null && !it.isFirstEmpty) {
                loadsir.showSuccess()
                //刷新结束
                swipeRefresh.finishRefresh()
                //没有更多数据了
                if (!it.hasMore) {
                    swipeRefresh.finishLoadMoreWithNoMoreData()
                } else {
                    swipeRefresh.finishLoadMore()
                }
                // Updates the footer with the empty and has-more flags so it shows the right end
                // state.
                recyclerView.loadMoreFinish(it.isEmpty, it.hasMore)
                //刷新数据
                recyclerView?.adapter!!.notifyDataSetChanged()
                //关闭弹窗
                dismissLoading()

            } else {
                //显示空布局
                loadsir.showEmpty()
            }
        }

        //分享完成后更新分享次数
        eventViewModel.shareEvent.observeInFragment(this, {
            // Finds the row's position before changing it, so only that row is redrawn with the
            // new share count.
            if (shareFeed != null) {
                val position = recommendFeedAdapter.getItemPosition(shareFeed)
                shareFeed!!.countShare = shareFeed!!.countShare + 1
                recommendFeedAdapter.notifyItemChanged(position)
                // Cleared so a later share event does not add to the same row again.
                shareFeed = null
            }
        })
        // External refresh request: resets the cursor and reloads the first page without showing
        // the loading layout.
        eventViewModel.createRefreshEvent.observeInFragment(this, {
            lastFileID = 0
            rowNumber = 0
            requestProjectViewModel.getRecommendCreative(true, true, "", lastFileID, rowNumber)

        })

        // Scrolls the list back to the top when the home screen requests it.
        eventViewModel.homeToTopEvent.observeInFragment(this, {
            resetToTop()

        })
    }

    // Scrolls to position 0 with offset 0; does nothing when the fragment has no view.
    fun resetToTop() {
        val recyclerView: SwipeRecyclerView? =
            view?.findViewById<SwipeRecyclerView>(R.id.recyclerView)
        if (recyclerView != null) {
            (recyclerView.getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(
                0,
                0
            )
        }
    }
}
