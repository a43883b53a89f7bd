/*
 * Binds each string row of item_integral to a switch and passes every toggle to the replaceable
 * clickAction callback, together with the row's current adapter position, the item and the new
 * checked state.
 */
package com.draletor.app.ui.adapter

import android.widget.Switch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil

class TestAdapter( data: ArrayList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_integral,data) {

    init {
        //动画
        setAdapterAnimation(SettingUtil.getListMode())
    }

    /**
     * 积分点击事件
     */
    var clickAction: (position: Int, data: String,isSwitch:Boolean) -> Unit = { _, _,_ -> }

    override fun convert(helper: BaseViewHolder, item: String) {
        // Each bind replaces the previous listener, so a recycled switch only reports its latest
        // item.
        helper.getView<Switch>(R.id.item_integral_rank).setOnCheckedChangeListener{ buttonView, isChecked ->
            clickAction(helper.adapterPosition, item,isChecked)
        }
    }

}
