package com.draletor.mvvm.ext.download

/** Called by DownLoadManager from its download thread; [key] is the download's tag. */
interface OnDownLoadListener {
    fun onDownLoadPrepare(key: String)
    fun onDownLoadProgress(key: String, progress: Int, read: Long, count: Long)
    fun onDownLoadSuccess(key: String, path: String, size: Long)
    fun onDownLoadPause(key: String)
    fun onDownLoadError(key: String, throwable: Throwable)
}
