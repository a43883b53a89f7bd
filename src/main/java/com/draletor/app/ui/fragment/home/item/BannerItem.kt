/*
 * Binds a HomeBannerBean row in a MultiType list to an auto-scrolling image banner. The ViewHolder
 * sets the rectangle indicator and 20f corner rounding once per inflated view. Each bind builds a
 * new BannerImageAdapter from item.banners, starts the carousel and sets a 5000 ms loop time. A
 * tapped page's data is cast to FollowFeedEntity and passed to the ViewItemClickListener given at
 * construction.
 */
package com.draletor.app.ui.fragment.home.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.draletor.app.R
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.home.adapter.BannerImageAdapter
import com.draletor.app.ui.fragment.home.data.HomeBannerBean
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator

class BannerItem(val viewItemClickListener: ViewItemClickListener) : ItemViewBinder<HomeBannerBean, BannerItem.ViewHolder>() {
    interface ViewItemClickListener {
        fun onItemClick(item: FollowFeedEntity)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_banner, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: HomeBannerBean) {
        val adapter = BannerImageAdapter(item.banners)
        holder.banner.setAdapter(adapter)
        holder.banner.start()
        holder.banner.setLoopTime(5000L)
        // The click listener is attached to the adapter made in this bind, so taps on any page go
        // through this binder's listener.
        adapter.setOnBannerListener { data: Any?, position: Int ->
            viewItemClickListener.onItemClick(data as FollowFeedEntity)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val banner: Banner<FollowFeedEntity, BannerImageAdapter> = itemView.findViewById(R.id.banner)

        init {
            banner.setIndicator(RectangleIndicator(banner.context))
            banner.setBannerRound(20f)
        }
    }
}
