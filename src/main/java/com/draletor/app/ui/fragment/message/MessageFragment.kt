/*
 * Acts as a hub screen: it sets up the title bar and sends each of four icons to its own
 * destination through a navigation action. It loads no data and observes nothing, so lazyLoadData
 * and createObserver are empty, and the view model type parameter goes unused here.
 */
package com.draletor.app.ui.fragment.message

import android.os.Bundle
import android.view.View
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment : BaseVmFragment<RequestCollectViewModel>() {

    override fun initView(savedInstanceState: Bundle?) {
        img_bar_right.visibility = View.VISIBLE
        img_bar_right.setImageResource(R.mipmap.icon_message_clear)
        tv_bar_title.text = "消息"

        // Each action id has to be defined from this destination in the navigation graph,
        // otherwise navigate throws IllegalArgumentException at click time.
        iv_follower.setOnClickListener {
            nav().navigate(R.id.action_messageFragment_to_followMineFragment)
        }
        iv_commit.setOnClickListener {
            nav().navigate(R.id.action_messageFragment_to_myCommitFragment)
        }
        iv_give_good.setOnClickListener {
            nav().navigate(R.id.action_messageFragment_to_myGetGoodFragment)
        }
        iv_collect.setOnClickListener {
            nav().navigate(R.id.action_messageFragment_to_receiveCollectFragment)
        }
    }

    override fun lazyLoadData() {

    }

    override fun createObserver() {

    }

    override fun layoutId(): Int = R.layout.fragment_message
    override fun showLoading(message: String) = showLoadingExt(message)
    override fun dismissLoading() = dismissLoadingExt()
}
