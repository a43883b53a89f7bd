/*
 * Shows one channel's news feed as a paged list, and opens, shares and records the reading history
 * of tapped items. The channel comes from the arguments set by newInstance. lazyLoadData and the
 * load-more callback both call getData, and each result from the view model's articleViewModel is
 * appended to data, which moves the paging cursor (lastFileID, rowNumber) to the last row. A
 * RefreshEvent for the same channel clears the list and reloads from the start, and a home-to-top
 * event scrolls back to the first row.
 */
package com.draletor.app.ui.fragment.home

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.app.weight.NestedChildRecyclerView
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.home.event.RefreshEvent
import com.draletor.app.ui.fragment.home.item.FirstNewsItem
import com.draletor.app.ui.fragment.home.item.NormalItem
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.state.ArticleViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.util.toJson
import com.draletor.mvvm.util.CacheUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 刷新 快讯list
 */
class FastNewsFragment : BaseVmFragment<ArticleViewModel>(), NormalItem.ViewItemClickListener {

    var recyclerView: NestedChildRecyclerView? = null

    private lateinit var loadsir: LoadService<Any>
    /**
     * The adapter is built on this same list; the observer appends to it and onMessageEvent clears
     * it.
     */
    private val data = mutableListOf<FollowFeedEntity>()
    /**
     * Paging cursor sent with each request: the number of rows already held, reset to 0 for a
     * fresh load.
     */
    private var rowNumber: Long = 0
    /**
     * fileID of the last row held, or 0 when loading starts over.
     */
    private var lastFileID: Long = 0
    private var cid: Channel? = null

    override fun layoutId() = R.layout.fragment_recycler_view

    override fun initView(savedInstanceState: Bundle?) {

        recyclerView = view?.findViewById(R.id.recycler_view) as NestedChildRecyclerView?
        recyclerView?.layoutManager = LinearLayoutManager(activity)

        val adapter = MultiTypeAdapter(data)
        // Passing this fragment as the listener routes each row's share and open taps to
        // onItemClick.
        adapter.register(FollowFeedEntity::class.java, FirstNewsItem(this)) //普通的文章样式
        recyclerView?.adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).setEnableLoadMore(true)
        // Pulling past the end asks for the next page using the current cursor.
        initLoadMore(requireView().findViewById(R.id.srl_my_collect)) {
            getData(false)
        }
        // A retry from the status view shows the loader and restarts from the first page.
        loadsir = loadServiceInit(requireView().findViewById(R.id.srl_my_collect)) {
            loadsir.showLoading()
            lazyLoadData()
        }
    }


    override fun lazyLoadData() {
        cid = arguments?.getSerializable(COLUMN_ID) as Channel?
        lastFileID = 0
        rowNumber = 0
        getData(true)
    }


    /*** 获取文章列表*/
    private fun getData(isRefresh: Boolean) {
        // Both !! operators throw a NullPointerException if no channel was passed in the arguments
        // or if its cid is null.
        mViewModel.getArticleList(isRefresh, false, cid!!.cid!!.toString(), lastFileID, rowNumber, "")
    }


    override fun createObserver() {
        mViewModel.articleViewModel.observe(this, Observer {
            if (it != null) {
                if (it.listData.size > 0) {
                    data.addAll(it.listData)
                    // The cursor follows the appended rows: for example, 20 rows whose last fileID
                    // is 5012 give lastFileID 5012 and rowNumber 20 for the next page.
                    lastFileID = if (data.size <= 0) 0 else data[data.size - 1].fileID
                    rowNumber = data.size.toLong()
                }
            }
            // A null result or an isFirstEmpty result shows the empty view; otherwise hasMore
            // decides whether the load-more footer closes normally or as having no more data.
            if (it != null && !it.isFirstEmpty) {
                loadsir.showSuccess()
                if (!it.hasMore)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishLoadMoreWithNoMoreData()
                else
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishLoadMore()
                recyclerView!!.adapter!!.notifyDataSetChanged()
                dismissLoading()
            } else {
                loadsir.showEmpty()
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishRefresh()
            }
        })

        eventViewModel.homeToTopEvent.observeInFragment(this, Observer {
            resetToTop()
        })
    }

    fun resetToTop() {
        if (recyclerView != null) {
            (recyclerView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)

        }
    }

    override fun onItemClick(type: Int, item: FollowFeedEntity) {
        //点击分享
        if (type == 1) {
            var articleType = ""
            // Style 0 maps to share type "0", style 1 maps to "2", and any other style maps to
            // "1".
            if (item.style == 0) {
                articleType = "0"
            } else if (item.style == 1) {
                articleType = "2"
            } else {
                articleType = "1"
            }
            val bundle = Bundle()
            bundle.putString("mType", articleType)
            bundle.putParcelable("info", item)
            nav().navigate(R.id.action_to_shareFragment, bundle)
        } else {
            //文章，新闻，处理
            if (item.type == 3) {
                nav().navigateAction(R.id.action_to_webviewcommonFragment, Bundle().apply {
                    putParcelable("info", item)
                    putString("EXTRA_URL", "https://h5.news.example/site/linkDetail/${item.fileID}")
                })
            } else {
                nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                    putParcelable("info", item)
                    putString("EXTRA_URL", "https://h5.news.example/site/detailArticle/${item.fileID}")
                })
            }
        }
        // Runs for shares and opens alike.
        savareadhistory(item.fileID.toString())
    }

    override fun onStart() {
        super.onStart()
        // The fragment is subscribed only between onStart and onStop, so RefreshEvents posted
        // while it is stopped do not reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshEvent?) {
        if (event != null && event?.channel != null) {
            // Only an event for this fragment's channel, compared by cid as a string, resets the
            // cursor and reloads; events for other channels are ignored.
            if (event?.channel?.cid.toString() == cid!!.cid!!.toString()) {
                lastFileID = 0
                rowNumber = 0
                data.clear()
                getData(true)
            }
        }
    }

    /**
     * Left empty, so the base class's loading hooks do nothing in this fragment.
     */
    override fun dismissLoading() {}

    override fun showLoading(message: String) {}

    companion object {
        private const val COLUMN_ID = "column_id"

        /**
         * Stores the channel as a Serializable under COLUMN_ID, where lazyLoadData reads it back.
         */
        fun newInstance(cid: Channel): FastNewsFragment {
            val articleFragment = FastNewsFragment()
            val bundle = Bundle()
            bundle.putSerializable(COLUMN_ID, cid)
            articleFragment.arguments = bundle
            return articleFragment
        }
    }


    fun savareadhistory(fileid: String) {
        if (StringUtils.isEmpty(fileid)) {
            return
        }
        val mHistoryList = CacheUtil.getReadHistoryData()
        // The id is appended even if it is already in the list, and then the whole list is saved
        // back as JSON.
        mHistoryList.add(fileid)
        CacheUtil.setReadHistoryData(mHistoryList.toJson())
    }


}
