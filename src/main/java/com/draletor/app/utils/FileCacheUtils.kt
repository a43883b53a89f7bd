package com.draletor.app.utils

import android.content.Context
import com.draletor.app.app.util.getFolderSize
import com.draletor.app.app.util.getFormatSize

/** Size and clearing of the app's cache folders (internal and external). */
object FileCacheUtils {

    /** Total cache size, formatted (e.g. "1.50MB"). */
    @JvmStatic
    fun getTotalCacheSize(context: Context): String =
        getFormatSize((getFolderSize(context.cacheDir) + getFolderSize(context.externalCacheDir)).toDouble())

    @JvmStatic
    fun clearAllCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }

}
