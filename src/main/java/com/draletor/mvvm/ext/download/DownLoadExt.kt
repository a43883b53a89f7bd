/*
 * Turns DownLoadManager's listener calls into DownloadResultState values on a LiveData.
 * DownLoadManager calls the listener from its IO thread, so each event uses postValue. Progress
 * posts that arrive close together may merge, so an observer can see only the latest one. The key
 * is ignored, so a LiveData shared by several downloads cannot tell them apart.
 */
package com.draletor.mvvm.ext.download

import androidx.lifecycle.MutableLiveData

/** A listener that posts each download event to [downloadData]. */
fun downLoadExt(downloadData: MutableLiveData<DownloadResultState>) = object : OnDownLoadListener {
    override fun onDownLoadPrepare(key: String) = downloadData.postValue(DownloadResultState.Pending)
    override fun onDownLoadProgress(key: String, progress: Int, read: Long, count: Long) =
        downloadData.postValue(DownloadResultState.Progress(read, count, progress))
    override fun onDownLoadSuccess(key: String, path: String, size: Long) =
        downloadData.postValue(DownloadResultState.Success(path, size))
    override fun onDownLoadPause(key: String) = downloadData.postValue(DownloadResultState.Pause)
    // A throwable with no message still posts an Error, with a fixed text.
    override fun onDownLoadError(key: String, throwable: Throwable) =
        downloadData.postValue(DownloadResultState.Error(throwable.message ?: "下载失败"))
}
