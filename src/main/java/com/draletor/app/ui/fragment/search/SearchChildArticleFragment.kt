/*
 * Shows feed search results for one keyword and pages them through SearchViewModel, while follow
 * changes go through CreateViewModel. The keyword comes from the fragment arguments and is
 * replaced whenever a SearchEvent arrives. rowNumber is the paging offset: it is reset to 0 for a
 * fresh search and set to the loaded item count after each page. Tapping an item opens a web page,
 * tapping an avatar opens the author's page, and the follow button toggles following; the follow
 * result is applied to every card by that author.
 */
package com.draletor.app.ui.fragment.search

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initFooter
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.weight.recyclerview.DefineLoadMoreView
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.ui.adapter.FeedStyle2Adapter
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.search.event.SearchEvent
import com.draletor.app.utils.CustomToAst
import com.draletor.app.viewmodel.state.SearchViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import kotlinx.android.synthetic.main.fragment_child_create.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 功能描述：搜索分类 动态
 */
class SearchChildArticleFragment : BaseVmFragment<CreateViewModel>() {

    private lateinit var loadsir: LoadService<Any>
    private var footView: DefineLoadMoreView? = null

    /**
     * Overwritten from the "keyword" argument in initView; every search call except the event
     * handler asserts it is non-null.
     */
    private var keyword: String? = ""
    /**
     * Offset sent as the first search argument; it only changes on a non-empty result, on
     * pull-to-refresh and on a SearchEvent.
     */
    private var rowNumber: Long = 0
    private var lastFileID: Long = 0

    private val data = arrayListOf<FollowFeedEntity>()
    private val searchFeedAdapter: FeedStyle2Adapter by lazy { FeedStyle2Adapter(data) }

    private val searchViewModel: SearchViewModel by viewModels()

    companion object {
        // Stores the keyword under "keyword", the key initView reads back.
        fun newInstance(keyword: String): SearchChildArticleFragment {
            val args = Bundle()
            args.putString("keyword", keyword)
            val fragment = SearchChildArticleFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_child_create
    }


    /**
     * Always starts from offset "0"; it depends on initView having already set keyword.
     */
    override fun lazyLoadData() {
        searchViewModel.search(true, "0", "0", "0", keyword!!)
    }

    override fun initView(savedInstanceState: Bundle?) {

        arguments?.let {
            keyword = it.getString("keyword")
        }

        // The retry action shows loading and asks for a refresh at the current rowNumber, which is
        // not reset here.
        loadsir = loadServiceInit(swipeRefresh) {
            showLoading(loadsir)
            searchViewModel.search(true, rowNumber.toString(), "0", "0", keyword!!)
        }


        val view = recyclerView.init(LinearLayoutManager(context), searchFeedAdapter)

        view.addItemDecoration(
            SpaceItemDecoration(
                0,
                ConvertUtils.dp2px(8.0f)
            )
        )

        // Load-more passes refresh false, so the observer appends the page instead of clearing the
        // list.
        footView = initFooter(view) {
            searchViewModel.search(false, rowNumber.toString(), "0", "0", keyword!!)
        }
        // Pull-to-refresh resets the offset so the first page is fetched again.
        init(swipeRefresh) {
            rowNumber = 0
            searchViewModel.search(true, rowNumber.toString(), "0", "0", keyword!!)
        }

        searchFeedAdapter.addChildClickViewIds(R.id.iv_m_header)
        searchFeedAdapter.addChildClickViewIds(R.id.btn_follow)
        searchFeedAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn_follow -> {

                    val item = adapter.data[position] as FollowFeedEntity

                    val userInfo = item.userInfo!!
                    // Sends the opposite state: a current isFollow of 1 sends 0, and any other
                    // value sends 1.
                    if (userInfo.isFollow == 1) {
                        mViewModel.follow(userInfo.uid.toString(), 0)
                    } else {
                        mViewModel.follow(userInfo.uid.toString(), 1)
                    }
                }
                R.id.iv_m_header -> {
                    val item = adapter.data[position] as FollowFeedEntity
                    val userInfo = item.userInfo

                    // Only userStatus 0 opens the user's page; a null userInfo or any other status
                    // shows the toast instead.
                    if (userInfo != null && userInfo.userStatus == 0) {
                        nav().navigate(R.id.action_to_ZoneFragment, Bundle().apply {
                            putString("uid", userInfo.uid.toString())
                        })
                    } else {

                        CustomToAst.ShowToast(
                            requireContext(),
                            "用户已注销"
                        )
                    }


                }
            }
        }

