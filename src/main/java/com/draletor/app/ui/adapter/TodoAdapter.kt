package com.draletor.app.ui.adapter

import android.util.TypedValue
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.data.model.bean.TodoResponse
import com.draletor.app.data.model.enums.TodoType

class TodoAdapter( data:ArrayList<TodoResponse>): BaseQuickAdapter<TodoResponse, BaseViewHolder>(
    R.layout.item_todo,data) {

    init {
        //动画
        setAdapterAnimation(SettingUtil.getListMode())
    }

    override fun convert(holder: BaseViewHolder, item: TodoResponse) {
        holder.setText(R.id.item_todo_title,item.title)
        holder.setText(R.id.item_todo_content,item.content)
        holder.setText(R.id.item_todo_date,item.dateStr)
        // Status 1 is checked first, so such an item shows ic_done even when isDone is also true.
        if (item.status==1){
            holder.setVisible(R.id.item_todo_status,true)
            holder.setImageResource(R.id.item_todo_status,R.drawable.ic_done)
            val cardView = holder.getView<CardView>(R.id.item_todo_cardview)
            cardView.foreground = context.getDrawable(R.drawable.forground_shap)
        }else{
            if (item.isDone){
                holder.setVisible(R.id.item_todo_status,true)
                holder.setImageResource(R.id.item_todo_status,R.drawable.ic_yiguoqi)
                val cardView = holder.getView<CardView>(R.id.item_todo_cardview)
                cardView.foreground = context.getDrawable(R.drawable.forground_shap)
            }else{
                // Every branch sets both the badge visibility and the foreground, so a recycled
                // card never keeps the overlay of an earlier item.
                holder.setVisible(R.id.item_todo_status,false)
                // Resolves the theme's selectableItemBackground to a resource id, so unfinished
                // cards get the normal touch feedback as their foreground.
                val outValue = TypedValue()
                context.theme.resolveAttribute(
                    R.attr.selectableItemBackground,
                    outValue, true)
                val cardView = holder.getView<CardView>(R.id.item_todo_cardview)
                cardView.foreground =context.getDrawable(outValue.resourceId)
            }
        }

        holder.getView<ImageView>(R.id.item_todo_tag).imageTintList =SettingUtil.getOneColorStateList(TodoType.byType(item.priority).color)

    }
}
