/*
 * Loads a list through RequestCollectViewModel.getFollowers and shows it in a pull-to-refresh
 * RecyclerView wrapped by a LoadSir page state. initView must run first: it wires back navigation,
 * the title, the LoadSir retry action, the list and pull-to-refresh. lazyLoadData starts the first
 * request. Every result then goes through the followerDataState observer, which picks the empty,
 * success or error page.
 */
package com.draletor.app.ui.fragment.message

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showError
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.ui.fragment.message.adapter.FollowersAdapter
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import kotlinx.android.synthetic.main.fragment_receive_collect.*

class ReceiveCollectFragment : BaseVmFragment<RequestCollectViewModel>() {

    private val followersAdapter by lazy { FollowersAdapter(arrayListOf()) }

    // Assigned in initView; the retry lambda, lazyLoadData and the observer all read it, so they
    // must run after initView.
    private lateinit var loadsir: LoadService<Any>

    override fun layoutId() = R.layout.fragment_receive_collect

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
        }
        requireView().findViewById<TextView>(R.id.tv_bar_title).text = "收到收藏"

        // Retry switches the page back to loading and repeats the request; the result comes back
        // through the observer, not this lambda.
        loadsir = loadServiceInit(swipeRefresh) {
            //点击重试时触发的操作
            showLoading(loadsir)
            mViewModel.getFollowers()
        }

        recyclerView.init(LinearLayoutManager(context), followersAdapter).addItemDecoration(SpaceItemDecoration(0,
            ConvertUtils.dp2px(8f)))

        swipeRefresh.init{
            mViewModel.getFollowers()
        }

        followersAdapter.run { }
    }

    override fun lazyLoadData() {
        //设置界面 加载中
        showLoading(loadsir)
        mViewModel.getFollowers()

    }

    override fun createObserver() {
        mViewModel.followerDataState.observe(viewLifecycleOwner){
            // Runs for every result, success or failure, so the refresh spinner always stops.
            swipeRefresh.finishRefresh()
            recyclerView.loadMoreFinish(it.isEmpty,it.hasMore)
            if (it.isSuccess){
                // An empty success shows the empty page and leaves the adapter's previous list in
                // place.
                if (it.isEmpty){ loadsir.showEmpty() }
                else{
                    loadsir.showSuccess()
                    // setList replaces the whole list rather than appending to it.
                    followersAdapter.setList(it.listData)
                }
            }else{
                loadsir.showError(it.errMessage)
            }
        }
    }

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }
}
