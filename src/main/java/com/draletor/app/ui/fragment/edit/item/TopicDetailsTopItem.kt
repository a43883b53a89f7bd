/*
 * Binds the topic header row: a rounded image loaded through loadFillet, the topic name, and a
 * line combining follow and discuss counts, all read from topicbean. Each holder looks up its
 * three views once when it is created.
 */
package com.draletor.app.ui.fragment.edit.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.draletor.app.R
import com.draletor.app.app.ext.loadFillet
import com.draletor.app.ui.fragment.edit.data.TopicDetailsTopBean

class TopicDetailsTopItem :
    ItemViewBinder<TopicDetailsTopBean, TopicDetailsTopItem.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item_image: ImageView = itemView.findViewById(R.id.item_image)
        val item_title: TextView = itemView.findViewById(R.id.item_title)
        val item_intro: TextView = itemView.findViewById(R.id.item_intro)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TopicDetailsTopBean) {
        // With no topicbean nothing is set, so a reused holder keeps its previous image and text.
        if(item.topicbean==null) return
        holder.item_image.loadFillet(holder.item_image.context, item.topicbean!!.imgUrl)
        holder.item_title.text = item.topicbean!!.name
        // For example, follow 12 and discuss 3 give "12 关注 3 观点".
        holder.item_intro.text = "${item.topicbean!!.follow} 关注 ${item.topicbean!!.discuss} 观点"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.layout_topicdetails_top, parent, false)
        return ViewHolder(root)
    }
}
