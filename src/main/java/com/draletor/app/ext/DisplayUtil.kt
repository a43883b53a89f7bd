/*
 * Scales dp by screen density; the added 0.5 rounds positive results to nearest.
 */
package com.draletor.app.ext

import android.content.Context

object DisplayUtil {
    /** dp to px, rounded. */
    @JvmStatic
    fun dip2px(context: Context, dipValue: Float): Int =
        (dipValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
