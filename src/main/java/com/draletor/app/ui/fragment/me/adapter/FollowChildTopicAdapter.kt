/*
 * Binds `TopicBean` items into rows showing a cover image, the name, and one line that joins the
 * follower count with the description. A tap on a row's `item_check` view is handed to the
 * callback installed via `setFollowTopicClick`, together with the item, the tapped view and the
 * row position. The default callback ignores the tap.
 */
package com.draletor.app.ui.fragment.me.adapter

import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.ui.fragment.me.model.TopicBean
import com.shehuan.niv.NiceImageView

class FollowChildTopicAdapter(data: ArrayList<TopicBean>) :
    BaseQuickAdapter<TopicBean, BaseViewHolder>(R.layout.item_followtopiclist, data) {
    init {
        setAdapterAnimation(SettingUtil.getListMode())
    }

    //关注话题动作
    private var followtopicAction: (item: TopicBean, view: View, position: Int) -> Unit =
        { _: TopicBean, _: View, _: Int -> }

    override fun convert(holder: BaseViewHolder, item: TopicBean) {
        val imageheader = holder.getView<NiceImageView>(R.id.item_image)
        // The placeholder is shown while the image loads, which also covers the previous picture
        // left in a recycled row.
        Glide.with(imageheader).load(item.imgUrl)
            .placeholder(R.drawable.img_placeholder_item).into(imageheader)

        holder.setText(R.id.item_title, item.name)
        // Shows the follow count, the label, and then the description on a single line, separated
        // by spaces.
        holder.setText(R.id.item_intro, item.follow.toString() + " " + "关注" + " " + item.description)

        holder.getView<TextView>(R.id.item_check).setOnClickListener {
            // The position is taken when the view is tapped, not when the row is bound, so it
            // stays correct after insertions or removals.
            followtopicAction(item, it, holder.adapterPosition)
        }
    }

    //接口回调添加关注话题点击事件
    fun setFollowTopicClick(inputCollectAction: (item: TopicBean, view: View, position: Int) -> Unit) {
        followtopicAction = inputCollectAction
    }

}
