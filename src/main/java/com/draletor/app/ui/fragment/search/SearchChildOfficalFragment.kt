/*
 * Shows one tab of search results as a paged feed list. The keyword comes from the fragment
 * arguments or a posted SearchEvent, and each fetch goes through searchViewModel.search. Results
 * return through the searchviewModel observer, which clears or appends to data, moves rowNumber to
 * the loaded count and settles the LoadSir, refresh and load-more widgets. Row taps open a web
 * page, a user zone or a topic. Follow taps go through mViewModel.follow, and the followResultData
 * observer then updates every row by that user.
 */
package com.draletor.app.ui.fragment.search

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述:搜索页面子fragment
 */
class SearchChildOfficalFragment : BaseVmFragment<CreateViewModel>() {

    private lateinit var loadsir: LoadService<Any>
    /**
     * Offset sent to search. It is set to data.size after each non-empty result and reset to 0 by
     * pull-to-refresh and a new keyword; after two results of 10 rows it is 20, so the footer asks
     * from row 20.
     */
    private var rowNumber: Long = 0 // 记录 加载页码
    /**
     * Holds the fileID of the last row in data after each non-empty result, or 0 when data is
     * empty.
     */
    private var lastFileID: Long = 0 // 记录最后加载的id 页码
    private var footView: DefineLoadMoreView? = null
    private var keyword: String? = "" // 关键词
    // 定义列表数据集合
    private val data = java.util.ArrayList<FollowFeedEntity>()

    /**
     * Built lazily, on first use in initView, with data as its backing list.
     */
    private val searchFeedAdapter: FeedStyle2Adapter by lazy { FeedStyle2Adapter(data) }

    private val searchViewModel : SearchViewModel by viewModels()

    companion object {
        // Stores the keyword under "keyword", the key initView reads back into the keyword field.
        fun newInstance(keyword: String): SearchChildOfficalFragment {
            val args = Bundle()
            args.putString("keyword", keyword)
            val fragment = SearchChildOfficalFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun layoutId() = R.layout.fragment_child_create

    override fun lazyLoadData() {
        // First page from offset "0"; keyword must be non-null by now, since !! throws on null.
        searchViewModel.search(true, "0", "2", "0", keyword!!)
    }


    override fun initView(savedInstanceState: Bundle?) {
        // 获取传递过来的数据
        arguments?.run {
            keyword = getString("keyword")
        }
        // LoadSir wraps the refresh layout; on retry it shows loading again and re-requests from
        // the current rowNumber with the first argument true.
        loadsir = view!!.findViewById<View>(R.id.swipeRefresh).loadServiceInit { // 点击重试时触发的操作
            loadsir.showLoading()
            searchViewModel.search(true, rowNumber.toString(), "2", "0", keyword!!)
        }

        //搜索布局，初始化
        view!!.findViewById<SwipeRecyclerView>(R.id.recyclerView).run {
            init(LinearLayoutManager(this@SearchChildOfficalFragment.context), searchFeedAdapter)
            addItemDecoration(SpaceItemDecoration(0, ConvertUtils.dp2px(8f)))
            // The only call that passes false; it starts at rowNumber so the new rows follow those
            // already shown.
            footView = initFooter {
                searchViewModel.search(false, rowNumber.toString(), "2", "0", keyword!!) // 搜索
            }
        }
        //下拉刷新
        view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).init {
            // Resetting the offset first makes the refresh fetch from the top rather than after
            // the rows already loaded.
            rowNumber = 0
            searchViewModel.search(true, rowNumber.toString(), "2", "0", keyword!!)
        }
        //添加点击事件
        searchFeedAdapter.run {
            // Child views must be registered here or the child click listener below never receives
            // their taps.
            addChildClickViewIds(R.id.iv_m_header )
            addChildClickViewIds(R.id.btn_follow)

            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {

                    // 用户头像点击事件
                    R.id.iv_m_header ->{
                        // 跳转个人主页
                        val item = (adapter.data[position] as FollowFeedEntity)
                        val userInfo = item.userInfo
                        // A null userInfo also falls to the toast branch; only userStatus 0 opens
                        // the zone page.
                        if (userInfo != null && userInfo.userStatus == 0) {
                            var bundle = Bundle()
                            bundle.putString("uid", userInfo.uid.toString())
                            nav().navigate(R.id.action_to_ZoneFragment, bundle)
                        } else {
                            // 用户已注销
                            CustomToAst.ShowToast(requireContext(), "用户已注销")
                        }
                    }

                    // 关注点击事件
                    R.id.btn_follow ->{
                        // The !! assumes any row showing a follow button carries userInfo.
                        val item = (adapter.data[position] as FollowFeedEntity).userInfo!!

                        // 取消关注
                        if(item.isFollow == 1) {
                            // isFollow 1 sends 0 to unfollow; any other value, such as 0, sends 1
                            // to follow.
                            mViewModel.follow(item.uid.toString(),0)
                        }else {
                            // 关注
                            mViewModel.follow(item.uid.toString(),1)
                        }
                    }
                }
            }

            // 跳转web页面（html 样式对接）
            setOnItemClickListener { adapter, view, position ->
                val item = (searchFeedAdapter.data[position] as FollowFeedEntity)
                //跳转web页面（html 样式对接）
                val bundle = Bundle()
                // The whole entity travels under "info" next to the URL chosen below.
                bundle.putParcelable("info", item)
                //样式1
                if (item.style == 1) {
                    //biz 20时，链接地址默认creativeTrends，其他都是creativeArticle
                    if (item.type == 20) {
                        bundle.putString("EXTRA_URL", "https://h5.feedsite.example/site/creativeTrends/${item.fileID}")

                    } else {
                        bundle.putString("EXTRA_URL", "https://h5.feedsite.example/site/creativeArticle/${item.fileID}")
                    }
                    //样式2
                } else {
                    // Any style other than 1 takes this third URL form and also sets EXTRA_TYPE
                    // "1"; style 1 picks between the first two forms by type, with 20 taking the
                    // first.
                    bundle.putString("EXTRA_URL", "https://h5.feedsite.example/site/detailOffical/${item.fileID}")
                    bundle.putString("EXTRA_TYPE", "1")
                }
                nav().navigateAction(R.id.action_to_webFragment, bundle)


            }

            // 话题跳转
            setTopicClick {
                val bundle = Bundle()
                // The topic id from the callback is passed as a string under "topicid".
                bundle.putString("topicid", it.toString())
                nav().navigateAction(
                    R.id.action_to_TopicDetailsFragment,
                    bundle
                )
            }
        }
    }

