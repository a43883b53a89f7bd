/*
 * Renders each TopicBean as a recommended-topic card, switching its background and marker icon on
 * item.selected and showing the name and description. Styling depends only on the item's flag, so
 * the caller changes item.selected and refreshes the card to restyle it. The list animation comes
 * from SettingUtil.getListMode() and is read once when the adapter is built.
 */
package com.draletor.app.ui.fragment.edit.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.app.weight.customview.CollectView
import com.draletor.app.ui.fragment.me.model.TopicBean

class TopicsAdapter(data: ArrayList<TopicBean>) : BaseQuickAdapter<TopicBean, BaseViewHolder>(R.layout.item_toppiclistrecommend, data) {

    private var collectAction: (TopicBean, CollectView, Int) -> Unit = { _: TopicBean, _: CollectView, _: Int -> }

    init {
        setAdapterAnimation(this, SettingUtil.getListMode())
    }

    override fun convert(holder: BaseViewHolder, item: TopicBean) {
        val topiclayout = holder.getView<RelativeLayout>(R.id.item_topic_layout)
        val topicname = holder.getView<TextView>(R.id.item_topic_name)
        val topicintro = holder.getView<TextView>(R.id.item_topic_intro)
        val image = holder.getView<ImageView>(R.id.itme_image)

        // Both background and icon are set in every branch, because a recycled card would
        // otherwise keep the previous topic's styling.
        if (item.selected) {
            topiclayout.setBackgroundResource(R.drawable.background_topic_s)
            image.setImageResource(R.mipmap.ic_guanzhu_s)
        } else {
            topiclayout.setBackgroundResource(R.drawable.background_topic_n)
            image.setImageResource(R.mipmap.ic_guanzhu_n)
        }
        topicname.text = item.name
        topicintro.text = item.description
    }

    /**
     * Replaces the default no-op callback held in collectAction.
     */
    fun setCollectClick(inputCollectAction: (TopicBean, CollectView, Int) -> Unit) {
        collectAction = inputCollectAction
    }


}
