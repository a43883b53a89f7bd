package com.draletor.app.ui.fragment.home.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import com.draletor.app.R
import com.draletor.app.app.ext.loadFillet
import com.draletor.app.ext.DisplayUtil
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.util.CacheUtil
import com.draletor.mvvm.util.TimeUtils
import com.shehuan.niv.NiceImageView

class NormalItem(val viewItemClickListener: ViewItemClickListener) : ItemViewBinder<FollowFeedEntity, NormalItem.ViewHolder>() {

    /**
     * Receives a type code with the tapped entry; this binder only ever passes 0.
     */
    interface ViewItemClickListener {
        fun onItemClick(type: Int, item: FollowFeedEntity)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_normal, parent, false)
        return ViewHolder(root)
    }

    /**
     * Finds every child view once when the holder is created, so each bind reuses these references
     * instead of searching the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.item_title) as TextView
        val item_tag = itemView.findViewById<TextView>(R.id.item_tag) as TextView
        val item_tag2 = itemView.findViewById<TextView>(R.id.item_tag2) as TextView
        val tv_reporter = itemView.findViewById<TextView>(R.id.item_reporter) as TextView
        val item_reporter2 = itemView.findViewById<TextView>(R.id.item_reporter2) as TextView
        val ll_author = itemView.findViewById<LinearLayout>(R.id.ll_author) as LinearLayout
        val tv_time = itemView.findViewById<TextView>(R.id.item_time) as TextView
        val iv_home = itemView.findViewById<NiceImageView>(R.id.item_image) as NiceImageView
        val item_useravatar = itemView.findViewById<NiceImageView>(R.id.item_useravatar) as NiceImageView
        var layout_item = itemView.findViewById<LinearLayout>(R.id.layout_item) as LinearLayout
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FollowFeedEntity) {
        holder.title.text = item.title
        if (item.copyright==1){
            holder.item_tag2.visibility = View.VISIBLE
            holder.item_tag.visibility = View.GONE
            val lp0 = holder.tv_time.layoutParams as LinearLayout.LayoutParams
            lp0.leftMargin = DisplayUtil.dip2px(holder.item_tag.context, 8f)
            holder.tv_time.layoutParams = lp0
            holder.tv_reporter.visibility = View.VISIBLE
            holder.item_reporter2.visibility= View.GONE
            holder.ll_author.visibility= View.VISIBLE
            holder.tv_reporter.setText(item.author)
            if (StringUtils.isNotNull(item.avatar)){
                holder.item_useravatar.visibility= View.VISIBLE
                // Glide loads the avatar with an image-process style appended as a query string.
                Glide.with(holder.item_useravatar).load(item.avatar+"?x-image-process=style/sm11").into(holder.item_useravatar)
            }else{
                holder.item_useravatar.visibility= View.GONE
            }
        }else{
            holder.item_tag2.visibility = View.GONE
            holder.tv_reporter.visibility = View.GONE
            holder.item_reporter2.visibility= View.VISIBLE
            holder.ll_author.visibility= View.GONE
            val lp = holder.tv_time.layoutParams as LinearLayout.LayoutParams
            // The time gets a 17dp left margin only when a labels tag sits before it. Otherwise
            // the margin is 0, so the time starts at the row's left edge.
            if (StringUtils.isNotNull(item?.labels)) {
                holder.item_tag.visibility = View.VISIBLE
                lp.leftMargin = DisplayUtil.dip2px(holder.item_tag.context, 17f)
            } else {
                lp.leftMargin = 0
                holder.item_tag.visibility = View.GONE
            }
            holder.tv_time.layoutParams = lp
            holder.item_tag.text = item?.labels
            // Attribution uses author first and falls back to source. For example, an empty author
            // with source "X" gives "转自: X". When both are empty, the line is hidden.
            if (StringUtils.isNotNull(item?.author)) {
                holder.item_reporter2.text = "转自: ${item?.author }"
                holder.item_reporter2.visibility = View.VISIBLE
            } else if (StringUtils.isNotNull(item?.source)) {
                holder.item_reporter2.text = "转自: ${item?.source }"
                holder.item_reporter2.visibility = View.VISIBLE
            } else {
                holder.item_reporter2.visibility = View.GONE
            }
        }
        // Read state is matched by fileID converted to a string. Read entries get the 666666 grey
        // title and all others black, so a reused holder never keeps the previous row's colour.
        if (CacheUtil.getReadHistoryData().contains(item.fileID.toString())){
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.color_666666))
        }else{
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.black))
        }
        // A missing publishTime leaves the date empty, so the text becomes "  12阅读" with two
        // leading spaces when countClick is 12.
        val date : String = if (StringUtils.isNotNull(item?.publishTime)){
            TimeUtils.format(item?.publishTime)
        }else{
            ""
        }
        holder.tv_time.text = "${date}  ${item.countClick}阅读"
        // Reserves 45.5dp to the right of the title only when a cover image is shown.
        val lp1 = holder.title.layoutParams as RelativeLayout.LayoutParams
        if (StringUtils.isNotNull(item.bigPic)) {
            holder.iv_home.visibility = View.VISIBLE
            lp1.rightMargin = DisplayUtil.dip2px(holder.item_tag.context, 45.5f)
        } else {
            holder.iv_home.visibility = View.GONE
            lp1.rightMargin = 0
        }

        holder.title.layoutParams = lp1
        holder.iv_home.loadFillet(holder.iv_home.context, "${item.bigPic}?x-image-process=style/md", R.mipmap.ic_image_default_ariticle)

        // Greys the title as soon as it is tapped, using the same colour read entries get on bind,
        // then hands the entry to the listener.
        holder.layout_item.setOnClickListener {
            //点击过变为灰色
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.color_666666))
            viewItemClickListener.onItemClick(0, item)
        }
    }
}
