/*
 * Shows one tab of the user's collected items as a paged list with pull-to-refresh. newInstance
 * turns the tab title into a numeric type kept in the arguments, and initView reads it back before
 * wiring the list, footer, refresh and adapter click handlers, each of which navigates or calls
 * one of three view models. The paging cursor lives in lastFileID and rowNumber: refresh and first
 * load reset both to zero, and the collectDataState observer appends each page to data and derives
 * both values from it. Follow and share results come back through observers that patch items in
 * place and redraw.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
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
import com.draletor.app.ui.adapter.FeedStyle2Adapter
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.CustomToAst
import com.draletor.app.utils.ImagePreviewLoader
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader
import kotlinx.android.synthetic.main.fragment_child_create.*

/**
 * 我的收藏-子列表 Fragment
 */
class MyCollectChildFragment : BaseVmFragment<RequestCollectViewModel>() {
    companion object {
        fun newInstance(name: String): MyCollectChildFragment {
            val args = Bundle()
            var type = 0L
            // The tab title picks the list type: 创作圈 gives 2, 文章 gives 0 and 文案 gives 1. Any other
            // title falls back to 0, the same as 文章.
            if ("创作圈"==name){
                type = 2L
            } else if ("文章"==name){
                type = 0L
            } else if ("文案"==name){
                type = 1L
            }
            // Stored as a Long under "type" and read back with getLong in initView, which yields 0
            // when no arguments were set.
            args.putLong("type", type)
            val fragment = MyCollectChildFragment()
            fragment.arguments = args
            return fragment
        }
    }
    // The item whose share button was tapped, kept until shareEvent fires so its share count can
    // be raised, then cleared.
    private var shareFeed: FollowFeedEntity? = null
    private var type: Long = 0

    private lateinit var loadsir: LoadService<Any>
    // The adapter is built over data, the same list the result observer appends each page to.
    private val mycollectFeedAdapter: FeedStyle2Adapter by lazy { FeedStyle2Adapter(data) }

