/*
 * Shows a paged list of recommended creative items for one topic, whose ID arrives through the
 * fragment arguments. initView sets up the load-state wrapper, the list, load-more and the
 * adapter's click callbacks. lazyLoadData makes the first request, and createObserver receives
 * each page, appends it to the shared data list and moves the paging cursor (lastFileID,
 * rowNumber) forward. A follow event or an EventBus TopicDetailsTabRefreshEvent resets the cursor
 * to 0 and reloads; EventBus only delivers to this fragment between onStart and onStop.
 */
package com.draletor.app.ui.fragment.edit

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.toast
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.data.model.bean.ImageViewInfo
import com.draletor.app.ui.adapter.FeedStyle1Adapter
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.edit.event.TopicDetailsTabRefreshEvent
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.CustomToAst
import com.draletor.app.utils.ImagePreviewLoader
import com.draletor.app.viewmodel.request.RequestProjectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * loadsir is lateinit and is assigned only in initView, so lazyLoadData, the retry callback and
 * the page observer must run after initView or reading it throws.
 */
class TopicDetailsChildRecommendItemFragment : BaseVmFragment<CreateViewModel>() {
    /**
     * 话题ID
     */
    private var topicID: String? = ""
    private lateinit var loadsir: LoadService<Any>
    /**
     * Backing list handed to the adapter; the page observer appends each page here and derives the
     * cursor from its last element and its size.
     */
    private val data = ArrayList<FollowFeedEntity>()

    /**
     * Built on first access, which happens in initView, around the data list declared above.
     */
    private val topicDetailsFeedAdapter: FeedStyle1Adapter by lazy { FeedStyle1Adapter(data) }
    private val requestProjectViewModel: RequestProjectViewModel by viewModels()

    // 分页参数：最后一条的fileID与已加载条数
    private var lastFileID: Long = 0L

    /**
     * Equals data.size after each non-empty page, for example 20 after two pages of 10 items.
     */
    private var rowNumber: Long = 0L
    private val webViewModel: WebViewViewModel by viewModels()
    /**
     * Left empty; loading is shown through loadsir instead.
     */
    override fun showLoading(message: String) {}
    companion object {
        /**
         * Stores the ID under "topicID", the same key initView reads back.
         */
        fun newInstance(topicID: String): TopicDetailsChildRecommendItemFragment {
            val args = Bundle()
            args.putString("topicID", topicID)
            val fragment = TopicDetailsChildRecommendItemFragment()
            fragment.arguments = args
            return fragment
        }
    }



