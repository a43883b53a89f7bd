package com.draletor.app.data.model.bean

import com.previewlibrary.IThumbViewInfo

/** One picture of the full-screen preview. */
data class ImageViewInfo(private val url: String) : IThumbViewInfo {
    override fun getUrl(): String = url
}
