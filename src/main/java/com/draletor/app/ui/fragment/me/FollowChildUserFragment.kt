/*
 * Shows a paged, pull-to-refresh list of followed users, with a load-state overlay placed over the
 * refresh layout. Every request goes through mViewModel.myFollowList with a refresh flag and a
 * cursor pair (lastFileID, rowNumber). The first load, retry, pull-down and any follow result
 * reset the cursor to zero, while load-more sends the current cursor. Results arrive in
 * createObserver, which appends to the shared data list, moves the cursor forward and switches the
 * overlay between empty and success. loadsir is lateinit and is set in initView, so lazyLoadData
 * and the observer rely on initView having run first.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.weight.recyclerview.DefineLoadMoreView
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.ui.fragment.create.model.FollowFeedUserInfo
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.me.adapter.FollowChildUserAdapter
import com.draletor.app.utils.CustomToAst
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 只显示用户
 */
class FollowChildUserFragment :
    BaseVmFragment<RequestCollectViewModel>()  {
    /**
     * Paging cursor: the id of the last user held in data, where 0 asks for the first page.
     */
    private var lastFileID: Long = 0 // 最后一个人员信息的id
    /**
     * Number of users held in data: appending a page of 20 to an empty list sets it to 20.
     */
    private var rowNumber = 0L // 已加载人（或计数）
    private lateinit var loadsir: LoadService<Any>
    private var footView: DefineLoadMoreView? = null
    /**
     * The adapter wraps the same data list the observer appends to, so adding to data and then
     * calling notifyDataSetChanged shows the new rows.
     */
    private val followchilduserAdapter: FollowChildUserAdapter by lazy {  FollowChildUserAdapter(data)}
    private val data=ArrayList<FollowFeedUserInfo>()
    private val createViewModel: CreateViewModel by viewModels()
    override fun layoutId() = R.layout.fragment_child_myfollow
    override fun initView(savedInstanceState: Bundle?) {

        // The retry callback shows the loading view and requests the first page again as a
        // refresh.
        loadsir = loadServiceInit(requireView().findViewById(R.id.swipeRefresh)) {
            //点击重试时触发的操作
            showLoading(loadsir)
            lastFileID = 0; rowNumber = 0
            mViewModel.myFollowList(true,lastFileID,rowNumber)
        }

         //初始化recyclerView
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).init(LinearLayoutManager(context), followchilduserAdapter).addItemDecoration(SpaceItemDecoration(0, ConvertUtils.dp2px(8F)))

        //加载更多时触发的操作
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).initLoadMore {
            // Load-more keeps the cursor and passes refresh false, so the next page is appended to
            // the current rows.
            mViewModel.myFollowList(false,lastFileID,rowNumber)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).init({
            // 下拉刷新，从头重新请求
            lastFileID=0
            rowNumber = 0L
            mViewModel.myFollowList(true,lastFileID,rowNumber)

        })
        // The follow button sends the item's uid as a string with 0; the reply is handled by the
        // followResultData observer, which reloads the list.
        followchilduserAdapter.setFollowClick { item, itemview, position ->
            createViewModel.follow(
                item.uid.toString(), 0
            )
        }
        followchilduserAdapter.setOnItemClickListener{adapter, view, position ->
            // 查看个人信息
            val fileInfo = (adapter.data[position] as FollowFeedUserInfo)
            // Only a userStatus of 0 opens the zone page with the uid; any other status only shows
            // a toast.
            if (fileInfo.userStatus==0 ){
                nav().navigate(R.id.action_to_ZoneFragment,
                    Bundle().apply {
                        putString("uid",fileInfo.uid.toString())
                    }
                )
            } else {
                CustomToAst.ShowToast(requireContext(),"用户已注销")
            }

        }
    }
    override fun showLoading(message: String) {
        // view 方式进行加载，不需要
    }
    override fun dismissLoading() {

    }
    override fun lazyLoadData() {
        //懒加载页面数据
        showLoading(loadsir)
        lastFileID = 0; rowNumber = 0
        mViewModel.myFollowList(true,lastFileID,rowNumber)
    }
    /**
     * 创建liveData观察者，使用 viewLifecycleOwner 订阅 LiveData 对象
     */
    override fun createObserver() {
        //请求结果给 viewmodel添加观察者
        mViewModel.followlistDataState.observe(viewLifecycleOwner) {
            // 关闭刷新和加载更多
            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
            // Both the refresh and load-more indicators stop before the result is checked, so
            // neither spinner keeps running after a failed request.
            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishLoadMore()
            if (it.isSuccess) {
                if (it.isRefresh) {
                    // A refresh result drops the old rows before the new page is appended, so page
                    // one replaces the list instead of repeating it.
                    followchilduserAdapter.data.clear()
                }
                if (it != null &&  it.listData.size > 0) {
                    data.addAll(it.listData)
                    // Example: three users appended to an empty list, the last with id 57, give
                    // lastFileID 57 and rowNumber 3.
                    lastFileID = if (data.size <= 0) 0 else data[data.size - 1].id
                    rowNumber = data.size.toLong()
                }
                // A first page with no items shows the empty view and returns early, skipping the
                // success overlay and the adapter refresh.
                if (it == null || it.isFirstEmpty) {
                    showEmpty(loadsir)
                    return@observe
                }
                loadsir.showSuccess()
                requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()

                dismissLoading()
            } else if (it.isRefresh) {
                showEmpty(loadsir)
            } else {
                CustomToAst.ShowToast(requireContext(),"加载失败")
            }
        }
        createViewModel.followResultData.observe(viewLifecycleOwner) {
            if(it!=null) {
                // Any non-null follow result resets the cursor and reloads from the first page, so
                // the rows match the new follow state.
                lastFileID = 0;
                rowNumber = 0L
                mViewModel.myFollowList(true,lastFileID,rowNumber)

            }
        }

    }

}
