/*
 * Shows a pull-to-refresh, paged feed of posts for one topic and routes taps on its items to
 * profile, share, web-detail, topic and image-preview screens. Paging works through three cursor
 * fields that every full reload resets to zero before calling getCreativeFixdList; the list
 * observer then recomputes them from the accumulated list, and load-more sends them back. Follow
 * and like taps go to separate view models, and the follow result is written back into matching
 * rows. Full reloads start from lazyLoadData, the empty-state retry, a shared follow event, or a
 * TopicDetailsTabRefreshEvent received while the fragment is started.
 */
package com.draletor.app.ui.fragment.edit

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.*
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
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.fragment_child_create.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicDetailsChildNewItemFragment : BaseVmFragment<RequestProjectViewModel>() {
    companion object {
        /**
         * Packs the flag and topic ID into arguments, and initView reads them back under the same
         * keys; isHot must be non-null there because each request call applies !! to it.
         */
        fun newInstance(isHot: String, topicID: String): TopicDetailsChildNewItemFragment {
            val bundle = Bundle()
            bundle.putString("isHot", isHot)
            bundle.putString("topicID", topicID)
            val fragment = TopicDetailsChildNewItemFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Paging cursors sent with each request: the fileID of the last loaded item, the number of
     * loaded items, and how many of them have status 0. The list observer recalculates all three
     * after each non-empty page.
     */
    private var auditRowNumber =0L
    private var lastFileID = 0L
    private var rowNumber = 0L
    private var topicID: String? = ""
    private var isHot: String? = ""
    private val data = ArrayList<FollowFeedEntity>()
    private lateinit var loadsir: LoadService<Any>
    /**
     * The adapter is built over the data list, which the list observer appends each page to.
     */
    private val newFeedAdapter: FeedStyle1Adapter by lazy { FeedStyle1Adapter(data) }
    private val createProjectViewModel: CreateViewModel by viewModels()
    private val webViewModel: WebViewViewModel by viewModels()
    override fun layoutId(): Int {
        return R.layout.fragment_child_create
    }

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            topicID =it.getString("topicID")
            isHot =it.getString("isHot")
        }
        // loadsir is lateinit, so it must be set here before lazyLoadData or this retry callback
        // uses it; retry repeats the first-page request with the current cursor values.
        loadsir = loadServiceInit(swipeRefresh) {
            showLoading(loadsir)
            mViewModel.getCreativeFixdList(true,true,0, topicID.toString(), isHot!!,lastFileID,rowNumber,auditRowNumber)
        }
        recyclerView.init(LinearLayoutManager(context), newFeedAdapter)
            .addItemDecoration(SpaceItemDecoration(0, ConvertUtils.dp2px(8f)))
        // Load-more passes false as the first flag, where every full reload passes true, along
        // with the cursors left by the last page.
        initLoadMore(swipeRefresh) {
            mViewModel.getCreativeFixdList(false,true,0, topicID.toString(), isHot!!,lastFileID,rowNumber,auditRowNumber)
        }
        // Child clicks only fire for views registered here, so each id handled below must also be
        // added.
        newFeedAdapter.addChildClickViewIds(R.id.btn_follow)
        newFeedAdapter.addChildClickViewIds(R.id.iv_m_header)
        newFeedAdapter.addChildClickViewIds(R.id.layout_share)
        newFeedAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn_follow->{
                    val data=adapter.data[position] as FollowFeedEntity
                    val userInfo =data.userInfo!!
                    // Toggles the follow state: an author with isFollow 1 is sent 0, and any other
                    // value is sent 1. The row updates only when followResultData reports back.
                    if (userInfo.isFollow ==1){
                        createProjectViewModel.follow(userInfo.uid.toString(), 0)

                    }else{
                        createProjectViewModel.follow(userInfo.uid.toString(), 1)
                    }
                }
                R.id.iv_m_header -> {
                    val mEntity = adapter.data[position] as FollowFeedEntity
                    val userinfo = mEntity.userInfo
                    // Only a userStatus of 0 opens the author's zone; a null userInfo or any other
                    // status shows a toast.
                    if (userinfo != null && userinfo.userStatus == 0) {
                        nav().navigate(
                            R.id.action_to_ZoneFragment, Bundle().apply {
                                putString("uid", userinfo.uid.toString())
                            }
                        )
                    } else {
                        CustomToAst.ShowToast(requireContext(),"用户已注销")
                    }

                }
                R.id.layout_share->{
                    val data=adapter.data[position] as FollowFeedEntity
                    // Maps the post style to the share type: style 0 gives "0", style 1 gives "2",
                    // and any other style, e.g. 3, gives "1".
                    val mType = if (data.style ==0) "0" else if (data.style==1) "2" else "1"
                    val bundle = Bundle()
                    bundle.putString("mType", mType)
                    bundle.putParcelable("info", data)
                    nav().navigate(R.id.action_to_shareFragment, bundle)
                }
            }
        }
        newFeedAdapter.setOnItemClickListener { adapter, view, position ->
            val data=newFeedAdapter.data[position] as FollowFeedEntity
            var url =""
            val bundle = Bundle()
            // This first bundle is posted to the shared detailsEvent. Its URL is set only for
            // style 1 posts, so other styles post a blank URL and no EXTRA_TYPE.
            if (data.style==1) {
                if (data.type == 20) {
                    url ="https://h5.feeds.example/site/creativeTrends/${data.fileID}"
                    bundle.putString("EXTRA_TYPE", "2")
                }else{
                    url ="https://h5.feeds.example/site/creativeArticle/${data.fileID}"
                    bundle.putString("EXTRA_TYPE", "2")
                }
            }

            bundle.putString(
                "EXTRA_URL", url
            )
            bundle.putParcelable("info", data)
            eventViewModel.detailsEvent.value=bundle
            // The navigation URL is computed again: style 1 type 20 posts with status 0 get the
            // trends path with an isPrev=1 query, other style 1 posts get the article path, and
            // every other style gets the detail-article path.
            if (data.style == 1) {
                if (data.type == 20) {
                    url =if (data.status == 0) "https://h5.feeds.example/site/creativeTrends/${data.fileID}?isPrev=1" else "https://h5.feeds.example/site/creativeTrends/${data.fileID}"
                } else {
                    url = "https://h5.feeds.example/site/creativeArticle/${data.fileID}"
                }
            } else {
                url = "https://h5.feeds.example/site/detailArticle/${data.fileID}"
            }
            nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                putParcelable("info", data)
                putString("EXTRA_URL", url)
                // Style 1 opens the web page with type "2" and every other style with "0",
                // matching the URL branches above.
                putString("EXTRA_TYPE", if (data.style == 1) "2" else "0")
            })
        }
        newFeedAdapter.setTopicClick {
            val bundle = Bundle()
            bundle.putString("topicid", "$it")
            nav().navigateAction(R.id.action_to_TopicDetailsFragment, bundle)
        }
        // Turns each attachment path into a preview entry and opens the previewer at the tapped
        // index; the preview loader is set up again on every tap.
        newFeedAdapter.setImageClick { attach, v, position ->
            val infoList = mutableListOf<ImageViewInfo>()
            attach.forEach {
                infoList.add(ImageViewInfo(it.path))
            }
            ZoomMediaLoader.getInstance().init(ImagePreviewLoader())
            GPreviewBuilder.from(requireActivity())
                .setData(infoList)
                .setCurrentIndex(position)
                .setSingleFling(true)
                .setDrag(false)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .start()
        }
        // Uses the same URL and type rules as a tap on the whole item, so both routes open the
        // same page.
        newFeedAdapter.setQuanwenClick { item, v, position ->
            val data=newFeedAdapter.data[position] as FollowFeedEntity
            var url =""
            if (data.style==1) {
                if (data.type == 20) {
                    url =if (data.status == 0) "https://h5.feeds.example/site/creativeTrends/${data.fileID}?isPrev=1" else "https://h5.feeds.example/site/creativeTrends/${data.fileID}"
                } else {
                    url = "https://h5.feeds.example/site/creativeArticle/${data.fileID}"
                }
            } else {
                url = "https://h5.feeds.example/site/detailArticle/${data.fileID}"
            }
            nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                putParcelable("info", data)
                putString("EXTRA_URL", url)
                putString("EXTRA_TYPE", if (data.style == 1) "2" else "0")
            })
        }
        newFeedAdapter.setPraiseaClick { item, v, position ->
            if (item.isPraise){  webViewModel.checkLike("2",item.fileID.toString(),4)}else{
                webViewModel.checkLike("2",item.fileID.toString(),5)
            }
        }
    }

    /**
     * Left empty, so the base class's string-based loading calls have no effect; the loadsir
     * overlay does the loading display instead.
     */
    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {

    }

    override fun lazyLoadData() {
        showLoading(loadsir)
        //请求数据
        lastFileID =0L
        rowNumber=0L
        auditRowNumber=0L
        mViewModel.getCreativeFixdList(true,true,0, topicID.toString(), isHot!!,lastFileID,rowNumber,auditRowNumber)
    }

    override fun createObserver() {
        webViewModel.clickStatus.observe(this){
            if (it){
                toast("提交成功")
            }

        }
        // A null result or a first-page empty flag shows the empty view; a load that only stops
        // refresh leaves any load-more spinner running.
        mViewModel.creativeFixdListDataState.observe(this) {
            if (it != null) {
                // Cursors are recalculated only when the page holds items, so an empty page keeps
                // the previous values.
                if (it.listData.size > 0) {
                    if (it.isRefresh) {
                        newFeedAdapter.data.clear()
                    }
                    data.addAll(it.listData)
                    // Example: after loading items with fileIDs 7, 5, 3 and statuses 0, 1, 0,
                    // lastFileID is 3, rowNumber is 3 and auditRowNumber is 2.
                    lastFileID = if (data.size > 0) data[data.size - 1].fileID else 0L

                    rowNumber = data.size.toLong()
                    auditRowNumber = 0L
                    data.forEach {
                        if (it.status==0) auditRowNumber++
                    }
                }
                if (!it.isFirstEmpty) {
                    loadsir.showSuccess()
                    swipeRefresh.finishRefresh()
                    swipeRefresh.finishLoadMore()
                    recyclerView.adapter!!.notifyDataSetChanged()
                    dismissLoading()
                } else {
                    showEmpty(loadsir)
                    swipeRefresh.finishRefresh()
                }
            } else {
                showEmpty(loadsir)
                swipeRefresh.finishRefresh()
            }
        }
        createProjectViewModel.followResultData.observe(this){
            if (it!=null){
                // Every loaded post by the same uid gets the new follow state, so several posts by
                // one author change together; userInfo must be non-null on each item.
                for (i in  newFeedAdapter.data) {
                    if (i.userInfo!!.uid == it.uid) {
                        i.userInfo!!.isFollow =it.isFollow
                    }
                }
                newFeedAdapter.notifyDataSetChanged()
            }
        }
        // A shared follow event resets the cursors and reloads the first page, the same as
        // lazyLoadData but without showing the loading overlay.
        eventViewModel.followEvent.observeInFragment(this) {
            //请求数据
            lastFileID =0L
            rowNumber=0L
            auditRowNumber=0L
            mViewModel.getCreativeFixdList(true,true,0, topicID.toString(), isHot!!,lastFileID,rowNumber,auditRowNumber)
        }


    }
    /**
     * Registration is tied to onStart and onStop, so refresh events sent while the fragment is
     * stopped are not received.
     */
    override fun onStart() {
        super.onStart()
        //注册事件
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        //反注册事件
        EventBus.getDefault().unregister(this)
    }
    /**
     * Runs on the main thread and does the same cursor reset and first-page reload as the follow
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TopicDetailsTabRefreshEvent) {
        lastFileID =0L
        rowNumber=0L
        auditRowNumber=0L
        mViewModel.getCreativeFixdList(true,true,0, topicID.toString(), isHot!!,lastFileID,rowNumber,auditRowNumber)
    }

}