        searchFeedAdapter.setOnItemClickListener { adapter, view, position ->

            val feedDividerEntity = searchFeedAdapter.data[position]



            nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                putParcelable(
                    "info",
                    feedDividerEntity
                )

                // For example, style 1 with type 20 opens creativeTrends, style 1 with any other
                // type opens creativeArticle, and style 2 opens detailArticle whatever its type.
                if (feedDividerEntity.style == 1) {
                    if (feedDividerEntity.type == 20) {
                        putString("EXTRA_URL", "https://h5.feedsite.example/site/creativeTrends/${feedDividerEntity.fileID}")

                    } else {
                        putString("EXTRA_URL", "https://h5.feedsite.example/site/creativeArticle/${feedDividerEntity.fileID}")
                    }
                } else {
                    putString("EXTRA_URL", "https://h5.feedsite.example/site/detailArticle/${feedDividerEntity.fileID}")
                }


            })
        }
        searchFeedAdapter.setTopicClick {
            val bundle = Bundle()
            bundle.putString("topicid", it.toString())
            nav().navigateAction(R.id.action_to_TopicDetailsFragment, bundle)
        }


    }

    override fun createObserver() {

        mViewModel.followResultData.observe(viewLifecycleOwner) {
            if (it != null) {
                // Every card whose author uid matches is updated, so several posts by one author
                // change together; a feed without userInfo throws here.
                searchFeedAdapter.data.forEach { feed ->

                    if (feed.userInfo!!.uid == it.uid) {
                        feed.userInfo!!.isFollow = it.isFollow
                    }

                }
                searchFeedAdapter.notifyDataSetChanged()
            }
        }

        searchViewModel.searchviewModel.observe(viewLifecycleOwner) {

            // A refresh clears the old rows before the new page is added, so the offset restarts
            // from the new count.
            if (it.isRefresh) searchFeedAdapter.data.clear()
            if (it != null && it.listData.isNotEmpty()) {
                searchFeedAdapter.feedtype = "0"
                data.addAll(it.listData)
                // For example, 20 loaded rows make rowNumber 20, so the next load-more asks for
                // offset "20". An empty page leaves both values unchanged.
                lastFileID = if (data.size <= 0) 0 else data[data.size - 1].fileID
                rowNumber = data.size.toLong()
            }

            // A null result or a first page with no data shows the empty layout instead of the
            // list.
            if (it != null && !it.isFirstEmpty) {
                loadsir.showSuccess()

                swipeRefresh.finishRefresh()

                // Tells the list whether it is now empty and whether more pages exist, so the
                // footer can stop asking.
                recyclerView.loadMoreFinish(data.isEmpty(), it.hasMore)

                recyclerView.adapter!!.notifyDataSetChanged()

                // This fragment overrides dismissLoading with an empty body, so this call does
                // nothing here.
                dismissLoading()
            } else {
                loadsir.showEmpty()
                swipeRefresh.finishRefresh()

            }
        }


    }


    /**
     * A new keyword restarts paging at offset 0 and refreshes the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(searchEvent: SearchEvent) {
        keyword = searchEvent.keyword
        rowNumber = 0
        searchViewModel.search(true, rowNumber.toString(), "0", "0", keyword.toString())

    }

    /**
     * Registration lasts only from onStart to onStop, so SearchEvents posted while the fragment is
     * stopped are not received.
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
     * Both loading hooks are empty; the loading state comes from loadsir and swipeRefresh instead.
     */
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

}
