/*
 * Shows each FollowFeedEntity title as a calendar list row. Titles whose fileID appears in the
 * cached read history are greyed, and all others are black. A tap on the title goes to the single
 * callback stored by setItemClick, which does nothing until one is set.
 */
package com.draletor.app.calendar

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.mvvm.util.CacheUtil

class CalenderAdapter(arrayList: MutableList<FollowFeedEntity>) : BaseQuickAdapter<FollowFeedEntity, BaseViewHolder>(R.layout.item_calendar, arrayList) {
    //条目点击事件
    private var clickAction: (entity: FollowFeedEntity, v: View, position: Int) -> Unit = { _, _, _ -> }


    init {
        // The list animation is read from settings once, when the adapter is built.
        setAdapterAnimation(SettingUtil.getListMode())
    }

    /**
     * 条目点击事件
     */
    fun setItemClick(inputAction: (entity: FollowFeedEntity, v: View, position: Int) -> Unit) {
        // This replaces any earlier callback. Bound rows read the field at tap time, so setting it
        // after binding still takes effect.
        clickAction = inputAction
    }

    override fun convert(holder: BaseViewHolder, item: FollowFeedEntity) {
        var item_integral_name = holder.getView<TextView>(R.id.item_integral_name)
        item_integral_name.text = item.title
        // Both branches set a colour because recycled rows keep the colour from their last bind.
        if (CacheUtil.getReadHistoryData().contains(item.fileID.toString())) {
            item_integral_name.setTextColor(item_integral_name.context.getResources().getColor(R.color.color_666666))
        } else {
            item_integral_name.setTextColor(item_integral_name.context.getResources().getColor(R.color.black))
        }

        holder.getView<TextView>(R.id.item_integral_name).setOnClickListener {
            // The position is read at tap time, so it follows rows that have moved since binding.
            clickAction.invoke(item, it, holder.adapterPosition)
        }
    }

}
