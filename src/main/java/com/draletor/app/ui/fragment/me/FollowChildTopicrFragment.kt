/*
 * Shows a paged list of the user's followed topics with pull-to-refresh, load-more and a status
 * page for loading and empty states. Each first-page load (first lazy load, retry, pull refresh,
 * or a finished follow action) resets the paging cursor to zero and asks for a refresh. Load-more
 * sends the current cursor. The observer appends results, takes the next cursor from the new list,
 * and picks the status page. The status page is set up in initView, so that must run before
 * lazyLoadData or the observer use it.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.weight.recyclerview.DefineLoadMoreView
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.me.adapter.FollowChildTopicAdapter
import com.draletor.app.ui.fragment.me.model.TopicBean
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import kotlinx.android.synthetic.main.fragment_child_myfollow.*

class FollowChildTopicrFragment : BaseVmFragment<RequestCollectViewModel>() {

    // Lazy, so the adapter is built on first use, after the list below already exists.
    private val followChildTopicAdapter: FollowChildTopicAdapter by lazy { FollowChildTopicAdapter(data) }

    private val data: ArrayList<TopicBean> = arrayListOf()

    private lateinit var loadsir: LoadService<Any>

    // Paging cursor: the id of the last loaded item, or 0 for the first page.
    private var  lastFileID:Long =0

    // Count of loaded items, sent with the cursor for the next page.
    private var rowNumber:Long =0

    private var footView: DefineLoadMoreView? = null

    private val createViewModel by viewModels<CreateViewModel>()

    override fun layoutId(): Int {
        return R.layout.fragment_child_myfollow
    }

    override fun initView(savedInstanceState: Bundle?) {
        //状态页配置
        loadsir = swipeRefresh.run {
            // Retry restarts paging from the first page.
            loadServiceInit(swipeRefresh) {
                //点击重试时触发的操作
                loadsir.showLoading()
                lastFileID = 0; rowNumber = 0
                mViewModel.getMyTopicFollow(true,lastFileID,rowNumber)
            }
        }
        //初始化 recyclerView
        recyclerView.init(LinearLayoutManager(context), followChildTopicAdapter)
        // Load-more passes refresh=false with the current cursor.
        swipeRefresh.initLoadMore {
             mViewModel.getMyTopicFollow(false,lastFileID,rowNumber)
        }
        //初始化 SmartRefreshLayout
        swipeRefresh.init {
            //触发刷新监听时请求数据
            lastFileID=0
             rowNumber=0
            mViewModel.getMyTopicFollow(true,lastFileID,rowNumber)
        }
        // Sends a follow request for the clicked topic; its result triggers a full reload.
        followChildTopicAdapter.setFollowTopicClick{bean, view, position ->
            createViewModel.followTopic(
                bean.id.toString(),
                2
            )
        }
        followChildTopicAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as TopicBean
            val bundle = bundleOf("topicid" to bean.id.toString())
            // Passes the topic id as a string under the key "topicid".
            nav().navigateAction(R.id.action_to_TopicDetailsFragment,bundle)
        }
    }

    override fun lazyLoadData() {
        loadsir.showLoading()
        lastFileID = 0; rowNumber = 0
        mViewModel.getMyTopicFollow(true,lastFileID,rowNumber)
    }

    override fun createObserver() {
        mViewModel.followtopicDataState.observe(viewLifecycleOwner) {
            // Both animations are stopped, since either kind of request may have come back.
            swipeRefresh.finishRefresh()
            swipeRefresh.finishLoadMore()
            if (it.isSuccess) {
                if (it.isRefresh) {
                    followChildTopicAdapter.data.clear()
                }
                if (it != null&&it.listData.size>0) {
                    data.addAll(it.listData)
                    // Example: after loading 20 items whose last id is 512, the next request sends
                    // cursor 512 and row number 20.
                    lastFileID=if (data.size>0) {
                        data[data.size-1].id
                    }else {
                        0
                    }
                    rowNumber= data.size.toLong()
                }
                // An empty first page returns early, so the list is not redrawn.
                if (it == null || it.isFirstEmpty) {
                    loadsir.showEmpty()
                    return@observe
                }
                loadsir.showSuccess()
                recyclerView.adapter!!.notifyDataSetChanged()
                dismissLoading()
            } else {
                // A failed refresh also falls back to the empty page.
                if (it.isRefresh) {
                    loadsir.showEmpty()
                }
            }
        }
        // Any non-null result reloads from the first page, so the list shows the new follow state.
        createViewModel.followTopicResultData.observe(viewLifecycleOwner){
            it?.let {
                lastFileID=0
                rowNumber=0
                mViewModel.getMyTopicFollow(true,lastFileID,rowNumber)
            }
        }
    }

    // Left empty, so loading calls make no dialog here; the status page gives that feedback.
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }
}