    override fun createObserver() {

        // 关注数据 监听
        mViewModel.followResultData.observe(viewLifecycleOwner) {
            // Every row whose author uid matches is updated, since one user can have several rows,
            // and then the whole list is redrawn; each row needs userInfo or !! throws.
            if(it != null) {
                // 获取所有post id =userid的 样式
                for ( item in searchFeedAdapter.data){
                    // 刷新item状态
                    if (item.userInfo!!.uid ==it.uid ){
                        item.userInfo!!.isFollow = it.isFollow
                    }
                }
                searchFeedAdapter.notifyDataSetChanged()
            }

        }

        searchViewModel.searchviewModel.observe(viewLifecycleOwner, Observer {
            // A refresh result clears the old rows first, so rows from an earlier keyword or
            // offset do not stay above the new ones.
            if (it.isRefresh) {
                searchFeedAdapter.data.clear()
            }
            // An empty listData leaves data and rowNumber unchanged, so the next footer request
            // asks from the same offset.
            if(it!=null&&it.listData.size>0){
            //将列表数据 分样式
                searchFeedAdapter.run {
                    // The adapter's feedtype is set to "1" before the new rows are added.
                    feedtype = "1"
                }
                // 列表数据
                data.addAll(it.listData)
                // 设置最后一个数据id ，为最后记录的表id
                lastFileID=
                    if (data.size <= 0)
                        // With three rows whose fileIDs are 7, 9 and 12, lastFileID becomes 12.
                        0 else
                        data[data.size - 1].fileID
                 // 记录页数
                rowNumber = data.size.toLong()
            }
            
            //设置下拉刷新完成
            if (it != null && !it.isFirstEmpty) {
                // Unless the result is marked first-empty, content is shown and the load-more
                // footer is told whether data is empty and whether hasMore allows another page.
                loadsir.showSuccess()//证明数据获取成功
                // 搜索布局 下拉 成功
                view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
                view!!.findViewById<SwipeRecyclerView>(R.id.recyclerView).loadMoreFinish(data.isEmpty(), it.hasMore)
                view!!.findViewById<SwipeRecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
                dismissLoading()
            } else {
                // 搜索布局 下拉 失败
                loadsir.showEmpty()
                // On the empty path only the refresh spinner is finished; the load-more footer is
                // not updated here.
                view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
            }
        })

    }

    /**
     * Left empty, so base-class loading calls show nothing in this fragment.
     */
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }
    // This method will be called when a SearchEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN) // 定义在主线程中处理
    fun onMessageEvent(searchEvent: SearchEvent) {
        // The new keyword replaces the old one, which later retry, refresh and footer requests
        // also use.
        keyword = searchEvent.keyword
        // A new keyword starts from the first row, as pull-to-refresh does.
        // keyword.toString() does not throw on null, unlike keyword!! elsewhere.
        rowNumber = 0
        searchViewModel.search(true, rowNumber.toString(), "2", "0", keyword.toString()) // 搜索
    }


    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means SearchEvents posted while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
