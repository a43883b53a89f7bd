/*
 * Supplies the picture selector's image engine, loading each picture through Glide into the views
 * the selector passes in. One shared instance comes from createGlideEngine. Plain, folder and grid
 * loads go straight into an ImageView, while the preview load first decodes a Bitmap and then
 * picks the target view from the picture's proportions.
 */
package com.draletor.app.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/** Picture selector images loaded with Glide. */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** Preview: a long picture goes to the zoomable long-image view, others to imageView. */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        callback?.onShowLoading()
        // asBitmap decodes to a still Bitmap, which both target views need; an animated source
        // shows a single frame.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onHideLoading()
                val isLong = MediaUtils.isLongImg(resource.width, resource.height)
                // With no long-image view, a long picture still falls back to imageView.
                if (isLong && longImageView != null) {
                    longImageView.visibility = android.view.View.VISIBLE
                    imageView.visibility = android.view.View.GONE
                    longImageView.setQuickScaleEnabled(true)
                    longImageView.setZoomEnabled(true)
                    longImageView.setImage(ImageSource.bitmap(resource))
                } else {
                    // Both views' visibility is set on each load, so a view pair reused for
                    // another picture shows only the right one.
                    longImageView?.visibility = android.view.View.GONE
                    imageView.visibility = android.view.View.VISIBLE
                    imageView.setImageBitmap(resource)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // Hides the loading state only; the views keep whatever they showed before.
                callback?.onHideLoading()
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Crops to the 180 by 180 request first, then rounds corners with an 8 px radius, so the
        // corners fall on the cropped square.
        Glide.with(context).asBitmap().load(url).override(180, 180)
            .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(8)))
            .into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    companion object {
        /**
         * lazy uses its default synchronized mode, so concurrent first calls still share one
         * instance.
         */
        private val instance by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
