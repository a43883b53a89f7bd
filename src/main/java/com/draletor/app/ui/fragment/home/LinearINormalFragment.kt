package com.draletor.app.ui.fragment.home

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.home.event.RefreshEvent
import com.draletor.app.ui.fragment.home.item.NormalItem
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.state.ArticleViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.util.toJson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows one channel's article feed as a vertical list. Paging uses the last item's fileID and the
 * running row count. Tapping an item opens a web page and records its fileID in read history.
 */
class LinearINormalFragment : BaseVmFragment<ArticleViewModel>(),
    NormalItem.ViewItemClickListener {
    companion object {
        private const val COLUMN_ID = "column_id"
        /**
         * The channel is stored both in the field and in the arguments bundle. lazyLoadData
         * re-reads it from the bundle, and only the bundle is restored when Android recreates the
         * fragment.
         */
        fun newInstance(cid : Channel): LinearINormalFragment {
            val fragment = LinearINormalFragment()
            fragment.cid = cid
            val bundle = Bundle()
            bundle.putSerializable(COLUMN_ID, cid)
            fragment.arguments = bundle
            return fragment
        }
    }

    var cid : Channel? = null

    /*数据加载器*/
    private lateinit var loadsir: LoadService<Any>
    /**
     * Paging cursor: the fileID of the last item held in data, or 0 when starting from the top.
     */
    private var lastFileID : Long = 0L
    /**
     * Count of items held, sent with lastFileID so the next page starts after them; for example,
     * after 20 items this is 20.
     */
    private var rowNumber : Long = 0L

    var recyclerView: RecyclerView? = null
    /**
     * The adapter shares this list, so changes made here appear after notifyDataSetChanged.
     */
    private val data: MutableList<FollowFeedEntity> = ArrayList()

    override fun layoutId(): Int =  R.layout.fragment_recycler_view

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView= view?.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        val adapter: MultiTypeAdapter= MultiTypeAdapter(data)
        adapter.register(FollowFeedEntity::class.java, NormalItem(this))
        recyclerView?.adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).setEnableLoadMore(true)
        // Load-more passes false, so the next page is appended to the existing items.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).initLoadMore {
            getData(false)
        }

        // Retrying from the LoadService placeholder shows loading and restarts from the first
        // page.
        loadsir = requireView().findViewById<View>(R.id.srl_my_collect).loadServiceInit {
            showLoading(loadsir)
            lazyLoadData()
        }
    }

    /**
     * 懒加载
     */
    override fun lazyLoadData() {
        cid = arguments?.getSerializable(COLUMN_ID) as Channel?
        lastFileID = 0L
        rowNumber = 0L
        getData(true)
    }


    private fun getData(isRefresh: Boolean) {
        // cid must be set before this runs; cid!! throws if no channel was stored. The last
        // argument is always an empty string.
        mViewModel.getArticleList(isRefresh,false,cid!!.cid.toString(),lastFileID,rowNumber,"")
    }

    override fun createObserver() {
        mViewModel.articleViewModel.observe(this) { state ->
            Log.e("Current Fragment cid = ", "" + cid)
            // Items are added only when the state carries at least one, so an empty page leaves
            // data and both cursors unchanged. For example, a refresh with 10 items clears data,
            // adds 10, sets rowNumber to 10 and sets lastFileID to the tenth item's fileID.
            if(state != null && state.listData.size > 0){
                if(state.isRefresh){
                    data.clear()
                }
                data.addAll(state.listData)
                lastFileID = if(data.size > 0)data.get(data.size - 1).fileID else 0L
                rowNumber = data.size.toLong()
            }
            // A null state or a first-time empty result goes to the empty placeholder and stops
            // the refresh. Otherwise the content is shown and load-more is finished, marked as
            // having no more data when hasMore is false.
            if(state != null && !state.isFirstEmpty){
                loadsir.showSuccess()
                if (!state.hasMore)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishLoadMoreWithNoMoreData()
                else
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishLoadMore()
                recyclerView?.adapter!!.notifyDataSetChanged()
                dismissLoading()
            }else
            {
                showEmpty(loadsir)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_collect).finishRefresh()
            }
        }
        // Home-to-top events scroll this list back to its first item.
        eventViewModel.homeToTopEvent.observeInFragment(this){
            resetToTop()
        }
    }

    override fun showLoading(message: String) {
        showLoadingExt()
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

     fun resetToTop() {
        recyclerView?.let {
            (it.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        }
    }

    override fun onItemClick(type: Int, item: FollowFeedEntity) {

        // Items with type 3 open the common web view fragment with a linkDetail URL. All other
        // items open the web fragment with a detailArticle URL, and both pass the item under
        // "info".
        if(item.type == 3)
        {
            nav().navigateAction(R.id.action_to_webviewcommonFragment, Bundle().apply {
                putParcelable("info", item)
                putString("EXTRA_URL","https://h5.portal.example/site/linkDetail/"+item.fileID)
            })
        }else
        {
            nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                putParcelable("info", item)
                putString("EXTRA_URL","https://h5.portal.example/site/detailArticle/"+item.fileID)
            })
        }
        savareadhistory(item.fileID.toString())

    }

    override fun onStart() {
        super.onStart()
        // The fragment is registered only between onStart and onStop, so it does not receive
        // RefreshEvents posted while it is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event : RefreshEvent?) {
        if(event != null && event.channel != null ) {
            val type =  event.channel!!.cid.toString()
            // Reloads from the first page only when the event's channel cid matches this
            // fragment's argument channel, compared as strings. The cast throws if no channel was
            // stored in the arguments.
            if(type == (arguments?.getSerializable(COLUMN_ID) as Channel).cid.toString()){
                lastFileID = 0L
                rowNumber = 0L
                getData(true)
            }
        }
     }

    /**
     * Appends fileid to the cached read-history list and writes the whole list back as JSON.
     * Entries are not checked for duplicates, so reopening an item adds it again.
     */
    fun savareadhistory(fileid:String)
    {
        if(StringUtils.isEmpty(fileid))return
        var list:MutableList<String> = com.draletor.mvvm.util.CacheUtil.getReadHistoryData();
        list.add(fileid)
        com.draletor.mvvm.util.CacheUtil.setReadHistoryData(list.toJson())
    }

}
