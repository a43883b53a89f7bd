/*
 * Shows the followers list fetched through the shared request view model, with a LoadSir state
 * layer wrapped around the swipe-refresh container. A load starts from lazyLoadData, from the
 * retry callback or from pull-to-refresh. Each of these calls getFollowers, and results come back
 * only through followerDataState, which the observer maps to the empty, error or content state.
 * loadsir is lateinit, so initView must assign it before lazyLoadData or a retry touches it.
 */
package com.draletor.app.ui.fragment.message

import android.os.Bundle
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
import kotlinx.android.synthetic.main.fragment_follower.*

class FollowMineFragment : BaseVmFragment<RequestCollectViewModel>() {
    override fun layoutId(): Int = R.layout.fragment_follower
    override fun showLoading(message: String) = showLoadingExt(message)
    override fun dismissLoading() = dismissLoadingExt()
    private val followersAdapter: FollowersAdapter by lazy { FollowersAdapter(arrayListOf()) }
    private lateinit var loadsir: LoadService<Any>
    override fun initView(savedInstanceState: Bundle?) {
        img_bar_back.setOnClickListener {
            nav().navigateUp()
        }
        tv_bar_title.text = "收到关注"

        // The retry lambda reads loadsir itself, which works because it runs only on a click,
        // after this assignment has finished.
        loadsir = swipeRefresh.loadServiceInit {
            //点击重试时触发的操作
            loadsir.showLoading()
            mViewModel.getFollowers()
        }

        recyclerView.init(LinearLayoutManager(context), followersAdapter)
            .addItemDecoration(SpaceItemDecoration(0, ConvertUtils.dp2px(8f)))
        // Pull-to-refresh reloads without showing the loading layer, so the current list stays
        // visible until the result arrives.
        swipeRefresh.init {
            mViewModel.getFollowers()
        }
    }

    override fun lazyLoadData() {
        loadsir.showLoading()
        mViewModel.getFollowers()
    }

    override fun createObserver() {
        mViewModel.followerDataState.observe(viewLifecycleOwner) {
            // The refresh indicator is stopped on every result, success or failure, so it cannot
            // keep spinning.
            swipeRefresh.finishRefresh()
            recyclerView.loadMoreFinish(it.isEmpty, it.hasMore)
            if (it.isSuccess) {
                if (it.isEmpty) {
                    loadsir.showEmpty()
                } else {
                    loadsir.showSuccess()
                    // setList replaces the adapter data rather than appending to it, so each
                    // successful load shows exactly the list just returned.
                    followersAdapter.setList(it.listData)
                }
            } else {
                // On failure the error layer covers the list and shows the message from the state.
                loadsir.showError(it.errMessage)
            }
        }
    }
}
