/*
 * Binds each TopicBean into a row showing a rounded image, the name, the follow count with a fixed
 * label and a selected or unselected marker, and passes row taps to a callback. The callback is a
 * no-op until setCheckTopicClick replaces it. The adapter never changes item.selected itself, so
 * the caller updates the item and refreshes it for the marker to change.
 */
package com.draletor.app.ui.fragment.edit.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.loadFillet
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.ui.fragment.me.model.TopicBean

class TopicListAdapter(data: ArrayList<TopicBean>) : BaseQuickAdapter<TopicBean, BaseViewHolder>(R.layout.item_toppiclist, data) {

    /**
     * A field, so each click handler calls whichever callback is current when tapped.
     */
    private var checktopicAction: (TopicBean, View, pos: Int) -> Unit = { _: TopicBean, _: View, _: Int -> }

    init {
        setAdapterAnimation(this, SettingUtil.getListMode())
    }

    override fun convert(holder: BaseViewHolder, item: TopicBean) {

        val itemImage = holder.getView<ImageView>(R.id.item_image)
        val checkImage = holder.getView<ImageView>(R.id.item_check)

        itemImage.loadFillet(context, item.imgUrl)

        holder.setText(R.id.item_title, item.name)
        holder.setText(R.id.item_intro, "${item.follow} 关注")

        // Both branches set an image so a recycled row never keeps another topic's marker.
        if (item.selected) checkImage.setImageResource(R.mipmap.ic_guanzhu_s)
        else checkImage.setImageResource(R.mipmap.ic_guanzhu_n)
        holder.getView<RelativeLayout>(R.id.item_topic_layout).setOnClickListener {
            // adapterPosition is read at tap time, so it reflects moves after binding.
            checktopicAction.invoke(item, it, holder.adapterPosition)
        }


    }

    fun setCheckTopicClick(inputCollectAction: (TopicBean, View, Int) -> Unit) {
        checktopicAction = inputCollectAction
    }

}
