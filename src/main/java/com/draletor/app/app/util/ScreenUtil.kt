/*
 * Reads the display's width and height in pixels from the given context's resources.
 */
package com.draletor.app.app.util

import android.content.Context

object ScreenUtil {
    fun getScreenWidthPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeightPx(context: Context): Int = context.resources.displayMetrics.heightPixels
}
