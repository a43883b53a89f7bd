/*
 * Holds a web page screen's state and loads one article's details by id into articleViewModel,
 * with the device id and a constant source sent as query values.
 */
package com.draletor.app.viewmodel.state

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request

class WebViewModel : BaseViewModel() {
    var ariticleId = 0
    var collectType = 0
    var url = ""
    var showTitle = ""
    var collect: Boolean = false
    var articleViewModel: MutableLiveData<FollowFeedEntity> = MutableLiveData()
    fun getArticleDetail(aid: Long) {
        val deviceId =
            DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val map = mutableMapOf(
            "aid" to aid.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )
        // Passes isShowDialog = false to request, so this load asks for no loading dialog.
        request({ apiService.getArticle("https://h5.portal.example/api/article/getArticle", map) },
            {
                articleViewModel.value = it
            }, {
                // A failed load publishes null, so observers of articleViewModel must handle a
                // missing article as well as a loaded one.
                articleViewModel.value = null
            }, isShowDialog = false)
    }
}
