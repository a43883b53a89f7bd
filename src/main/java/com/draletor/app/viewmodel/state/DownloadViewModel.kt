/*
 * Starts, cancels and pauses downloads through DownLoadManager, all keyed by a caller-supplied
 * tag, and downLoadExt turns download progress and results into DownloadResultState values posted
 * to downloadData.
 */
package com.draletor.app.viewmodel.state

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.download.DownLoadManager
import com.draletor.mvvm.ext.download.DownloadResultState
import com.draletor.mvvm.ext.download.downLoadExt
import kotlinx.coroutines.launch

class DownloadViewModel : BaseViewModel() {
    var downloadData = MutableLiveData<DownloadResultState>()
    /**
     * 下载逻辑
     */
    fun downloadApk(path: String,url: String,tag: String) {
        viewModelScope.launch {
            // Runs in viewModelScope, so it is tied to this view model's lifetime; the file name
            // is fixed, so every download uses the same name under path.
            DownLoadManager.downLoad(tag,url,path,"tmd.apk",false, downLoadExt(downloadData))
        }
    }

    /**
     * 取消下载逻辑
     */
    fun downloadCancel(tag: String) {
        DownLoadManager.cancel(tag)
    }

    /**
     * 暂停下载逻辑
     */
    fun downloadPause(tag: String) {
        DownLoadManager.pause(tag)
    }
}