    override fun layoutId() = R.layout.fragment_child_create

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            topicID =it.getString("topicID")
        }
        // On retry, shows loading and repeats the request as a refresh, using whatever cursor
        // values are current.
        loadsir = loadServiceInit(
            view!!.findViewById<View>(R.id.swipeRefresh)
        ) {
            loadsir.showLoading()
            //界面重试加载的时候重新请求触发接口的调用
            requestProjectViewModel.getRecommendCreative(
               true,true,topicID.toString(),lastFileID,rowNumber
            )
        }
        /// 设置列表数据
        view!!.findViewById<SwipeRecyclerView>(R.id.recyclerView).init(
            LinearLayoutManager(context), topicDetailsFeedAdapter
        ).addItemDecoration(
            SpaceItemDecoration(
                0,
                ConvertUtils.dp2px(8f)
            )
        )
        /// 设置上拉加载
        initLoadMore(view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)) { //加载更多请求的接口数据
            // The first flag is false here, and the current cursor is passed so the next page
            // continues after the last loaded fileID.
            requestProjectViewModel.getRecommendCreative(
                false,true, topicID.toString(),lastFileID,rowNumber
            )
        }

        // 设置点击事件
        topicDetailsFeedAdapter.apply {
            // Only registered child IDs reach the child-click listener below.
            addChildClickViewIds(R.id.btn_follow)
            addChildClickViewIds(R.id.iv_m_header)
            addChildClickViewIds(R.id.layout_share)
            /// 内部视图的点击
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.btn_follow -> {
                        // Sends the opposite of the current state: isFollow 1 sends 0, and any
                        // other value sends 1. The list itself changes later, in the
                        // followResultData observer.
                        val userInfo = adapter.data[position] as FollowFeedEntity
                        if (userInfo.userInfo!!.isFollow == 1) {
                            // 取消关注
                            mViewModel.follow(userInfo.userInfo!!.uid.toString(), 0)
                        } else {
                            // 关注
                            mViewModel.follow(userInfo.userInfo!!.uid.toString(), 1)
                        }

                    }
                    R.id.iv_m_header -> {
                        val userInfo =  adapter.data[position] as FollowFeedEntity
                        // Opens the user's zone only when userInfo is present and userStatus is 0;
                        // otherwise shows a toast saying the account was deregistered.
                        if (userInfo.userInfo!=null && userInfo.userInfo!!.userStatus==0)
                            nav().navigate(R.id.action_to_ZoneFragment, Bundle().apply {
                                putString("uid",userInfo.userInfo!!.uid.toString())
                            })
                        else
                            CustomToAst.ShowToast(
                                requireContext(),
                                "用户已注销"
                            )
                    }
                    // 分享
                    R.id.layout_share -> {
                        val data: FollowFeedEntity = adapter.data[position] as FollowFeedEntity
                        var mType: String? = null
                        // Maps style to the share type: 0 gives "0", 1 gives "2", and any other
                        // style, such as 2, gives "1".
                        mType = if (data.style == 0) {
                            "0"
                        } else if (data.style == 1) {
                            "2"
                        } else {
                            "1"
                        }
                        val bundle = Bundle()
                        bundle.putString("mType", mType)
                        bundle.putParcelable(
                            "info",
                            adapter.data[position] as FollowFeedEntity
                        )
                        nav().navigate(R.id.action_to_shareFragment, bundle)
                    }
                    else -> {}
                }
            }
            // 点击整个item
            setOnItemClickListener { adapter, view, position ->
                val entity = topicDetailsFeedAdapter.data[position]
                val nav = nav()
                val bundle = Bundle()
                bundle.putParcelable("info", entity)
                // Style 1 with type 20 opens the trends page and any other style-1 type opens the
                // creative article page, both with EXTRA_TYPE "2". Every other style opens the
                // detail article page with EXTRA_TYPE "0". Each URL ends with the entity's fileID.
                if (entity.style == 1) {
                    //文章和动态
                    if (entity.type == 20) {
                        //动态
                        bundle.putString(
                            "EXTRA_URL",
                            "https://h5.example/site/creativeTrends/" + entity.fileID
                        )
                    } else {
                        bundle.putString(
                            "EXTRA_URL",
                            "https://h5.example/site/creativeArticle/" + entity.fileID
                        )
                    }
                    bundle.putString(
                        "EXTRA_TYPE",
                       "2"
                    )
                } else {
                    bundle.putString(
                        "EXTRA_URL",
                        "https://h5.example/site/detailArticle/" + entity.fileID
                    )
                    bundle.putString(
                        "EXTRA_TYPE",
                        "0"
                    )
                }
                nav.navigateAction(R.id.action_to_webFragment, bundle)
            }
            setTopicClick {
                //话题跳转
                val bundle = Bundle()
                // The key here is lowercase "topicid", unlike the "topicID" key that newInstance
                // uses.
                bundle.putString("topicid", it.toString())
                // 跳转话题
                nav()
                    .navigateAction(
                        R.id.action_to_TopicDetailsFragment,
                        bundle
                    )
            }
            // Turns each attachment path into an ImageViewInfo; i is the index of the tapped
            // image, so the preview opens on that image.
            setImageClick { attach, v, i ->
                val imageViewInfoList =
                    ArrayList<ImageViewInfo>()
                for (item in attach) {
                    imageViewInfoList.add(
                       ImageViewInfo(
                            item.path
                        )
                    )
                }
                // The preview loader is set up again on every tap, before the preview starts.
                ZoomMediaLoader.getInstance().init(
                   ImagePreviewLoader()
                )
                GPreviewBuilder.from(requireActivity())
                    .setData(imageViewInfoList)
                    .setCurrentIndex(i)
                    .setSingleFling(true)
                    .setDrag(false)
                    .setType(GPreviewBuilder.IndicatorType.Number)
                    .start()
            }
            /// 设置查看详情
            setQuanwenClick { item, v, position ->
                val entity = topicDetailsFeedAdapter.data[position]
                val nav = nav()
                val bundle = Bundle()
                bundle.putParcelable("info", entity)
                // Uses the same routing as the whole-item click: style and type choose the page
                // and EXTRA_TYPE.
                if (entity.style == 1) {
                    //文章和动态
                    if (entity.type == 20) {
                        //动态
                        bundle.putString(
                            "EXTRA_URL",
                            "https://h5.example/site/creativeTrends/" + entity.fileID
                        )
                    } else {
                        bundle.putString(
                            "EXTRA_URL",
                            "https://h5.example/site/creativeArticle/" + entity.fileID
                        )
                    }
                    bundle.putString(
                        "EXTRA_TYPE",
                        "2"
                    )
                } else {
                    bundle.putString(
                        "EXTRA_URL",
                        "https://h5.example/site/detailArticle/" + entity.fileID
                    )
                    bundle.putString(
                        "EXTRA_TYPE",
                        "0"
                    )
                }
                nav.navigateAction(R.id.action_to_webFragment, bundle)
            }
            /// 浏览量与点赞
            setPraiseaClick {data, marks, position ->
                if (data.isPraise) {
                    // 取消点赞
                    webViewModel.checkLike(
                        "2",
                        data.fileID.toString(), 4)
                } else {
                    // 执行点赞
                    webViewModel.checkLike(
                        "2",
                        data.fileID.toString(), 5)
                }
            }

        }


    }
   /**
    * First load is a refresh using the current cursor, which is 0 unless a page has already
    * arrived.
    */
   override fun lazyLoadData() {
        loadsir.showLoading()
        requestProjectViewModel.getRecommendCreative(true,true,topicID.toString(),lastFileID,rowNumber)
    }

    override fun createObserver() {
        // Shows a toast only when the status is true; false is ignored.
        webViewModel.clickStatus.observe(this, Observer {
            if (it){
                toast("提交成功");
            }
        })
        mViewModel.followResultData.observe(
            viewLifecycleOwner
        ) { data ->
            data?.let {
                // Updates every item by the same uid, so several posts from one author change
                // together.
                for (item in topicDetailsFeedAdapter.data) {
                    if (item.userInfo != null && it.uid == item.userInfo!!.uid) {
                        item.userInfo!!.isFollow = it.isFollow
                    }
                }
                // This fragment also observes followEvent, so setting it reloads this list from
                // cursor 0.
                eventViewModel.followEvent.value=true
                topicDetailsFeedAdapter.notifyDataSetChanged()
            }
        }
        requestProjectViewModel
            .myFollowFeedDataState.observe(this, Observer {
                // A refresh empties the adapter's list before the new page is added.
                if (it.isRefresh) {
                    topicDetailsFeedAdapter.data.clear()
                }
                // Empty pages leave the cursor unchanged. For a non-empty page, lastFileID becomes
                // the last item's fileID and rowNumber the list size; after 10 items whose last
                // fileID is 345, the next request sends 345 and 10.
                if (it != null &&   it.listData.size > 0){
                   data.addAll(it.listData)
                    lastFileID =  if(data.size<=0){ 0}
                    else{
                       data[data.size-1].fileID.toLong()
                   }
                    rowNumber =data.size.toLong()
                }
                // When isFirstEmpty is false, shows the success state, stops both the refresh and
                // load-more indicators and redraws the list. Otherwise it shows the empty state
                // and stops only the refresh indicator.
                if (it!=null && !it.isFirstEmpty){
                    loadsir.showSuccess()
                    view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).apply {
                       finishRefresh()
                        finishLoadMore()
                    }
                    view?.findViewById<SwipeRecyclerView>(R.id.recyclerView)?.adapter!!.notifyDataSetChanged()
                    dismissLoading()
                }else{
                    loadsir.showEmpty()
                    view?.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)!!
                        .finishRefresh()
                }
            })
        // Resets the cursor and reloads the first page as a refresh.
        eventViewModel.followEvent.observeInFragment(this, Observer {
            lastFileID = 0
            rowNumber = 0
            requestProjectViewModel.getRecommendCreative(true,true,topicID.toString(),lastFileID,rowNumber)

        })
   }

    /**
     * Paired with unregister in onStop, so refresh events are delivered only while the fragment is
     * started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Left empty, like showLoading.
     */
    override fun dismissLoading() {
    }
    /**
     * Runs on the main thread; resets the cursor and requests a refresh from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TopicDetailsTabRefreshEvent?) {
        lastFileID = 0
        rowNumber = 0
        rowNumber = 0
        requestProjectViewModel.getRecommendCreative(true,true,topicID.toString(),lastFileID,rowNumber)
    }
}
