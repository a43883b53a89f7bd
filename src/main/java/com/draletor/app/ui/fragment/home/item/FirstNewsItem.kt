/*
 * Binds a FollowFeedEntity as a daily news flash card with a collapsible abstract. The title shows
 * the formatted publish time, and the headline turns grey when fileID is in the cached read
 * history. The abstract starts at three lines. A posted runnable stores its full line count in
 * item.maxLine, and the CheckBox switches between that count and three, keeping the choice in
 * item.zhanKai so rebound views restore it. Share and card taps go to the NormalItem listener.
 */
package com.draletor.app.ui.fragment.home.item

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.draletor.app.R
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.util.CacheUtil
import com.draletor.mvvm.util.TimeUtils

class FirstNewsItem(val viewItemClickListener: NormalItem.ViewItemClickListener) :
        ItemViewBinder<FollowFeedEntity, FirstNewsItem.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_first_news, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FollowFeedEntity) {
        if (TextUtils.isEmpty(item.abstract)) {
            holder.content_lin.visibility = View.GONE
        } else {
            holder.content_lin.visibility = View.VISIBLE
        }
        holder.tv_desc.text = item.abstract

        // Once laid out, remember the full line count and show the expand toggle only for long text
        holder.tv_desc.post {
            item.maxLine = holder.tv_desc.lineCount
            if (holder.tv_desc.lineCount > 3) {
                holder.zhankai.visibility = View.VISIBLE
                holder.iv_zhankai.visibility = View.VISIBLE
            } else {
                holder.zhankai.visibility = View.GONE
                holder.iv_zhankai.visibility = View.GONE
            }
        }
        // time stays empty when publishTime fails StringUtils.isNotNull, so the title then starts
        // with two spaces before the label.
        var time = ""
        if (StringUtils.isNotNull(item.publishTime)) {
            time = TimeUtils.format(item.publishTime)
        }
        holder.tv_title.text = "$time  每日快讯"
        holder.tv_title2.text = item.title
        if (CacheUtil.getReadHistoryData().contains(item.fileID.toString())) {
            holder.tv_title2.setTextColor(holder.tv_title2.context.resources.getColor(R.color.color_666666))
        } else {
            holder.tv_title2.setTextColor(holder.tv_title2.context.resources.getColor(R.color.ff000000))
        }
        // Restore this item's expand state before attaching the listener.
        val expanded = item.zhanKai == true
        // Clearing the listener first stops the isChecked assignment below from firing the
        // previous bound item's callback and writing this item's state into that item.
        holder.zhankai.setOnCheckedChangeListener(null)
        holder.zhankai.isChecked = expanded
        holder.zhankai.text = if (expanded) "收起" else "全文"
        // When expanded, the text shows item.maxLine lines, the count measured after layout. When
        // collapsed, it is capped at three, the same threshold used to decide whether the toggle
        // is shown.
        holder.tv_desc.maxLines = if (expanded) item.maxLine else 3
        holder.iv_zhankai.setImageResource(if (expanded) R.mipmap.ic_up_kx else R.mipmap.ic_down_kx)
        // Each toggle writes the new state into the item before changing the views, so scrolling
        // away and back keeps it.
        holder.zhankai.setOnCheckedChangeListener { _, isChecked ->
            item.zhanKai = isChecked
            if (isChecked) {
                holder.zhankai.text = "收起"
                holder.tv_desc.maxLines = item.maxLine
                holder.tv_desc.postInvalidate()
                holder.iv_zhankai.setImageResource(R.mipmap.ic_up_kx)
            } else {
                holder.tv_desc.maxLines = 3
                holder.tv_desc.postInvalidate()
                holder.zhankai.text = "全文"
                holder.iv_zhankai.setImageResource(R.mipmap.ic_down_kx)
            }
        }

        // Action code 1 marks a share tap and 0 a tap on the card, and the receiver tells them
        // apart by this number.
        holder.iv_share.setOnClickListener {
            viewItemClickListener.onItemClick(1, item)
        }
        holder.layout_fast_news.setOnClickListener {
            viewItemClickListener.onItemClick(0, item)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val zhankai: CheckBox = itemView.findViewById(R.id.check_zhankai)
        val tv_desc: TextView = itemView.findViewById(R.id.tv_desc)
        val tv_title: TextView = itemView.findViewById(R.id.tv_title)
        val tv_title2: TextView = itemView.findViewById(R.id.tv_title2)
        val content_lin: LinearLayout = itemView.findViewById(R.id.content_lin)
        val layout_fast_news: ConstraintLayout = itemView.findViewById(R.id.layout_fast_news)
        val iv_zhankai: ImageView = itemView.findViewById(R.id.iv_zhankai)
        val iv_share:ImageView= itemView.findViewById(R.id.iv_share)
    }
}
