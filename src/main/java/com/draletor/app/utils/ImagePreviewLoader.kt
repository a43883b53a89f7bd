package com.draletor.app.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.previewlibrary.IZoomMediaLoader

/** Loads the pictures of the full-screen preview with Glide. */
class ImagePreviewLoader : IZoomMediaLoader {
    override fun displayImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}
