/*
 * Shows each HolidaysEntity name in a holiday list row, next to a dot image picked from four
 * drawables by row position. A click callback can be stored through setTopicClick, and it does
 * nothing until one is set.
 */
package com.draletor.app.calendar.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.calendar.model.HolidaysEntity

class HolidaysAdapter (data: ArrayList<HolidaysEntity>) :
    BaseQuickAdapter<HolidaysEntity, BaseViewHolder>(R.layout.item_holidayslist, data) {
    init {
        setAdapterAnimation(SettingUtil.getListMode())
    }

    /**
     * The order of this array sets the cycle that rows follow.
     */
    private var dots = arrayOf(R.drawable.shape_round_style1,R.drawable.shape_round_style2,R.drawable.shape_round_style3,
                    R.drawable.shape_round_style4)


    private var topicAction: (entity: HolidaysEntity, v: View, position: Int) -> Unit = { _, _, _ -> }

    override fun convert(helper: BaseViewHolder, item: HolidaysEntity) {
        // The dot is picked as dots[position % 4], so rows 0 to 3 get style1 to style4 and row 5
        // gets style2.
        val item_image = helper.getView<ImageView>(R.id.item_image)
        val item_title = helper.getView<TextView>(R.id.item_title)
        helper.setText(R.id.item_title,item.name)
        // 圆点样式按位置循环使用
        item_image.setImageResource(dots.get(helper.position % dots.size))

    }

    /**
     * 条目点击事件
     */
    fun setTopicClick(inputCollectAction: (entity: HolidaysEntity, v: View, position: Int) -> Unit) {
        // This replaces any earlier callback.
        topicAction = inputCollectAction
    }

}
