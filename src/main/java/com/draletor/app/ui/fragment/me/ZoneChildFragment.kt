/*
 * Shows one user's paged feed in one of three tab kinds and routes taps on its items to other
 * screens. newInstance stores the uid and a type code in the arguments. lazyLoadData reads them
 * back, and getData calls getUserCreative or getUserOffical on ArticleViewModel with lastFileID
 * and rowNumber as the paging cursor. The observers in createObserver append each page to the
 * shared data list shown by FeedStyle2Adapter, move the cursor and drive the LoadSir and
 * SmartRefreshLayout states. A ZoneRefreshEvent from EventBus, received only between onStart and
 * onStop, resets the cursor and reloads.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showError
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.toast
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.data.model.bean.ImageViewInfo
import com.draletor.app.ui.adapter.FeedStyle2Adapter
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.me.event.ZoneRefreshEvent
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.CustomToAst
import com.draletor.app.utils.ImagePreviewLoader
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.state.ArticleViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.nav
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// uid，文案、动态、文章
class ZoneChildFragment :
    BaseVmFragment<ArticleViewModel>() {

    companion object {
        private const val UID = "uid"
        private const val TYPE = "type"
        fun newInstance(name: String, uid: String): ZoneChildFragment {
            // Tab name to request code: "文章" gives "1", "动态" gives "2", "文案" gives an empty
            // string, and any other name gives null; getData later reads this code back as type.
            var type: String? =
                when (name) {
                    "文章" ->"1"
                    "动态" ->"2"
                    "文案" ->""
                    else ->null
                }
            val fragment = ZoneChildFragment()
            val bundle = Bundle()
            bundle.putString(UID, uid)
            bundle.putString(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in initView from the inflated layout; null until then.
     */
    var recyclerView: RecyclerView? = null

    /**
     * Assigned in initView, so initView must run before any observer fires, since the observers
     * show error, empty and success pages through it.
     */
    private lateinit var loadsir: LoadService<Any>

    /**
     * Paging cursor: the fileID of the last loaded item, with 0 meaning start from the top. It is
     * sent with each request.
     */
    private var lastFileID: Long = 0

    /**
     * Count of items loaded so far; after two pages of 10 it is 20. It is sent alongside
     * lastFileID.
     */
    private var rowNumber: Long = 0

    /**
     * Code for the adapter, set in getData: type "1" becomes "0", any other non-empty type becomes
     * "2", and the 文案 branch sets "1". The item-click URL choice switches on this value.
     */
    private var feedtype: String? = null

    /**
     * The item whose share button was tapped, kept until shareEvent fires and then cleared.
     */
    private var shareFeed: FollowFeedEntity? = null

    /**
     * Handed to the adapter at construction; observers clear through myzoneFeedAdapter.data but
     * append through this list.
     */
    private val data = arrayListOf<FollowFeedEntity>()

    private val myzoneFeedAdapter: FeedStyle2Adapter by lazy { FeedStyle2Adapter(data) }

    /**
     * Fragment-scoped model used only for like requests and the clickStatus toast.
     */
    private val webViewModel: WebViewViewModel by viewModels()

    /**
     * Both are filled in lazyLoadData; getData force-unwraps uid, so lazyLoadData must run before
     * any load or retry.
     */
    private var uid: String? = null
    private var type: String? = null
    override fun layoutId(): Int = R.layout.fragment_recycler_view


    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = view?.findViewById(R.id.recycler_view)
        // The retry action resets both cursor fields before reloading, so a retry always fetches
        // the first page again.
        loadsir = loadServiceInit(requireView().findViewById<View>(R.id.srl_my_collect)) {
            //点击重试时触发的操作
            loadsir.showLoading()
            lastFileID = 0
            rowNumber = 0
            lazyLoadData()
        }

        // Vertical list with 8dp of spacing from SpaceItemDecoration.
        recyclerView!!.init(LinearLayoutManager(context), myzoneFeedAdapter)
            .addItemDecoration(SpaceItemDecoration(0, ConvertUtils.dp2px(8f)))
        //初始化 SmartRefreshLayout
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).initLoadMore {
            // Load more keeps the current cursor, so the request continues after the last loaded
            // item.
            getData(false)
        }
        myzoneFeedAdapter.apply {
            // Child views must be registered here for setOnItemChildClickListener to receive their
            // clicks.
            addChildClickViewIds(R.id.iv_m_header)
            addChildClickViewIds(R.id.layout_share)
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.iv_m_header -> {
                        val info = adapter.data[position] as FollowFeedEntity
                        val userinfo = info.userInfo
                        // Opens the author's zone only when userInfo exists and userStatus is 0; a
                        // null userInfo also leads to the toast.
                        if (userinfo != null && userinfo.userStatus==0) {
                            nav().navigate(
                                R.id.action_to_ZoneFragment,
                                Bundle().apply { putString("uid", userinfo.uid.toString()) })
                        } else {
                            CustomToAst.ShowToast(requireContext(), "用户已注销")
                        }
                    }
                    R.id.layout_share -> {
                        shareFeed = adapter.data[position] as FollowFeedEntity
                        // Maps feed style to the share screen's mType: style 0 gives "0", style 1
                        // gives "2", and any other style gives "1".
                        val mType = if (shareFeed!!.style == 0) {
                            "0"
                        } else if (shareFeed!!.style == 1) {
                            "2"
                        } else "1"
                        nav().navigate(
                            R.id.action_to_shareFragment,
                            Bundle().apply {
                                putString("mType", mType)
                                putParcelable("info", shareFeed)
                            })

                    }
                }
            }
            // Two bundles are built. The first goes to eventViewModel.detailsEvent. The second
            // goes to the web fragment, and its URL is recomputed. With feedtype "2" and item.type
            // 10, the first bundle holds the creativeTrends address and the second holds the
            // creativeArticle one.
            setOnItemClickListener { _, _, position ->
                val item = data[position] as FollowFeedEntity
                val bundle = Bundle()
                // Falls back to an empty URL when feedtype matches none of the cases, for example
                // before getData has set it.
                var detailUrl = when (myzoneFeedAdapter.feedtype) {
                    "0" -> {
                        bundle.putString(
                            "EXTRA_TYPE",
                            "2"
                        )
                        "https://h5.feed.example/site/creativeArticle/${item.fileID}"
                    }
                    "1" -> {
                        bundle.putString(
                            "EXTRA_TYPE",
                            "1"
                        )
                        "https://h5.feed.example/site/detailOffical/${item.fileID}"
                    }
                    "2" -> {
                        bundle.putString(
                            "EXTRA_TYPE",
                            "2"
                        )
                        "https://h5.feed.example/site/creativeTrends/${item.fileID}"
                    }
                    else -> ""
                }
                bundle.putString("EXTRA_URL", detailUrl)
                bundle.putParcelable("info", item)
                // Posted to the shared event model before navigation starts.
                eventViewModel.detailsEvent.value = bundle

                // 传arguments
                val parcelable = item
                nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                    putParcelable("info", parcelable)
                    detailUrl = when (myzoneFeedAdapter.feedtype) {
                        "0" -> {
                            putString(
                                "EXTRA_TYPE",
                                "2"
                            )
                            "https://h5.feed.example/site/creativeArticle/${item.fileID}"
                        }
                        "1" -> {
                            putString(
                                "EXTRA_TYPE",
                                "1"
                            )
                            "https://h5.feed.example/site/detailOffical/${item.fileID}"
                        }
                        "2" -> {
                            putString(
                                "EXTRA_TYPE",
                                "2"
                            )
                            // Within 动态, only type 20 opens the creativeTrends page; every other
                            // type opens creativeArticle.
                            if (item.type == 20) {
                                "https://h5.feed.example/site/creativeTrends/${item.fileID}"
                            } else {
                                "https://h5.feed.example/site/creativeArticle/${item.fileID}"
                            }
                        }
                        else -> ""
                    }
                    putString("EXTRA_URL", detailUrl)
                })

            }
            //话题跳转
            setTopicClick {
                // The topic id is passed to the topic screen as a string.
                nav().navigateAction(R.id.action_to_TopicDetailsFragment,
                    Bundle().apply { putString("topicid", it.toString()) })
            }
            //动态图片跳转
            setImageClick { list, view, position ->
                val paths = arrayListOf<ImageViewInfo>() //大图地址列表
                val size = list.size
                // Copies each image path into an ImageViewInfo; an empty list yields an empty
                // preview list.
                if (size > 0) {
                    for (i in 0 until size) {
                        val path = list[i].path
                        paths.add(ImageViewInfo(path))
                    }
                }

                // The loader is set again before every preview.
                ZoomMediaLoader.getInstance().init(ImagePreviewLoader())

                // Opens the preview at the tapped index, with a numeric indicator, single-tap
                // close and drag-to-close turned off.
                GPreviewBuilder
                    .from(requireActivity())
                    .setData(paths)
                    .setCurrentIndex(position)
                    .setSingleFling(true) //是否在黑屏区域点击返回
                    .setDrag(false) //是否禁用图片拖拽返回
                    .setType(GPreviewBuilder.IndicatorType.Number) //指示器类型
                    .start()//启动
            }
            //动态全文查看
            setQuanwenClick { item, i, position ->
                val item = data[position]
                // Looks the item up in data by position, not from the callback's item argument.
                nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                    putParcelable("info", item)
                    // For style 1, type 20 with status 0 appends isPrev=1 to the trends address
                    // and sends EXTRA_TYPE "2"; other styles open the detailArticle page with
                    // EXTRA_TYPE "0".
                    if (item.style == 1) {   //动态的跳入重定向H5
                        val detailUrl = if (item.type == 20){
                            //待发布跳转不一样
                            if (item.status == 0) {
                                "https://h5.feed.example/site/creativeTrends/${item.fileID}?isPrev=1"
                            } else {
                                "https://h5.feed.example/site/creativeTrends/${item.fileID}"
                            }
                        }else {
                            "https://h5.feed.example/site/creativeArticle/${item.fileID}"
                        }
                        putString("EXTRA_URL", detailUrl)
                        putString("EXTRA_TYPE", "2")
                    } else {
                        //文章的话跳入H5文章详情
                        val detailUrl = "https://h5.feed.example/site/detailArticle/${item.fileID}"
                        putString("EXTRA_URL", detailUrl)
                        putString("EXTRA_TYPE", "0")

                    }
                })
            }
            //点赞
            setPraiseaClick { item, i, position ->
                when (item.isPraise) {
                    true -> webViewModel.checkLike(
                        "2",
                        item.fileID.toString(),
                        4
                    )
                    false -> webViewModel.checkLike(
                        "2",
                        item.fileID.toString(),
                        5
                    )
                }
            }

        }
    }

    /**
     * The arguments are read again on every call, then the first page is requested.
     */
    override fun lazyLoadData() {

        uid = arguments?.getString(UID)
        type = arguments?.getString(TYPE)
        getData(true)
    }


    private fun getData(isRefresh: Boolean) {
        // A non-empty type requests creative content (articles or 动态); otherwise the 文案 list is
        // requested.
        if (StringUtils.isNotNull(type)) {
            //1：文章、 2:动态

            feedtype = if (type == "1") {
                "0"//文章
            } else {
                "2" //动态
            }
            mViewModel.getUserCreative(type!!, uid!!, lastFileID, "0", rowNumber, isRefresh, true)
        } else {
            //文案
            feedtype = "1"
            mViewModel.getUserOffical(uid!!, lastFileID, rowNumber, "0", isRefresh, true)
        }
        // Copied to the adapter so that rendering and click handling share the same code.
        myzoneFeedAdapter.feedtype = feedtype
    }

    override fun createObserver() {
        // The toast appears only for a true status; false is ignored.
        webViewModel.clickStatus.observe(this) {
            if (it) {
                toast("提交成功")
            }
        }

        //订阅文章、动态
        mViewModel.usercreativeModel.observe(this) {
            // Only a failed refresh returns early, showing the error page and stopping both
            // indicators; a failed load-more continues below.
            if (!it.isSuccess && it.isRefresh) {
                loadsir.showError(it.errMessage)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishLoadMore()
                dismissLoading()
                return@observe
            }
            // A refresh empties the list before the new page is appended.
            if (it.isRefresh) myzoneFeedAdapter.data.clear()
            if (it != null && it.listData.size > 0) {
                data.addAll(it.listData)
                // If the list ends with fileIDs 9, 7, 4, the next request uses lastFileID 4 and
                // rowNumber 3.
                lastFileID = if (data.size > 0) data.get(data.size - 1).fileID else 0
                rowNumber = data.size.toLong()
            }
            // isFirstEmpty switches to the empty page; otherwise both indicators stop and the list
            // is redrawn.
            if (it != null && !it.isFirstEmpty) {
                loadsir.showSuccess()
                //完成刷新数据
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishLoadMore()
                recyclerView?.adapter!!.notifyDataSetChanged()
                dismissLoading()
            } else {
                showEmpty(
                    loadsir,
                    "什么都没有留下，可能是神秘的外星人~",
                    0,
                    8
                )
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishRefresh()
            }
        }

        //订阅文案
        mViewModel.userofficalModel.observe(this) {
            // This observer checks isSuccess and shows an error page when a refresh fails.
            if (it.isSuccess) {
                // Same append and cursor steps as the creative observer, applied only to
                // successful responses.
                if (it.isRefresh) myzoneFeedAdapter.data.clear()
                if (it != null && it.listData.size > 0) {
                    data.addAll(it.listData)
                    lastFileID = if (data.size > 0) data.get(data.size - 1).fileID else 0
                    rowNumber = data.size.toLong()
                }
                if (it != null && !it.isFirstEmpty) {
                    loadsir.showSuccess()
                    //完成刷新数据
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect)
                        .finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect)
                        .finishLoadMore()
                } else {
                    showEmpty(
                        loadsir,
                        "什么都没有留下，可能是神秘的外星人~",
                        0,
                        8
                    )
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishRefresh()
                    // Returning here skips the redraw and the loading dismissal at the end.
                    return@observe
                }
            } else if (it.isRefresh) loadsir.showError(it.errMessage)
            else requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishLoadMore()
            // Reached after a successful non-empty page and after any failure.
            recyclerView?.adapter!!.notifyDataSetChanged()
            dismissLoading()
        }


        //订阅分享
        eventViewModel.shareEvent.observeInFragment(this, Observer {
            // Share events are ignored when no share tap is pending.
            val feedEntity = shareFeed ?: return@Observer
            // The position is found by entity, so the right row updates even if the list has
            // shifted.
            val position = myzoneFeedAdapter.getItemPosition(feedEntity)
            // Counts the share locally; nothing is re-fetched.
            feedEntity.apply { countShare++ }
            myzoneFeedAdapter.notifyItemChanged(position)
            // Cleared so that a later share event does not count this item twice.
            shareFeed = null
        })
    }


    /**
     * The message argument is not used.
     */
    override fun showLoading(message: String) {
        showLoadingExt()
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so refresh events are received only between onStart and
        // onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMessageEvent(event: ZoneRefreshEvent) {
        lastFileID = 0
        rowNumber = 0
        getData(true)
    }

}
