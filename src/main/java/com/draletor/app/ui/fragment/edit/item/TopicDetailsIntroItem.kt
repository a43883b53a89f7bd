/*
 * Binds a TopicDetailsTopBean to a RecyclerView row in a multitype adapter, showing the topic's
 * description. onCreateViewHolder inflates the intro layout and the ViewHolder looks up the text
 * view once, so each onBindViewHolder call only sets text.
 */
package com.draletor.app.ui.fragment.edit.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.draletor.app.R
import com.draletor.app.ui.fragment.edit.data.TopicDetailsTopBean

class TopicDetailsIntroItem :  ItemViewBinder<TopicDetailsTopBean, TopicDetailsIntroItem.ViewHolder>() {

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: TopicDetailsTopBean
    ) {
        // With no topicbean the text is left untouched, so a recycled row keeps whatever
        // description it showed before.
        if (item.topicbean == null) {
            return
        }
        holder.item_intro.text = item.topicbean!!.description
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view: View = inflater.inflate(R.layout.layout_topicdetails_intro, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item_intro: TextView = itemView.findViewById(R.id.item_intro)

    }
}