    private var footView: DefineLoadMoreView? = null
    // Paging cursor sent with every load-more: the fileID of the last loaded item and the count of
    // loaded items. For example, after 10 items whose last fileID is 532, the next call sends 532
    // and 10.
    private var lastFileID: Long = 0
    private var rowNumber: Long = 0
    private val data = ArrayList<FollowFeedEntity>()
    private val createViewModel: CreateViewModel by viewModels()
    private val webViewModel: WebViewViewModel by viewModels()
    override fun layoutId(): Int = R.layout.fragment_child_create

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            type = it.getLong("type")
        }
        // The retry action makes the first-page call (first flag true) but keeps the current
        // cursor instead of zeroing it as refresh does.
        loadsir = loadServiceInit(swipeRefresh) {
            showLoading(loadsir)
            mViewModel.getInteractList(true, true, type,lastFileID,rowNumber,3)
        }
        val recyclerView = recyclerView.init(LinearLayoutManager(context),mycollectFeedAdapter).apply {
            addItemDecoration(SpaceItemDecoration(0, ConvertUtils.dp2px(8f)))
        }
        // Load-more passes false as the first flag and the cursor left by the previous result.
        footView =   initFooter(recyclerView) {
            mViewModel.getInteractList(false,true, type,lastFileID,rowNumber,3)
        }



        //页面刷新监听
        swipeRefresh.init{
            // Both cursors are zeroed before the request so the list starts over; the observer
            // then clears the adapter because the result is a refresh.
            lastFileID = 0
            rowNumber = 0
            mViewModel.getInteractList(true,true, type,lastFileID,rowNumber,3)
        }

        mycollectFeedAdapter.addChildClickViewIds(
            R.id.iv_m_header,
            R.id.btn_follow,
            R.id.layout_share
        )
        mycollectFeedAdapter.setOnItemChildClickListener { adapter, clickview, position ->
            when (clickview.id) {
                R.id.iv_m_header -> {
                    val followData = adapter.data[position] as FollowFeedEntity
                    val userinfo = followData.userInfo
                    // Only a non-null user with userStatus 0 opens the zone page; a missing user
                    // or any other status shows the cancelled-account toast.
                    if (userinfo != null && userinfo.userStatus == 0) {
                        nav().navigate(
                            R.id.action_to_ZoneFragment,
                            Bundle().apply { putString("uid", userinfo.uid.toString()) })
                    } else {
                        CustomToAst.ShowToast(requireContext(), "用户已注销")
                    }
                }
                R.id.btn_follow -> {
                    val followData = adapter.data[position] as FollowFeedEntity
                    val userinfo = followData.userInfo
                    // A null userInfo returns from the lambda without calling follow, so the !!
                    // below cannot throw.
                    val user_switch = (userinfo ?: return@setOnItemChildClickListener).isFollow

                    // isFollow 1 sends 0 and any other value sends 1, toggling the state; the
                    // result returns through followResultData.
                    if (user_switch == 1) {
                        createViewModel.follow(userinfo!!.uid.toString(), 0)
                    } else {
                        createViewModel.follow(userinfo!!.uid.toString(), 1)
                    }
                }
                R.id.layout_share -> {
                    shareFeed = adapter.data[position] as FollowFeedEntity
                    // Item style maps to mType as 0 to "0", 1 to "2" and anything else to "1".
                    val mType: String = if (shareFeed!!.style == 0) "0" else if (shareFeed!!.style == 1) "2" else "1"
                    val bundle = Bundle().apply {
                        putString("mType", mType)
                        putParcelable("info", shareFeed)
                    }
                    nav().navigate(R.id.action_to_shareFragment, bundle)
                }
            }
        }

        // The detail URL follows the tab through adapter.feedtype, which the list observer sets
        // from type. Under "2", items of type 20 open the trends page and the rest the article
        // page. A feedtype outside "0" to "2" leaves the bundle without EXTRA_URL.
        mycollectFeedAdapter.setOnItemClickListener { adapter, view, position ->
            val feedinfo = mycollectFeedAdapter.data[position]
            nav().navigateAction(
                R.id.action_to_webFragment,
                Bundle().apply {
                    putParcelable("info", feedinfo as FollowFeedEntity)
                    if (mycollectFeedAdapter.feedtype.equals("0")) {
                        putString(
                            "EXTRA_URL",
                            "https://h5.feeds.example/site/detailArticle/" + feedinfo.fileID
                        )
                        putString("EXTRA_TYPE", "0")
                    } else if (mycollectFeedAdapter.feedtype.equals("1")) {
                        putString(
                            "EXTRA_URL",
                            "https://h5.feeds.example/site/detailOffical/" + feedinfo.fileID
                        )
                        putString("EXTRA_TYPE", "1")
                    } else if (mycollectFeedAdapter.feedtype.equals("2")) {
                        if (feedinfo.type == 20) {
                            putString(
                                "EXTRA_URL",
                                "https://h5.feeds.example/site/creativeTrends/" + feedinfo.fileID
                            )
                        } else {
                            putString(
                                "EXTRA_URL",
                                "https://h5.feeds.example/site/creativeArticle/" + feedinfo.fileID
                            )
                        }
                        putString("EXTRA_TYPE", "2")
                    }
                }
            )
        }
        mycollectFeedAdapter.setTopicClick {
            nav().navigateAction(R.id.action_to_TopicDetailsFragment, Bundle().apply {
                putString("topicid", it.toString())
            })
        }
        //图片监听
        mycollectFeedAdapter.setImageClick { attach, view, start ->
            val images: ArrayList<ImageViewInfo> = arrayListOf()
            // Copies every attachment path into ImageViewInfo. The do-while runs only when lenght
            // is above 0, so an empty attachment list gives an empty preview list; start is the
            // index shown first.
            val lenght = attach.size
            var i = 0
            if (lenght > 0) {
                do {
                    val index = i
                    i = index + 1
                    val url: String? = attach[index].path
                    images.add(ImageViewInfo(url))
                } while (i < lenght)
            }
            // 点击图片监听
            ZoomMediaLoader.getInstance().init(ImagePreviewLoader())
            GPreviewBuilder.from(requireActivity())
                .setData(images)
                .setCurrentIndex(start)
                .setSingleFling(true)
                .setDrag(false)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .start()
        }

        //点击全文监听
        mycollectFeedAdapter.setQuanwenClick { item, view, position ->
            val feedinfo = mycollectFeedAdapter.data[position]
            nav().navigateAction(R.id.action_to_webFragment,
                Bundle().apply {
                    putParcelable("info", feedinfo as FollowFeedEntity)
                    if (feedinfo.style == 1) {
                        if (feedinfo.type == 20) {
                            if (feedinfo.status == 0) {
                                putString(
                                    "EXTRA_URL",
                                    "https://h5.feeds.example/site/creativeTrends/" + feedinfo.fileID + "?isPrev=1"
                                )
                            } else {
                                putString(
                                    "EXTRA_URL",
                                    "https://h5.feeds.example/site/creativeTrends/" + feedinfo.fileID
                                )
                            }
                        } else {
                            putString(
                                "EXTRA_URL",
                                "https://h5.feeds.example/site/creativeArticle/" + feedinfo.fileID
                            )
                        }
                        putString("EXTRA_TYPE", "2")
                    } else {
                        putString(
                            "EXTRA_URL",
                            "https://h5.feeds.example/site/detailArticle/" + feedinfo.fileID
                        )
                        putString("EXTRA_TYPE", "0")
                    }
                }
            )
        }

        //点赞or取消点赞监听
        mycollectFeedAdapter.setPraiseaClick { item, view, position ->
            if (item.isPraise) {
                webViewModel.checkLike("2", item.fileID.toString(), 4)
            } else {
                webViewModel.checkLike("2", item.fileID.toString(), 5)
            }
        }

    }

    override fun lazyLoadData() {
        // First load shows the loading view and starts from a zeroed cursor.
        showLoading(loadsir)
        lastFileID = 0; rowNumber = 0
        mViewModel.getInteractList(true, true, type,lastFileID,rowNumber,3)
    }

    override fun createObserver() {


        webViewModel.clickStatus.observe(this, Observer<Boolean> {
            // A toast appears only when the status is true; false is ignored.
            if (it) {
                toast("提交成功")
            }
        })
        //关注or取消关注回调
        createViewModel.followResultData.observe(viewLifecycleOwner) {
            if (it != null) {
                // Every item whose user uid matches gets the new isFollow, so a user appearing in
                // several items is updated everywhere before the whole list redraws.
                mycollectFeedAdapter.data.forEach { followEntity ->
                    if (followEntity.userInfo?.uid == it.uid) {
                        followEntity.userInfo?.isFollow = it.isFollow
                    }
                }
                mycollectFeedAdapter.notifyDataSetChanged()
            }
        }
        //列表
        mViewModel.collectDataState.observe(viewLifecycleOwner) { resultState ->
            if (resultState.isRefresh) {
                // A refresh result empties the adapter's list before the new page is appended.
                mycollectFeedAdapter.data.clear()
            }
            // An empty page leaves feedtype and the cursor unchanged. Otherwise the cursor comes
            // from the grown list: with 20 items, the last having fileID 871, the next request
            // sends 871 and 20.
            if (resultState.listData.size > 0) {
                mycollectFeedAdapter.feedtype = type.toString()
                data.addAll(resultState.listData)
                lastFileID = if (data.isEmpty()) 0 else data[data.size - 1].fileID.toLong()
                rowNumber = data.size.toLong()
            }


            // Refresh and load-more states are closed for every result, before the empty check, so
            // the indicators stop even when the empty view is shown.
            swipeRefresh.finishRefresh()
            recyclerView.loadMoreFinish(resultState.isEmpty, resultState.hasMore)
            // A first page with no items shows the empty view and returns before showSuccess and
            // the redraw.
            if (resultState.isFirstEmpty) {
                loadsir.showEmpty()
                return@observe
            }

            loadsir.showSuccess()

            recyclerView.adapter!!.notifyDataSetChanged()
            dismissLoading()
        }

        eventViewModel.shareEvent.observeInFragment(this){
            // With no pending share the event is ignored. Otherwise the shared item's count rises
            // by one and only its position is redrawn. shareFeed is cleared so a later event does
            // not count the same item again.
            val shareData = shareFeed?:return@observeInFragment
            val index = mycollectFeedAdapter.getItemPosition(shareData)
            shareData.apply {
                countShare+=1
            }
            mycollectFeedAdapter.notifyItemChanged(index)
            shareFeed = null
        }
    }

    // Both overrides are empty, so base-class calls to show or dismiss a loading dialog, including
    // dismissLoading in the list observer, do nothing here. The loadsir views show the loading
    // state instead.
    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {

    }
}
