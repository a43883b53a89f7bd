/*
 * Shows the search results of type "trends" for one keyword as a paged feed, with pull-to-refresh,
 * load-more and an empty or retry state. Each search call goes out through SearchViewModel, and
 * its single observer either replaces or extends the shared item list and sets the next paging
 * offset. Taps on list items, avatars, follow, share, like, topic and image views send either a
 * view-model request or a navigation. Follow and share results come back through observers, which
 * then update the matching rows in place. While the fragment is started, a SearchEvent restarts
 * the search with a new keyword.
 */
package com.draletor.app.ui.fragment.search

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
import com.draletor.app.ui.fragment.search.event.SearchEvent
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.CustomToAst
import com.draletor.app.utils.ImagePreviewLoader
import com.draletor.app.viewmodel.state.SearchViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader
import kotlinx.android.synthetic.main.fragment_child_create.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchChildTrendsFragment : BaseVmFragment<CreateViewModel>()  {

    /**
     * Holds the item whose share screen was opened last, so that a later share-success event knows
     * which row's share count to raise.
     */
    private var shareFeed: FollowFeedEntity? = null
    private var keyword: String? = ""
    /**
     * Paging offset sent as the first search argument. It is reset to 0 on refresh and set to the
     * list size after each non-empty page: after pages of 10 and 10 items, the next request sends
     * "20".
     */
    private var rowNumber = 0L
    /**
     * Set to the fileID of the last loaded item, or 0 when the list is empty.
     */
    private var lastFileID = 0L
    /**
     * The adapter is built over this list, and each result page is appended here.
     */
    private val data = arrayListOf<FollowFeedEntity>()
    private val searchFeedAdapter: FeedStyle2Adapter by lazy {
        FeedStyle2Adapter(
            data
        )
    }
    private val searchViewModel: SearchViewModel by viewModels()
    private lateinit var loadsir: LoadService<Any>
    private var footView : DefineLoadMoreView? = null
    private val webViewModel: WebViewViewModel by viewModels()


    /**
     * Puts the keyword into the arguments under "keyword". initView reads it from there, and later
     * calls use keyword!!, so the fragment must be created this way.
     */
    companion object {
        fun newInstance(keyword: String) =
            SearchChildTrendsFragment().apply {
                arguments = Bundle().apply {
                    putString("keyword", keyword)
                }
            }
    }

    override fun layoutId() = R.layout.fragment_child_create

    override fun initView(savedInstanceState: Bundle?) {

        arguments?.let {
            keyword = it.getString("keyword")
        }
        // Retry repeats a refresh-style search at the current offset and shows the loading state
        // until the observer switches it.
        loadsir = swipeRefresh.loadServiceInit {
            // 点击重试时触发的操作
            loadsir.showLoading()
            searchViewModel.search(true, rowNumber.toString(), "1", "", keyword!!)
        }

        recyclerView.init(
            LinearLayoutManager(context),
            searchFeedAdapter
        ).addItemDecoration(SpaceItemDecoration(0, ConvertUtils.dp2px(8F)));

        // Load-more asks for the next page (isRefresh false) starting at rowNumber.
        footView = recyclerView.initFooter {
            searchViewModel.search(false, rowNumber.toString(), "1", "", keyword!!)
        }

        swipeRefresh.init {
            // Resetting the offset before the refresh makes the request start from the first
            // result again.
            rowNumber = 0
            searchViewModel.search(true, rowNumber.toString(), "1", "", keyword!!)
        }

        searchFeedAdapter.addChildClickViewIds(R.id.iv_m_header)
        searchFeedAdapter.addChildClickViewIds(R.id.btn_follow)
        searchFeedAdapter.addChildClickViewIds(R.id.layout_share)
        // Only the three view ids registered above reach this listener.
        searchFeedAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn_follow -> {
                    val item: FollowFeedEntity = adapter.data[position] as FollowFeedEntity;
                    val info = item.userInfo;
                    //1是关注0是未关注
                    if (info == null) {
                        CustomToAst.ShowToast(requireContext(), "用户已注销")
                    } else if (info.isFollow == 1) {
                        mViewModel.follow(info.uid.toString(), 0);
                    } else {
                        mViewModel.follow(info.uid.toString(), 1);
                    }

                }
                R.id.iv_m_header -> {
                    val item: FollowFeedEntity = adapter.data[position] as FollowFeedEntity;
                    // Opens the author's zone only when userInfo exists and userStatus is 0. Every
                    // other case gets the same toast as a missing user.
                    if (item.userInfo != null && item.userInfo!!.userStatus == 0) {
                        nav().navigate(R.id.action_to_ZoneFragment, Bundle().apply {
                            putString("uid", item.userInfo!!.uid.toString())
                        })
                    } else {
                        CustomToAst.ShowToast(requireContext(), "用户已注销")
                    }
                }
                R.id.layout_share -> {
                    val item: FollowFeedEntity = adapter.data[position] as FollowFeedEntity;
                    shareFeed = item;
                    // Maps the item style to the share type: style 0 gives "0", style 1 gives "2",
                    // and any other style gives "1".
                    val mType = if (shareFeed!!.style == 0) {
                        "0"
                    } else if (shareFeed!!.style == 1) {
                        "2"
                    } else {
                        "1"
                    }
                    val bundle =
                        Bundle().apply {
                            putString("mType", mType)
                            putParcelable("info", shareFeed)
                        }
                    nav().navigate(R.id.action_to_shareFragment, bundle)
                }
            }
        }

        // EXTRA_TYPE is "2" for style 1 and "0" otherwise. The page path is chosen by style and
        // type: style 1 with type 20, style 1 with any other type, or every other style. The
        // item's fileID is added to the chosen path.
        searchFeedAdapter.setOnItemClickListener { adapter, view, position ->
            //条目点击
            val item = searchFeedAdapter.data[position];
            nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                putParcelable("info", item)
                putString("EXTRA_TYPE", if (item.style == 1) "2" else "0")
                if ((item as FollowFeedEntity).style == 1) {
                    if (((item as FollowFeedEntity )).type == 20) {
                        putString(
                            "EXTRA_URL",
                            "https://h5.site.example/site/creativeTrends/" + (item as FollowFeedEntity).fileID
                        )
                    } else {
                        putString(
                            "EXTRA_URL",
                            "https://h5.site.example/site/creativeArticle/" + (item as FollowFeedEntity).fileID
                        )
                    }
                } else {
                    putString(
                        "EXTRA_URL",
                        "https://h5.site.example/site/detailArticle/" + (item as FollowFeedEntity).fileID
                    )
                }
            })
        }

        searchFeedAdapter.setTopicClick { fileid ->
            //话题点击
            nav().navigateAction(R.id.action_to_TopicDetailsFragment, Bundle().apply {
                putString("topicid", fileid.toString())
            })
        }

        // Builds the preview list from the path of each attachment in order and opens the preview
        // at the tapped position. An empty attachment list gives an empty preview list.
        searchFeedAdapter.setImageClick { attach, v, position ->
            //图片点击
            val imageInfo: MutableList<ImageViewInfo> = java.util.ArrayList<ImageViewInfo>()
            val size = attach.size
            if (size > 0) {
                for (i in 0 until size) {
                    val url = attach[i].path
                    val info = ImageViewInfo(url)
                    imageInfo.add(info)
                }
            }
            // The loader is set again on each tap, before the preview starts.
            ZoomMediaLoader.getInstance().init(ImagePreviewLoader());
            GPreviewBuilder.from(requireActivity())
                .setData(imageInfo)
                .setCurrentIndex(position)
                .setSingleFling(true)
                .setDrag(false)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .start();
        }
        // Picks the same paths and EXTRA_TYPE values as the item click. The one difference is that
        // a type 20 item whose status is 0 gets an extra preview query parameter.
        searchFeedAdapter.setQuanwenClick { str, v, position ->
            //全文点击
            val item = searchFeedAdapter.data[position];
            nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                putParcelable("info", item)
                if ((item as FollowFeedEntity).style == 1) {
                    if ((item as FollowFeedEntity).type == 20) {
                        putString(
                            "EXTRA_URL",
                            if((item as FollowFeedEntity).status==0){
                                "https://h5.site.example/site/creativeTrends/" + (item as FollowFeedEntity).fileID +"?isPrev=1"
                            }else{
                                "https://h5.site.example/site/creativeTrends/" + (item as FollowFeedEntity).fileID
                            }
                        )
                    } else {
                        putString(
                            "EXTRA_URL",
                            "https://h5.site.example/site/creativeArticle/" + (item as FollowFeedEntity).fileID
                        )
                    }
                    putString("EXTRA_TYPE", "2")
                } else {
                    putString(
                        "EXTRA_URL",
                        "https://h5.site.example/site/detailArticle/" + (item as FollowFeedEntity).fileID
                    )
                    putString("EXTRA_TYPE", "0")
                }
            })
        }

        // Sends 4 as the last argument when the item is already praised and 5 when it is not. The
        // result comes back through clickStatus.
        searchFeedAdapter.setPraiseaClick { item, v, position ->
            if ((item as FollowFeedEntity).isPraise) {
                webViewModel.checkLike("2",item.fileID.toString(),4);
            } else {
                webViewModel.checkLike("2",item.fileID.toString(),5);
            }
        }
    }

    override fun createObserver() {
        webViewModel.clickStatus.value = false // a view built again (back from a result) does not toast the old answer
        webViewModel.clickStatus.observe(viewLifecycleOwner) {
            if (it) {
                "提交成功".toast()
            }
        }
        // Applies the new follow state to every row whose author has the same uid, since one
        // author can appear in several results. Rows without userInfo are skipped, and then the
        // whole list is redrawn.
        mViewModel.followResultData.observe(viewLifecycleOwner) { info ->
            if (info != null) {
                for (item in searchFeedAdapter.data) {
                    val userInfo = item.userInfo ?: continue;
                    if (userInfo.uid == info.uid) {
                        item.userInfo!!.isFollow = info.isFollow;
                    }
                }
                searchFeedAdapter.notifyDataSetChanged();
            }

        }
        // A refresh result clears the old rows before the new page is appended. Any non-empty page
        // also moves rowNumber to the new total, so the next load-more continues from there.
        searchViewModel.searchviewModel.observe(viewLifecycleOwner) {
            if (it.isRefresh) {
                searchFeedAdapter.data.clear()
            }
            if (it != null && it.listData.size > 0) {
                searchFeedAdapter.feedtype = "2";
                data.addAll(it.listData)
                lastFileID = if (data.size > 0) {
                    data[data.size - 1].fileID
                } else {
                    0
                }
                rowNumber = data.size.toLong()
            }
            // isFirstEmpty switches to the empty layout. Any other result shows the list and tells
            // the footer whether more pages remain.
            if (it == null || it.isFirstEmpty) {
                loadsir.showEmpty()
                swipeRefresh.finishRefresh()
            } else {
                loadsir.showSuccess()
                swipeRefresh.finishRefresh()
                recyclerView.loadMoreFinish(data.isEmpty(), it.hasMore)
                recyclerView.adapter!!.notifyDataSetChanged()
                dismissLoading()
            }
        }

        // Runs only when a share was started from this list. The remembered item's share count
        // goes up by one, its row is redrawn, and the item is then cleared so a later event cannot
        // count it again.
        eventViewModel.shareEvent.observeInFragment(this) {
            //分享成功
            if(shareFeed == null){
                return@observeInFragment;
            }
            val itemPosition = searchFeedAdapter.getItemPosition(shareFeed)
            shareFeed!!.countShare = shareFeed!!.countShare+1;
            searchFeedAdapter.notifyItemChanged(itemPosition)
            shareFeed = null
        }
    }


    /**
     * The first load always starts at offset "0", whatever rowNumber holds.
     */
    override fun lazyLoadData() {
        searchViewModel.search(true, "0", "1", "", keyword!!)
    }

    /**
     * Left empty because loading and success states are shown through loadsir. Calls from the base
     * class, including the one in the result observer, do nothing.
     */
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    /**
     * Registering here and unregistering in onStop means SearchEvents reach this fragment only
     * while it is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    /**
     * A new keyword from the search box replaces the stored one, resets the offset and runs a
     * refresh search. The result then clears and reloads the list through the search observer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun   onMessageEvent(searchEvent: SearchEvent) {
        keyword = searchEvent.keyword;
        rowNumber = 0
        searchViewModel.search(true, rowNumber.toString(), "1", "", keyword.toString())
    }
}
