/*
 * Fills a home-screen list row with four fixed slots from a HomeColumnBean and forwards taps on
 * those slots to a caller-supplied listener. onCreateViewHolder inflates the row, and the
 * ViewHolder then finds every slot view once, styles the four slot layouts and wires their clicks.
 * onBindViewHolder only writes text and images into those cached views. A channel's type number,
 * not its position in the list, decides which slot it fills.
 */
package com.draletor.app.ui.fragment.home.item

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import com.draletor.app.R
import com.draletor.app.ext.DisplayUtil
import com.draletor.app.ui.fragment.home.data.HomeColumnBean
import com.draletor.app.ui.weight.shadow.ShadowDrawable
import com.draletor.mvvm.base.appContext

/**
 * The click handlers read this property at the moment of a click, so assigning a new listener also
 * affects holders that already exist.
 */
class HomeColumnItem constructor(var onItemClickedListener: OnItemClickedListener) : ItemViewBinder<HomeColumnBean, HomeColumnItem.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_home_content, parent, false)
        return ViewHolder(view)
    }

    /**
     * Channels of type 1 to 4 fill slots 1 to 4, and any other type is skipped. If two channels
     * share a type, the later one overwrites the earlier. Rows are recycled, so a slot with no
     * matching channel keeps what it showed for a previous item, and an empty channel list leaves
     * the whole row unchanged.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: HomeColumnBean) {
        item.channels.forEach {
            if (it.type == 1) {
                holder.item_title_tab1.text = it.columnName
                holder.item_intro_tab1.text = it.description
                // The load goes through the application context, so it is not tied to the hosting
                // screen's lifecycle. A later bind into the same ImageView replaces this request.
                Glide.with(appContext).load(it.unCheckIcon).into(holder.item_image_tab1)
            } else if (it.type == 2) {
                holder.item_title_tab2.text = it.columnName
                holder.item_intro_tab2.text = it.description
                Glide.with(appContext).load(it.unCheckIcon).into(holder.item_image_tab2)
            } else if (it.type == 3) {
                holder.item_title_tab3.text = it.columnName
                holder.item_intro_tab3.text = it.description
                Glide.with(appContext).load(it.unCheckIcon).into(holder.item_image_tab3)
            } else if (it.type == 4) {
                holder.item_title_tab4.text = it.columnName
                holder.item_intro_tab4.text = it.description
                Glide.with(appContext).load(it.unCheckIcon).into(holder.item_image_tab4)
            }
        }

    }

    /**
     * Declared inner so the click handlers can reach the outer binder's onItemClickedListener.
     */
    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is found once per holder, so binding never searches the view tree again. The
         * tab number in each name matches the channel type that fills it.
         */
        val item_image_tab1: ImageView = itemView.findViewById<ImageView>(R.id.item_image_tab1)
        val item_image_tab2: ImageView = itemView.findViewById<ImageView>(R.id.item_image_tab2)
        val item_image_tab3: ImageView = itemView.findViewById<ImageView>(R.id.item_image_tab3)
        val item_image_tab4: ImageView = itemView.findViewById<ImageView>(R.id.item_image_tab4)
        val item_title_tab1: TextView = itemView.findViewById<TextView>(R.id.item_title_tab1)
        val item_title_tab2: TextView = itemView.findViewById<TextView>(R.id.item_title_tab2)
        val item_title_tab3: TextView = itemView.findViewById<TextView>(R.id.item_title_tab3)
        val item_title_tab4: TextView = itemView.findViewById<TextView>(R.id.item_title_tab4)
        val item_intro_tab1: TextView = itemView.findViewById<TextView>(R.id.item_intro_tab1)
        val item_intro_tab2: TextView = itemView.findViewById<TextView>(R.id.item_intro_tab2)
        val item_intro_tab3: TextView = itemView.findViewById<TextView>(R.id.item_intro_tab3)
        val item_intro_tab4: TextView = itemView.findViewById<TextView>(R.id.item_intro_tab4)

        private val layout_toutiao: LinearLayout
        private val layout_wenan: LinearLayout
        private val layout_rili: LinearLayout
        private val layout_kecheng: LinearLayout

        /**
         * Every slot layout gets the same ShadowDrawable call: white, a translucent colour, and
         * the values 4f and 2f passed through DisplayUtil.dip2px with that layout's own context.
         */
        init {
            layout_toutiao = itemView.findViewById(R.id.layout_toutiao)
            ShadowDrawable.setShadowDrawable(layout_toutiao, Color.parseColor("#ffffff"), DisplayUtil.dip2px(layout_toutiao.context, 4f),
                    Color.parseColor("#10000000"), DisplayUtil.dip2px(layout_toutiao.context, 2f), 0, 0)
            layout_wenan = itemView.findViewById(R.id.layout_wenan)
            ShadowDrawable.setShadowDrawable(layout_wenan, Color.parseColor("#ffffff"), DisplayUtil.dip2px(layout_wenan.context, 4f),
                    Color.parseColor("#10000000"), DisplayUtil.dip2px(layout_wenan.context, 2f), 0, 0)
            layout_rili = itemView.findViewById(R.id.layout_rili)
            ShadowDrawable.setShadowDrawable(layout_rili, Color.parseColor("#ffffff"), DisplayUtil.dip2px(layout_rili.context, 4f),
                    Color.parseColor("#10000000"), DisplayUtil.dip2px(layout_rili.context, 2f), 0, 0)
            layout_kecheng = itemView.findViewById(R.id.layout_kecheng)
            ShadowDrawable.setShadowDrawable(layout_kecheng, Color.parseColor("#ffffff"), DisplayUtil.dip2px(layout_kecheng.context, 4f),
                    Color.parseColor("#10000000"), DisplayUtil.dip2px(layout_kecheng.context, 2f), 0, 0)
            // A click reports the tapped layout's resource id rather than a position or a channel,
            // so the listener has to map ids to actions. Each id belongs to a fixed slot, whatever
            // channel was bound there.
            layout_toutiao.setOnClickListener {
                onItemClickedListener.onClick(R.id.layout_toutiao)
            }
            layout_wenan.setOnClickListener {
                onItemClickedListener.onClick(R.id.layout_wenan)
            }
            layout_rili.setOnClickListener {
                onItemClickedListener.onClick(R.id.layout_rili)
            }
            layout_kecheng.setOnClickListener {
                onItemClickedListener.onClick(R.id.layout_kecheng)
            }
        }
    }

    /**
     * Implemented by the list's owner; viewId is always one of the four slot layout ids.
     */
    interface OnItemClickedListener {
        fun onClick(viewId: Int)
    }
}
