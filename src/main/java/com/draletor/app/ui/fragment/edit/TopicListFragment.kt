/*
 * Shows a paged, pull-to-refresh list of topics, lets the user pick at most one, and reports each
 * tap through a sticky EventBus event. The retry, load-more and refresh handlers in initView all
 * call getTopicListFixed with a cursor (lastFileID, rowNumber) and a page size of 20.
 * createObserver appends each returned page to data, the list handed to the adapter, then advances
 * the cursor and preselects the item whose id matches the "topicid" argument. currentNum records
 * the selected position across taps and page loads.
 */
package com.draletor.app.ui.fragment.edit

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.blankj.utilcode.util.ConvertUtils
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.ui.fragment.edit.adapter.TopicListAdapter
import com.draletor.app.ui.fragment.edit.event.TopicEvent
import com.draletor.app.ui.fragment.me.model.TopicBean
import com.draletor.app.viewmodel.request.RequestTopicViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_topiclist.*
import org.greenrobot.eventbus.EventBus

class TopicListFragment : BaseVmFragment<RequestTopicViewModel>() {
    private lateinit var loadsir: LoadService<Any>
    /**
     * Position of the selected topic, or -1 when none; set both by taps and by the preselection in
     * createObserver.
     */
    var currentNum = -1
    /**
     * Compared with each newly loaded item's id, as a string, to choose which topic starts
     * selected.
     */
    private var Topicid: String? = ""
    private var data: ArrayList<TopicBean> = ArrayList()
    private val topicListAdapter: TopicListAdapter by lazy { TopicListAdapter(data) }
    /**
     * Paging cursor: lastFileID is the id of the last loaded item and rowNumber the count of
     * loaded items; refresh resets both to 0.
     */
    private var lastFileID: Long = 0
    private var rowNumber: Long = 0
    override fun layoutId() = R.layout.fragment_topiclist

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            Topicid = it.getString("topicid")
        }
        tv_bar_title.setText("话题列表")
        img_bar_back!!.setOnClickListener {

                nav().navigateUp()

        }
        // Retry reuses the current cursor, so a failed later page is requested again rather than
        // the first one.
        loadsir = swipeRefresh.loadServiceInit {
            // 点击重试时触发的操作
            loadsir.showLoading()
            mViewModel.getTopicListFixed(true, lastFileID, rowNumber, 20)
        }
        recyclerView.init(LinearLayoutManager(context), topicListAdapter).addItemDecoration(SpaceItemDecoration(0,
            ConvertUtils.dp2px(8f)))
        swipeRefresh.initLoadMore {
            mViewModel.getTopicListFixed(false, lastFileID, rowNumber, 20)
        }
        // The list and cursor are cleared before requesting, so the observer appends the first
        // page to an empty list.
        swipeRefresh.init {
            data.clear()
            topicListAdapter.notifyDataSetChanged()
            lastFileID = 0L
            rowNumber=0
            mViewModel.getTopicListFixed(true, lastFileID, rowNumber, 20)
        }
        topicListAdapter.setCheckTopicClick { item: TopicBean, v: View, position: Int ->
            var pos = -1
            var i = 0
            val len: Int = topicListAdapter.data.size
            while (i < len) {
                val currentSelected: Boolean = topicListAdapter.data.get(i).selected
                if (currentSelected) {
                    pos = i
                    break
                }
                i++
            }
            if (pos >= 0) {
                topicListAdapter.data.get(pos).selected = false
                topicListAdapter.notifyItemChanged(pos)
            }
            for (itme in topicListAdapter.data){
                itme.selected=false
            }
            when {
                // With nothing selected the tapped row becomes selected; tapping the selected row
                // again leaves none; any other row moves the selection. For example, with
                // currentNum 2, a tap on 5 sets currentNum to 5, and a second tap on 5 sets it to
                // -1.
                currentNum==-1 -> {
                    topicListAdapter.data.get(position).selected = true
                    currentNum=position

                }
                currentNum==position->{
                    for (itme in topicListAdapter.data){
                        itme.selected=false
                    }
                    currentNum=-1

                }
                currentNum!=position->{
                    for (itme in topicListAdapter.data){
                        itme.selected=false
                    }
                    topicListAdapter.data.get(position).selected = true
                    currentNum=position
                }
            }
            topicListAdapter.notifyItemChanged(position)
            // The event carries the tapped item whether it ended selected or not. Its selected
            // flag tells which. It is sticky: the editor that opened this list is stopped until it
            // shows again.
            var event= TopicEvent(topicListAdapter.data.get(position))
         EventBus.getDefault().postSticky(event)
        }
        // 监听返回键操作
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                    nav().navigateUp()

            }
        })
    }

    /**
     * The first request uses the cursor at its initial 0 and 0.
     */
    override fun lazyLoadData() {
        mViewModel.getTopicListFixed(true, lastFileID, rowNumber, 20)
    }

    override fun createObserver() {
        mViewModel.topiclistDataState.observe(this) {
            // 请求成功，显示数据
            if (it !=null){
                if (it.listData.size>0) {
                    data.addAll(it.listData)
                    // After a first page of 20, lastFileID becomes the id of item 19 and rowNumber
                    // 20, and the next load-more sends both.
                    lastFileID = if (data.size <= 0) 0 else data.get(data.size - 1).id
                    rowNumber = (data.size).toLong()
                   var listData= data
                    val len = listData.size
                    // 选中传入的话题
                    for (i in (len - it.listData.size) until len) {
                        if (listData.get(i).id.toString()==Topicid){
                            listData[i].selected=true
                            currentNum=i
                            break
                        }
                    }
                }

            }
            // A null result, or one flagged isFirstEmpty, shows the empty view; otherwise both the
            // refresh and the load-more indicators stop and the whole list redraws.
            if (it !=null&&!it.isFirstEmpty ) {
                loadsir.showSuccess();
                swipeRefresh.finishRefresh()
                swipeRefresh.finishLoadMore()
                recyclerView?.getAdapter()!!.notifyDataSetChanged();
                dismissLoading()

            } else {

                    loadsir.showEmpty();
                    swipeRefresh.finishRefresh()
            }



        }
    }

    override fun showLoading(message: String) {
        showLoadingExt()
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }
}
