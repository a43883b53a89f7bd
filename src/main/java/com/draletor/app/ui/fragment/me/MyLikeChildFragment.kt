/*
 * Shows a paged list of the user's liked feed items for one category. Pages load through the
 * collect request view model and are appended to a list that backs the adapter. initView wires the
 * retry, load-more and pull-to-refresh callbacks, which all send the same type plus a
 * lastFileID/rowNumber cursor, and lazyLoadData resets that cursor and starts the first load.
 * createObserver applies the results: page data updates the list and the cursor, follow results
 * patch the matching authors, and a share event raises the share count of the feed saved in
 * shareFeed when its share button was tapped. Taps on items open a web page, a profile, a topic, a
 * share screen or an image preview.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import androidx.fragment.app.viewModels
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
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.android.synthetic.main.fragment_child_create.*

class MyLikeChildFragment : BaseVmFragment<RequestCollectViewModel>() {
    // Category code sent with every list request and copied into the adapter's feedtype as a
    // string; initView sets it from the "type" argument.
    private var type: Long = 0
    private val createViewModel: CreateViewModel by viewModels()
    private lateinit var loadsir: LoadService<Any>
    // Backing list given to the adapter; the observer appends pages here directly, so the adapter
    // only shows them after notifyDataSetChanged.
    private val data = arrayListOf<FollowFeedEntity>()
    private var footView: DefineLoadMoreView? = null


    // Paging cursor: the fileID of the last loaded item, or 0 to request from the start.
    private var lastFileID: Long = 0

    // Number of items loaded so far, sent together with lastFileID; reset to 0 by refresh and by
    // the first load.
    private var rowNumber: Long = 0
    // Feed whose share button was tapped; it is held until shareEvent arrives so its countShare
    // can be raised, then cleared.
    private var shareFeed: FollowFeedEntity? = null


    private val mycollectFeedAdapter: FeedStyle2Adapter by lazy { FeedStyle2Adapter(data) }
    private val webViewModel: WebViewViewModel by viewModels()
    companion object {
        // Maps a tab name to the category code stored under "type": the first name gives 2, the
        // second 0 and the third 1, and any other name falls back to 0.
        fun newInstance(name: String): MyLikeChildFragment {
            val args = Bundle()
            val type: Long = when (name) {
                "创作圈" -> {
                    2
                }
                "文章" -> {
                    0
                }
                "文案" -> {
                    1
                }
                else -> 0
            }
            args.putLong("type", type)
            val fragment = MyLikeChildFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun layoutId() = R.layout.fragment_child_create

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            type = it.getLong("type")

        }
        // Retry on the load-state view shows loading and requests the first page again with the
        // current cursor; every request here passes the same trailing constant.
        loadsir = loadServiceInit(swipeRefresh) {
            loadsir.showLoading()
            mViewModel.getInteractList(true, true, type, lastFileID, rowNumber, 2)
        }

        //适配器初始化
        recyclerView.init(LinearLayoutManager(this.context), mycollectFeedAdapter).apply {
            addItemDecoration(SpaceItemDecoration(0, ConvertUtils.dp2px(8f)))
            // Load more passes false as the first flag, where retry, refresh and the first load
            // pass true, and it keeps the current cursor.
            footView = initFooter(SwipeRecyclerView.LoadMoreListener {
                mViewModel.getInteractList(false, true, type, lastFileID, rowNumber, 2)
            })
        }

        // Pull-to-refresh resets both cursor fields before asking for the first page again.
        swipeRefresh.init {
            lastFileID = 0
            rowNumber = 0
            mViewModel.getInteractList(true, true, type, lastFileID, rowNumber, 2)
        }


        mycollectFeedAdapter.apply {
            addChildClickViewIds(R.id.iv_m_header)
            addChildClickViewIds(R.id.btn_follow)
            addChildClickViewIds(R.id.layout_share)
            // Child clicks only fire for the three view ids registered above.
            setOnItemChildClickListener { m, v, pos ->
                when (v.id) {
                    R.id.iv_m_header -> {
                        var userInfo = (m.data.get(pos) as FollowFeedEntity).userInfo
                        // A profile opens only when userStatus is 0; null user info or any other
                        // status shows a toast instead.
                        if (userInfo != null && userInfo.userStatus == 0) {
                            //正常状态

                            nav().navigate(R.id.action_to_ZoneFragment, Bundle().apply {
                                putString("uid", userInfo.uid.toString())
                            })
                        } else {
                            CustomToAst.ShowToast(requireContext(), "用户已注销")
                        }

                    }
                    R.id.btn_follow -> {
                        var item = m.data.get(pos) as FollowFeedEntity
                        // userInfo is asserted non-null here, unlike the header click above.
                        var info = item.userInfo!!
                        // Sends the opposite of the current state: isFollow 1 sends 0 and anything
                        // else sends 1. The row changes later, through the followResultData
                        // observer, not here.
                        if (info.isFollow == 1) {
                            createViewModel.follow(info.uid.toString(), 0)

                        } else {
                            createViewModel.follow(info.uid.toString(), 1)

                        }
                    }
                    R.id.layout_share -> {
                        // Kept in the field so the shareEvent observer can find this item after
                        // the share screen.
                        shareFeed = m.data.get(pos) as FollowFeedEntity


                        // Style 0 maps to "0", style 1 to "2" and any other style to "1"; this
                        // local shadows the fragment's type field.
                        val type = if (shareFeed!!.style == 0) {
                            "0"
                        } else if (shareFeed!!.style == 1) {
                            "2"
                        } else {
                            "1"
                        }

                        nav().navigate(R.id.action_to_shareFragment, Bundle().apply {
                            putString("mType", type)
                            putParcelable("info", shareFeed)

                        })

                    }
                }


            }
            setOnItemClickListener { _, view, position ->
                var item = mycollectFeedAdapter.data.get(position)

                // The page is chosen from the adapter's feedtype, the category string set in the
                // observer, not from the item's style. In category "2", item type 20 picks a
                // different page. If feedtype is none of "0", "1" or "2", only "info" is passed.
                nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                    putParcelable("info", item)
                    if (mycollectFeedAdapter.feedtype == "0") {
                        putString("EXTRA_URL", "https://h5.feedapp.example/site/detailArticle/" + item.fileID)
                        putString("EXTRA_TYPE", "0")
                    } else if (mycollectFeedAdapter.feedtype == "1") {
                        //文案
                        putString("EXTRA_URL", "https://h5.feedapp.example/site/detailOffical/" + item.fileID)
                        putString("EXTRA_TYPE", "1")
                    } else if (mycollectFeedAdapter.feedtype == "2") {
                        if (item.type == 20) {
                            putString("EXTRA_URL", "https://h5.feedapp.example/site/creativeTrends/" + item.fileID)
                        } else {
                            putString("EXTRA_URL", "https://h5.feedapp.example/site/creativeArticle/" + item.fileID)
                        }
                        putString("EXTRA_TYPE", "2")

                    }
                })




            }
            // Passes the topic id to the topic screen as a string.
            setTopicClick {id->
                nav().navigateAction(R.id.action_to_TopicDetailsFragment, Bundle().apply {
                    putString("topicid",id.toString())
                })

            }

            // Wraps each image path in an ImageViewInfo and opens the preview at the tapped
            // position; the preview loader is set up again on every tap before start.
            setImageClick { imgList, view, position ->
                var tempImageViewInfo: ArrayList<ImageViewInfo> = ArrayList();
                var imgUrlList = imgList

                imgUrlList.forEach {
                    tempImageViewInfo.add(ImageViewInfo(it.path));
                }
                //初始化组件
                ZoomMediaLoader.getInstance().init(ImagePreviewLoader())

                GPreviewBuilder.from(requireActivity())
                        .setData(tempImageViewInfo)
                        .setCurrentIndex(position)
                        .setSingleFling(true)
                        .setDrag(false)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start()


            }
            // Unlike the item click, this picks the page from item.style. Style 1 goes to the
            // creative pages, where type 20 with status 0 adds isPrev=1. Any other style goes to
            // the article page with EXTRA_TYPE "0".
            setQuanwenClick { m, v, pos ->
                var item = mycollectFeedAdapter.data.get(pos)
                nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                    putParcelable("info", item)
                    if (item.style == 1) {
                        if (item.type == 20) {
                            if (item.status == 0) {
                                putString("EXTRA_URL", "https://h5.feedapp.example/site/creativeTrends/" + item.fileID+"?isPrev=1")
                            } else {
                                putString("EXTRA_URL", "https://h5.feedapp.example/site/creativeTrends/" + item.fileID)

                            }
                        } else {
                            putString("EXTRA_URL", "https://h5.feedapp.example/site/creativeArticle/" + item.fileID)
                        }

                        putString("EXTRA_TYPE", "2")
                    } else {
                        putString("EXTRA_URL", "https://h5.feedapp.example/site/detailArticle/" + item.fileID)
                        putString("EXTRA_TYPE", "0")
                    }
                })
            }
            setPraiseaClick { m, v, pos ->
                if (m.isPraise) {
                    // Sends 4 when the item is currently praised and 5 otherwise; success comes
                    // back through clickStatus.
                    webViewModel.checkLike("2", m.fileID.toString(), 4)
                } else {
                    webViewModel.checkLike("2", m.fileID.toString(), 5)
                }
            }
        }

    }

    // Left empty; loading is shown through loadsir instead.
    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {

    }

    // First load: shows the loading state, resets the cursor and requests the first page.
    override fun lazyLoadData() {
        loadsir.showLoading()
        lastFileID = 0; rowNumber = 0
        mViewModel.getInteractList(true, true, type, lastFileID, rowNumber, 2)
    }

    override fun createObserver() {
        webViewModel.clickStatus.value = false // a view built again (back from an item) does not toast the last like again
        webViewModel.clickStatus.observe(viewLifecycleOwner) {
            if(it){
                toast("提交成功")

            }
        }
        // Applies a follow result to every row by the same author, since one user may appear in
        // several rows, then redraws the whole list.
        createViewModel.followResultData.observe(viewLifecycleOwner) {
            if(it != null){
                for ((index, value) in mycollectFeedAdapter.data.withIndex()) {
                    if(value.userInfo?.uid == it.uid){
                        value.userInfo?.isFollow = it.isFollow
                    }
                }

                mycollectFeedAdapter.notifyDataSetChanged()
            }
        }
        mViewModel.collectDataState.observe(viewLifecycleOwner, {
            // A refresh result empties the list before the new page is appended.
            if (it.isRefresh) mycollectFeedAdapter.data.clear()
            if (it != null) {
                if (it.listData.size > 0) {
                    mycollectFeedAdapter.feedtype = type.toString()
                    for (item in it.listData){
                        // Every returned item is marked as praised, so the first praise tap on it
                        // sends 4.
                        item.isPraise = true
                    }
                    data.addAll(it.listData)

                    // Example: after two pages of 10 items, data holds 20, rowNumber becomes 20
                    // and lastFileID is the fileID of the 20th item.
                    lastFileID = if (data.size > 0) data.get(data.size - 1).fileID else 0L


                    rowNumber = data.size.toLong()


                }

            }

            //请求完成关闭 刷新/加载更多
            swipeRefresh.finishRefresh()
            // Ends the load-more state using the result's isEmpty and hasMore flags.
            recyclerView.loadMoreFinish(it.isEmpty, it.hasMore)
            // For a null or first-page-empty result, the empty view is shown, and showSuccess and
            // the redraw are skipped.
            if (it == null || it.isFirstEmpty) {
                loadsir.showEmpty("等你鼓励，哪怕一次~", 0, 68)
                return@observe
            }

            loadsir.showSuccess()

            // Redraws the whole list, because items were added straight to the backing list.
            recyclerView?.adapter!!.notifyDataSetChanged()
            dismissLoading()

        })
        // Does nothing unless a share was started from this list. Otherwise it increments the
        // saved feed's count, redraws only that row and clears the field so a later event cannot
        // count it twice.
        eventViewModel.shareEvent.observeInFragment(this) {
            if (shareFeed == null) return@observeInFragment
            var pos = mycollectFeedAdapter.getItemPosition(shareFeed)
            shareFeed!!.countShare = shareFeed!!.countShare + 1
            mycollectFeedAdapter.notifyItemChanged(pos)
            shareFeed = null
        }
    }
}
