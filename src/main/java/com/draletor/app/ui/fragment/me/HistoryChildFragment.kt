/*
 * Shows a paged feed list of one category, picked by the "type" argument that newInstance sets,
 * inside a swipe-refresh recycler view wrapped by a LoadSir load service. initView wires up
 * refresh, load-more, retry and all item and child clicks, and each load calls
 * mViewModel.getInteractList with the paging cursor held in lastFileID and rowNumber.
 * createObserver takes the list results, moves that cursor forward and switches the load service
 * between its empty and success states. It also writes follow, like and share results back into
 * the loaded entries. lazyLoadData resets the cursor and asks for the first page, so it relies on
 * loadsir already being set up by initView.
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
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.android.synthetic.main.fragment_child_create.*

class HistoryChildFragment : BaseVmFragment<RequestCollectViewModel>() {
    // Footer view returned by initFooter when the load-more listener is attached.
    private var footView: DefineLoadMoreView? = null
    // List given to the FeedStyle2Adapter constructor; the list observer appends each page here
    // and takes the paging cursor from its last entry and its size.
    private val data = arrayListOf<FollowFeedEntity>()
    // Both view models are scoped to this fragment through viewModels(); their results come back
    // through the observers in createObserver.
    private val createViewModel: CreateViewModel by viewModels()
    private val webViewModel: WebViewViewModel by viewModels()
    // Assigned in initView; lazyLoadData and the list observer call it, so initView has to run
    // first.
    private lateinit var loadsir: LoadService<Any>
    // Paging cursor: lastFileID is the fileID of the last loaded entry and rowNumber is how many
    // entries are loaded, with 0 and 0 meaning the first page.
    private var lastFileID: Long = 0
    private var rowNumber: Long = 0
    // 0, 1 or 2 from newInstance; the list observer also copies it as a string into
    // adapter.feedtype.
    private var type: Long = 0
    private val mycollectFeedAdapter: FeedStyle2Adapter by lazy { FeedStyle2Adapter(data) }

    //分享
    private var shareFeed: FollowFeedEntity? = null

    // Reads the category, then sets up loading, refresh, paging and every click route, each ending
    // in a getInteractList call or a navigation.
    override fun initView(savedInstanceState: Bundle?) {
        // If arguments are null, type stays 0.
        arguments?.let {
            type = it.getLong("type")
        }

        loadsir = loadServiceInit(swipeRefresh) {
            //点击重试时触发的操作
            loadsir.showLoading()
            // Retry reuses the current cursor and does not reset it the way refresh does.
            mViewModel.getInteractList(
                isRefresh = true,
                true,
                type,
                lastFileID,
                rowNumber,
                1,
            )
        }
        // Item spacing comes from the 8dp value given to SpaceItemDecoration.
        recyclerView.init(LinearLayoutManager(context), mycollectFeedAdapter).apply {
            addItemDecoration(
                SpaceItemDecoration(0, ConvertUtils.dp2px(8f))
            )
        }.run {
            footView = initFooter(SwipeRecyclerView.LoadMoreListener {
                // Load-more sends isRefresh false with the current cursor, so the next page
                // continues after lastFileID.
                mViewModel.getInteractList(false, true, type, lastFileID, rowNumber, 1)
            })
        }
        swipeRefresh.init {
            // The cursor is reset before the request, and because isRefresh is true the observer
            // clears the old entries.
            lastFileID = 0
            rowNumber = 0
            mViewModel.getInteractList(true, true, type, lastFileID, rowNumber, 1)
        }
        // Each child view id is registered here so that the child click listener receives its
        // clicks.
        mycollectFeedAdapter.addChildClickViewIds(R.id.iv_m_header)

        mycollectFeedAdapter.addChildClickViewIds(R.id.btn_follow)

        mycollectFeedAdapter.addChildClickViewIds(R.id.layout_share)

        mycollectFeedAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_m_header -> {
                    val item = adapter.data[position] as FollowFeedEntity
                    val followFeedUserInfo = item.userInfo
                    // The profile opens only when userInfo exists and userStatus is 0; otherwise a
                    // toast is shown.
                    if (followFeedUserInfo != null && followFeedUserInfo.userStatus == 0) {
                        nav().navigate(
                            R.id.action_to_ZoneFragment,
                            Bundle().apply {
                                putString("uid", followFeedUserInfo.uid.toString())
                            })
                    } else {
                        CustomToAst.ShowToast(requireContext(), "用户已注销")
                    }
                }

                R.id.btn_follow -> {
                    val item = adapter.data[position] as FollowFeedEntity
                    val followFeedUserInfo = item.userInfo
                    // Sends the opposite state: isFollow 1 sends 0, anything else sends 1. The
                    // result comes back through followResultData.
                    if (followFeedUserInfo!!.isFollow == 1) {
                        createViewModel.follow(followFeedUserInfo.uid.toString(), 0)
                    } else {
                        createViewModel.follow(followFeedUserInfo.uid.toString(), 1)
                    }
                }

                R.id.layout_share -> {
                    // Kept so the shareEvent observer can increase this entry's share count once
                    // the share completes.
                    shareFeed = adapter.data[position] as FollowFeedEntity
                    // Maps style to mType: 0 gives "0", 1 gives "2", and any other value, such as
                    // 5, gives "1".
                    val mType =
                        if (shareFeed!!.style == 0) {
                            "0"
                        } else if (shareFeed!!.style == 1) {
                            "2"
                        } else {
                            "1"
                        }
                    val bundle = Bundle()
                    bundle.putString("mType", mType)
                    bundle.putParcelable("info", shareFeed)
                    nav().navigate(
                        R.id.action_to_shareFragment,
                        bundle
                    )
                }
            }
        }

        //注册列表项点击
        mycollectFeedAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mycollectFeedAdapter.data[position]
            val bundle = Bundle()
            bundle.putParcelable("info", item)
            // Entries of type 3 open the common web view. All others open webFragment with an
            // address picked from adapter.feedtype.
            if (item.type == 3) {
                bundle.putString(
                    "EXTRA_URL",
                    "https://h5.app.example/site/linkDetail/${item.fileID}"
                )
                nav().navigateAction(
                    R.id.action_to_webviewcommonFragment,
                    bundle
                )
            } else {
                // feedtype is the string form of type, set when a non-empty page arrives; if it
                // matches none of these, the bundle carries only "info".
                if (mycollectFeedAdapter.feedtype == "0") {
                    bundle.putString(
                        "EXTRA_URL",
                        "https://h5.app.example/site/detailArticle/${item?.fileID}"
                    )
                    bundle.putString(
                        "EXTRA_TYPE",
                        "0"
                    )
                } else if (mycollectFeedAdapter.feedtype == "1") {
                    bundle.putString(
                        "EXTRA_URL",
                        "https://h5.app.example/site/detailOffical/${item?.fileID}"
                    )
                    bundle.putString(
                        "EXTRA_TYPE",
                        "1"
                    )
                } else if (mycollectFeedAdapter.feedtype == "2") {
                    // In category "2", entries of type 20 open the trends page and all others open
                    // the article page.
                    if (item?.type == 20) {
                        bundle.putString(
                            "EXTRA_URL",
                            "https://h5.app.example/site/creativeTrends/${item?.fileID}"
                        )
                    } else {
                        bundle.putString(
                            "EXTRA_URL",
                            "https://h5.app.example/site/creativeArticle/${item?.fileID}"
                        )
                    }
                    bundle.putString(
                        "EXTRA_TYPE",
                        "2"
                    )
                }

                nav().navigateAction(
                    R.id.action_to_webFragment, bundle

                )
            }
        }
        // Opens topic details with the topic id passed as a string.
        mycollectFeedAdapter.setTopicClick {
            val bundle = Bundle()
            bundle.putString(
                "topicid",
                it.toString()
            )
            nav().navigateAction(
                R.id.action_to_TopicDetailsFragment,
                bundle
            )
        }
        mycollectFeedAdapter.setImageClick { imageurl, view, index ->
            val list = ArrayList<ImageViewInfo>()
            // Builds one preview item per image path; index picks the image that is shown first.
            imageurl.forEach {
                list.add(ImageViewInfo(it.path))
            }
            // The preview loader is registered again on every image click, before the preview
            // starts.
            ZoomMediaLoader.getInstance().init(ImagePreviewLoader())
            GPreviewBuilder.from(requireActivity())
                .setData(list)
                .setCurrentIndex(index)
                .setSingleFling(true)
                .setDrag(false)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .start()
        }
        // Here the route depends on the entry's style, not on feedtype: style 1 goes to the
        // creative pages with EXTRA_TYPE "2", and every other style goes to the article page with
        // "0".
        mycollectFeedAdapter.setQuanwenClick { id, type, position ->
            val data = mycollectFeedAdapter.data[position]
            val bundle = Bundle()
            bundle.putParcelable("info", data)
            if (data?.style == 1) {
                if (data.type == 20) {
                    // A status of 0 on a type 20 entry adds the isPrev query parameter to the
                    // trends address.
                    if (data.status == 0) {
                        bundle.putString(
                            "EXTRA_URL",
                            "https://h5.app.example/site/creativeTrends/${data?.fileID}?isPrev=1"
                        )
                    } else {
                        bundle.putString(
                            "EXTRA_URL",
                            "https://h5.app.example/site/creativeTrends/${data?.fileID}"
                        )
                    }
                } else {
                    bundle.putString(
                        "EXTRA_URL",
                        "https://h5.app.example/site/creativeArticle/${data?.fileID}"
                    )
                }
                bundle.putString(
                    "EXTRA_TYPE",
                    "2"
                )
            } else {
                bundle.putString(
                    "EXTRA_URL",
                    "https://h5.app.example/site/detailArticle/${data?.fileID}"
                )
                bundle.putString(
                    "EXTRA_TYPE",
                    "0"
                )
            }
            nav().navigateAction(
                R.id.action_to_webFragment, bundle

            )
        }
        // The last argument of checkLike depends on isPraise; the outcome comes back through
        // clickStatus.
        mycollectFeedAdapter.setPraiseaClick { data, type, position ->
            if (data.isPraise == true) {
                webViewModel.checkLike("2", data.fileID.toString(), 4)
            } else {
                webViewModel.checkLike("2", data.fileID.toString(), 5)
            }
        }
    }

    // Shows loading, resets the cursor and asks for the first page.
    override fun lazyLoadData() {
        loadsir.showLoading()
        lastFileID = 0; rowNumber = 0
        mViewModel.getInteractList(
            isRefresh = true,
            true,
            type,
            lastFileID,
            rowNumber,
            1,
        )
    }

    override fun createObserver() {
        // Only a true status shows a toast. This observer is tied to the fragment itself, while
        // the others use viewLifecycleOwner.
        webViewModel.clickStatus.observe(
            this,
            Observer {
                if (it) {
                    toast("提交成功")
                }
            })
        //关注用户后的数据变化,这里只是更新了数据
        createViewModel.followResultData.observe(viewLifecycleOwner) { resultState ->
            resultState?.let {
                // Every entry by the followed uid is updated, so several posts by one user change
                // together, then the whole list is redrawn.
                mycollectFeedAdapter.data.forEach { entity ->
                    val userInfo = entity.userInfo
                    if (userInfo != null && userInfo.uid == resultState.uid) {
                        userInfo.isFollow = resultState!!.isFollow
                    }
                }
                mycollectFeedAdapter.notifyDataSetChanged()
            }
        }
        mViewModel.collectDataState.observe(viewLifecycleOwner, Observer { resultState ->
            if (resultState.isRefresh) {
                // On a refresh the old entries are cleared before appending, so the first page
                // replaces them.
                mycollectFeedAdapter.data.clear()
            }
            // An empty page leaves the cursor as it was.
            if (resultState.listData.size > 0) {
                mycollectFeedAdapter.feedtype = type.toString()
                // Example: 10 entries added to an empty list set lastFileID to the 10th entry's
                // fileID and rowNumber to 10.
                data?.addAll(resultState.listData)
                //拿到对象中的最后一条
                lastFileID =
                    if (data!!.size <= 0) 0 else data!!.get(data!!.size - 1)?.fileID!!
                rowNumber = data!!.size.toLong()
            }
            // The refresh indicator is stopped for every result, whether or not it has data.
            swipeRefresh.finishRefresh()
            //没有更多数据时结束加载更多
            recyclerView.loadMoreFinish(resultState.isEmpty, resultState.hasMore)
            // A first load with no data shows the empty page and returns early, skipping
            // showSuccess and the redraw.
            if (resultState.isFirstEmpty) {
                loadsir.showEmpty()
                return@Observer
            }
            loadsir.showSuccess()
            recyclerView.adapter!!.notifyDataSetChanged()
            dismissLoading()
        })
        //分享事件
        eventViewModel.shareEvent.observeInFragment(this) {
            //收到分享数量更新消息，同步本地分享收到的数量
            shareFeed?.let { feed ->
                val index = mycollectFeedAdapter.getItemPosition(feed)
                // The share count is raised only on the local entry, and only that row is redrawn.
                feed.countShare += 1
                mycollectFeedAdapter.notifyItemChanged(index)
                // Cleared so that a later share event does not raise the same entry's count again.
                shareFeed = null
            }
        }
    }

    override fun layoutId(): Int = R.layout.fragment_child_create

    // Left empty; loading state is shown through loadsir.
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    companion object {
        fun newInstance(name: String): HistoryChildFragment {
            val args = Bundle()
            // Tab names map to type: "创作圈" to 2, "文章" to 0, "文案" to 1. Any other name falls back to
            // 0, the same as "文章".
            val type = if ("创作圈" == name) {
                2
            } else if ("文章" == name) {
                0
            } else if ("文案" == name) {
                1
            } else {
                0
            }
            // Stored as a Long to match the getLong read in initView.
            args.putLong("type", type.toLong())
            val fragment = HistoryChildFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
