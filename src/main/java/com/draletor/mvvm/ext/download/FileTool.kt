package com.draletor.mvvm.ext.download

import com.draletor.mvvm.base.appContext

object FileTool {
    /** The app's own external files folder, or its internal one when there is no external storage. */
    fun getBasePath(): String =
        (appContext.getExternalFilesDir(null) ?: appContext.filesDir).absolutePath
}
