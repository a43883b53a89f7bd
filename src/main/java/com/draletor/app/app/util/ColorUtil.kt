package com.draletor.app.app.util

import com.draletor.app.R
import com.draletor.mvvm.base.appContext

object ColorUtil {
    private val images = intArrayOf(R.mipmap.bg_guide1, R.mipmap.bg_guide2, R.mipmap.bg_guide3)

    /** A random one of the app's own pictures, as a resource URI. */
    fun randomImage(): String =
        "android.resource://${appContext.packageName}/${images.random()}"
}
