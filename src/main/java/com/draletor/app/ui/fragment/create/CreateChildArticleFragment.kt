/*
 * Shows a paged feed of FollowFeedEntity items for one column kind, fetched through
 * RequestProjectViewModel.getCreativeFixdList with a cursor made of lastFileID, rowNumber and
 * auditRowNumber. initView reads the column type, wires the retry, load-more and pull-to-refresh
 * triggers to that same request, and attaches click handlers that open profile, login, web detail,
 * share, topic or image preview screens, or send follow and like requests. createObserver fills
 * the shared data list from each result, recomputes the cursor, and reacts to follow, like, share
 * and refresh events by patching items or reloading. The type must be read in initView before any
 * request is sent.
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
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.toast
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.channel.bean.Channel
import com.draletor.app.data.model.bean.ImageViewInfo
import com.draletor.app.ui.adapter.FeedStyle1Adapter
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.CustomToAst
import com.draletor.app.utils.ImagePreviewLoader
import com.draletor.app.viewmodel.request.RequestProjectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.util.CacheUtil
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class CreateChildArticleFragment :
    BaseVmFragment<CreateViewModel>() {
    /**
     * Column kind (0, 1 or 2) set from the arguments in initView; it is the third argument of
     * every list request.
     */
    private var type: Long = 0

    companion object {
        fun newInstance(channel: Channel): CreateChildArticleFragment {
            val args = Bundle().apply {
                // One column name maps to 2, the other to 1, and any other name to 0, so a channel
                // with an unrecognised name still gets a fragment with type 0.
                putLong("type", if ("动态" == channel.columnName) 2 else if ("文章" == channel.columnName) 1 else 0)
            }
            val fragment = CreateChildArticleFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in initView; the retry callback below refers to it, which works because that
     * callback only runs after the assignment.
     */
    private lateinit var loadsir: LoadService<Any>
    /**
     * The same list the adapter wraps, so the observer's clear and addAll are what the adapter
     * shows after notifyDataSetChanged.
     */
    private val data = ArrayList<FollowFeedEntity>()
    private val articleFeedAdapter: FeedStyle1Adapter by lazy { FeedStyle1Adapter(data) }
    override fun layoutId(): Int = R.layout.fragment_child_create

    private val requestProjectViewModel: RequestProjectViewModel by viewModels()
    private val webViewModel: WebViewViewModel by viewModels()
    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            type = it.getLong("type")
        }
        loadsir = requireView().findViewById<View>(R.id.swipeRefresh).loadServiceInit {
            loadsir.showLoading()
            // Retry keeps the current cursor values instead of zeroing them.
            requestProjectViewModel.getCreativeFixdList(true, true, type, "", "", lastFileID, rowNumber, auditRowNumber)
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).init(
            LinearLayoutManager(context),
            articleFeedAdapter
        ).addItemDecoration(
            SpaceItemDecoration(
                0,
                ConvertUtils.dp2px(8f)
            )
        )
        // Load-more passes false as the first argument and the current cursor, so the next page
        // continues after the last loaded item.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).initLoadMore {
            requestProjectViewModel.getCreativeFixdList(false, true, type, "", "", lastFileID, rowNumber, auditRowNumber)
        }
        // Pull-to-refresh zeroes the cursor before requesting, so the list restarts from the top.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).init {
            lastFileID = 0
            rowNumber = 0
            auditRowNumber = 0
            requestProjectViewModel.getCreativeFixdList(true, true, type, "", "", lastFileID, rowNumber, auditRowNumber)
        }
        /**
         * 点击 跳转个人空间
         */
        articleFeedAdapter.addChildClickViewIds(R.id.iv_m_header)
        // Child views only report clicks to the listener below after their ids are registered
        // here.
        articleFeedAdapter.addChildClickViewIds(R.id.btn_follow)
        articleFeedAdapter.addChildClickViewIds(R.id.layout_share)
        articleFeedAdapter.addChildClickViewIds(R.id.layout_forward)

        articleFeedAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_m_header -> {
                    val feed = adapter.data[position] as FollowFeedEntity
                    val userInfo = feed.userInfo
                    // Only userStatus 0 opens the profile; a null userInfo or any other status
                    // shows a toast instead.
                    if (userInfo?.userStatus == 0) {
                        nav().navigate(R.id.action_to_ZoneFragment, Bundle().apply {
                            putString("uid", userInfo.uid.toString())
                        })
                    } else {
                        CustomToAst.ShowToast(requireContext(), "用户已注销")
                    }
                }

                R.id.btn_follow -> {
                    // Logged-out users are sent to login and no follow request is made.
                    if (!CacheUtil.isLogin()) {
                        nav().navigate(R.id.action_to_loginFragment)
                        return@setOnItemChildClickListener
                    }
                    val feed = adapter.data[position] as FollowFeedEntity
                    val userInfo = feed.userInfo
                    // Toggles the follow state: isFollow 1 sends 0, anything else sends 1, and a
                    // null userInfo sends nothing. The outcome arrives through followResultData in
                    // createObserver.
                    if (userInfo?.isFollow == 1) {
                        mViewModel.follow(userInfo.uid.toString(), 0)
                    } else if (userInfo != null)
                        mViewModel.follow(userInfo.uid.toString(), 1)

                }

                // Opens the reposted item; when reweetInfo is null the bundle stays empty and the
                // web screen is still opened without a URL.
                R.id.layout_forward -> {
                    var url = ""
                    val temp = articleFeedAdapter.data[position]
                    val bundle = Bundle()
                    if (temp.reweetInfo != null) {
                        bundle.putParcelable("info", temp.reweetInfo)
                        // Style 1 picks the trends path for type 20 and the article path for other
                        // types, each with the preview query when status is 0, and EXTRA_TYPE "2";
                        // any other style uses the detail path and EXTRA_TYPE "0". For example
                        // style 1, type 20, status 0 yields the trends address with the preview
                        // query.
                        if (temp.reweetInfo?.style == 1) { //文章
                            if (temp.reweetInfo?.type == 20) { //动态
                                if (temp.reweetInfo?.status == 0) {
                                    url = "https://h5.feedsite.example/site/creativeTrends/${temp.reweetInfo?.fileID}?isPrev=1"

                                } else
                                    url = "https://h5.feedsite.example/site/creativeTrends/${temp.reweetInfo?.fileID}"
                            } else {
                                if (temp.reweetInfo?.status == 0) {
                                    url = "https://h5.feedsite.example/site/creativeArticle/${temp.reweetInfo?.fileID}?isPrev=1"

                                } else
                                    url = "https://h5.feedsite.example/site/creativeArticle/${temp.reweetInfo?.fileID}"

                            }
                            bundle.putString("EXTRA_TYPE", "2")
                        } else {
                            url = "https://h5.feedsite.example/site/detailArticle/${temp.reweetInfo?.fileID}"
                            bundle.putString("EXTRA_TYPE", "0")
                        }
                        bundle.putString("EXTRA_URL", url)
                    }
                    nav().navigateAction(R.id.action_to_webFragment, bundle)
                }

                R.id.layout_share -> {
                    // Kept in a field so the shareEvent observer can bump this item's share count
                    // once sharing completes.
                    shareFeed = adapter.data[position] as FollowFeedEntity
                    // This local type shadows the field. Style 0 gives "0", style 1 keeps "2", and
                    // any other style gives "1".
                    var type = "2"
                    if (shareFeed?.style == 0) {
                        type = "0"
                    } else if (shareFeed?.style != 1) {
                        type = "1"
                    }
                    nav().navigate(R.id.action_to_shareFragment, Bundle().apply {
                        putString("mType", type)
                        putParcelable("info", shareFeed)
                    })
                }
            }
        }

        /**
         * 详情
         */
        articleFeedAdapter.setOnItemClickListener { adapter, view, position ->
            var url = ""
            // Same address selection as the forward handler but applied to the clicked item
            // itself, and the item is always put under "info".
            val temp = articleFeedAdapter.data[position]
            val bundle = Bundle()
            bundle.putParcelable("info", articleFeedAdapter.data[position])
            if (temp.style == 1) { //文章
                if (temp.type == 20) { //动态
                    if (temp.status == 0) {
                        url = "https://h5.feedsite.example/site/creativeTrends/${temp.fileID}?isPrev=1"

                    } else
                        url = "https://h5.feedsite.example/site/creativeTrends/${temp.fileID}"
                } else {
                    if (temp.status == 0) {
                        url = "https://h5.feedsite.example/site/creativeArticle/${temp.fileID}?isPrev=1"

                    } else
                        url = "https://h5.feedsite.example/site/creativeArticle/${temp.fileID}"

                }
                bundle.putString("EXTRA_TYPE", "2")
            } else {
                url = "https://h5.feedsite.example/site/detailArticle/${temp.fileID}"
                bundle.putString("EXTRA_TYPE", "0")
            }
            bundle.putString("EXTRA_URL", url)
            nav().navigateAction(R.id.action_to_webFragment, bundle)
        }

        articleFeedAdapter.setTopicClick {
            val bundle = Bundle()
            bundle.putString("topicid", "$it")
            nav().navigateAction(R.id.action_to_TopicDetailsFragment, bundle)
        }

        articleFeedAdapter.setImageClick { attach, v, i ->
            val mImageInfo: MutableList<ImageViewInfo> = ArrayList()
            for (url in attach) {
                mImageInfo.add(ImageViewInfo(url.path))
            }
            // The preview loader is set up again before every preview.
            ZoomMediaLoader.getInstance().init(ImagePreviewLoader())
            GPreviewBuilder.from(requireActivity())
                .setData(mImageInfo)
                .setCurrentIndex(i)
                .setSingleFling(true)
                .setDrag(false)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .start()

        }

        // Same address selection as the item click, keyed by the index the adapter passes in.
        articleFeedAdapter.setQuanwenClick { item, v, i ->
            var url = ""
            val temp = articleFeedAdapter.data[i]
            val bundle = Bundle()
            bundle.putParcelable("info", articleFeedAdapter.data[i])
            if (temp.style == 1) { //文章
                if (temp.type == 20) { //动态
                    if (temp.status == 0) {
                        url = "https://h5.feedsite.example/site/creativeTrends/${temp.fileID}?isPrev=1"

                    } else
                        url = "https://h5.feedsite.example/site/creativeTrends/${temp.fileID}"
                } else {
                    // Builds the article address by appending the preview query only when status
                    // is 0.
                    url = "https://h5.feedsite.example/site/creativeArticle/${temp.fileID}" + if (temp.status == 0) "?isPrev=1" else ""
                }
                bundle.putString("EXTRA_TYPE", "2")
            } else {
                url = "https://h5.feedsite.example/site/detailArticle/${temp.fileID}"
                bundle.putString("EXTRA_TYPE", "0")
            }
            bundle.putString("EXTRA_URL", url)
            nav().navigateAction(R.id.action_to_webFragment, bundle)
        }
        articleFeedAdapter.setPraiseaClick { item, v, i ->
            if (item.isPraise) {
                // A praised item sends 4 and an unpraised one sends 5; success is reported through
                // clickStatus.
                webViewModel.checkLike("2", item.fileID.toString(), 4)
            } else {
                webViewModel.checkLike("2", item.fileID.toString(), 5)
            }
        }
    }

    /**
     * Paging cursor sent with every request; zeroed before a fresh load and recomputed from data
     * after each non-empty result.
     */
    private var lastFileID: Long = 0
    private var rowNumber: Long = 0
    private var auditRowNumber: Long = 0

    override fun lazyLoadData() {
        // Clearing the flag lets later userInfo changes trigger a reload.
        isfirstload = false
        loadsir.showLoading()
        lastFileID = 0
        rowNumber = 0
        auditRowNumber = 0
        requestProjectViewModel.getCreativeFixdList(true, true, type, "", "", lastFileID, rowNumber, auditRowNumber)
    }

    private var isfirstload = true
    override fun createObserver() {
        // Ignores userInfo emissions that arrive before the first lazy load, so the list is not
        // requested twice on startup.
        appViewModel.userInfo.observeInFragment(this, Observer {
            if (!isfirstload) {
                lazyLoadData()
            }
        })
        mViewModel.followResultData.observe(viewLifecycleOwner, Observer { info ->
            if (info != null) {
                // map is used only for its side effect: every loaded item by the same author gets
                // the new follow state, not just the tapped one.
                articleFeedAdapter.data.map {
                    if (it.userInfo?.uid == info.uid) {
                        it.userInfo?.isFollow = info.isFollow
                    }
                }
                articleFeedAdapter.notifyDataSetChanged()
            }
        })
        webViewModel.clickStatus.observe(this, Observer {
            if (it) {
                toast("提交成功")
            }
        })

        requestProjectViewModel.creativeFixdListDataState.observe(viewLifecycleOwner, Observer {
            // An empty or null result leaves data and the cursor unchanged.
            if (it != null && it.listData.size > 0) {
                if (it.isRefresh) {
                    data.clear()
                }
                this.data.addAll(it.listData)
                // The cursor is derived from the whole list: the last item's fileID, the total
                // count, and how many items have status 0. For example three items with statuses
                // 1, 0, 0 and a last fileID of 57 give lastFileID 57, rowNumber 3, auditRowNumber
                // 2.
                lastFileID = if (data.size <= 0) {
                    0
                } else {
                    data[data.size - 1].fileID
                }
                rowNumber = data.size.toLong()
                auditRowNumber = 0
                for (bean in data) {
                    if (bean.status == 0) {
                        auditRowNumber += 1
                    }
                }
            }

            // A non-first-empty result shows the list and ends both refresh and load-more; a null
            // or first-empty result shows the empty state and ends only the refresh.
            if (it != null && !it.isFirstEmpty) {
                loadsir.showSuccess()
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishLoadMore()
                view?.findViewById<SwipeRecyclerView>(R.id.recyclerView)?.adapter!!.notifyDataSetChanged()
                dismissLoading()
                return@Observer
            }
            loadsir.showEmpty()
            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
        })

        eventViewModel.shareEvent.observeInFragment(this, Observer {
            shareFeed ?: return@Observer
            // Looks up the stored item's position, increments its count on that same object, then
            // clears the field so later share events are ignored.
            val index = articleFeedAdapter.getItemPosition(shareFeed)
            shareFeed!!.countShare++
            articleFeedAdapter.notifyItemChanged(index)
            shareFeed = null
        })

        // External refresh resets the cursor and reloads without showing the loading state.
        eventViewModel.createRefreshEvent.observeInFragment(this, Observer {
            lastFileID = 0
            rowNumber = 0
            auditRowNumber = 0
            requestProjectViewModel.getCreativeFixdList(true, true, type, "", "", lastFileID, rowNumber, auditRowNumber)
        })
        eventViewModel.homeToTopEvent.observeInFragment(this, Observer {
            resetToTop()
        })
    }

    private var shareFeed: FollowFeedEntity? = null

    /**
     * Jumps to the first item with no offset when the view exists; does nothing otherwise.
     */
    fun resetToTop() {
        view?.findViewById<SwipeRecyclerView>(R.id.recyclerView)?.let {
            (it.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Left empty, so the dismissLoading call in the list observer does nothing.
     */
    override fun dismissLoading() {}

    /**
     * Left empty, so no loading dialog is shown for this fragment.
     */
    override fun showLoading(message: String) {}
}
