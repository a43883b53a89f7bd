/*
 * Shows a list of FollowerBean items in item_follower rows, putting each follower's nickName into
 * tv_m_name. The row animation is set once, when the adapter is built, from SettingUtil's list
 * mode. A click callback can be stored through setCollectClick.
 */
package com.draletor.app.ui.fragment.message.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.app.weight.customview.CollectView
import com.draletor.app.ui.fragment.message.model.FollowerBean

class FollowersAdapter (data: ArrayList<FollowerBean>):
    BaseQuickAdapter<FollowerBean, BaseViewHolder>(R.layout.item_follower, data){
    init {
        setAdapterAnimation(this, SettingUtil.getListMode())
    }

    override fun convert(holder: BaseViewHolder, item: FollowerBean) {
        with(holder){
            setText(R.id.tv_m_name,item.nickName)
        }
    }
    /**
     * Callback that takes a follower, its CollectView and a position. Until setCollectClick is
     * called, it is a lambda that does nothing.
     */
    private var collectAction: (followerBean: FollowerBean, 
                                                      collectView: CollectView,
                                                      position: Int) -> Unit = { _: FollowerBean, _: CollectView, _: Int -> }
    /**
     * Replaces any earlier callback, so only the most recent one is kept.
     */
    fun setCollectClick(inputCollectAction: (followerBean: FollowerBean, collectView: CollectView, position: Int) -> Unit) {
        collectAction = inputCollectAction
    }
}
