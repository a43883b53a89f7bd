/*
 * Builds each banner page as a full-size, centre-cropped ImageView and loads the entity's bigPic
 * into it with Glide.
 */
package com.draletor.app.ui.fragment.home.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.draletor.app.R
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.youth.banner.adapter.BannerAdapter

/** Home banner pages: each shows the entity's bigPic. */
class BannerImageAdapter(banners: MutableList<FollowFeedEntity>) :
    BannerAdapter<FollowFeedEntity, BannerImageAdapter.ImageHolder>(banners) {

    class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /**
     * The view is made in code with no layout file, so the holder's itemView is the ImageView
     * itself.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: FollowFeedEntity, position: Int, size: Int) {
        // Glide is tied to the ImageView, so the load follows that view; the placeholder shows
        // until the picture arrives or when it fails.
        Glide.with(holder.imageView).load(data.bigPic)
            .placeholder(R.mipmap.ic_image_default_16_9).into(holder.imageView)
    }
}
