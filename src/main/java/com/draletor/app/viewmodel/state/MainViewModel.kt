/*
 * Loads the channel list and the app configuration from the API, and sends the device ID and a
 * fixed source value with each request. Results go into two LiveData fields. On failure each field
 * is set to null, so observers must treat null as the error case rather than as an empty result.
 */
package com.draletor.app.viewmodel.state

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.getApiService
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.fragment.main.model.AppInfoBean
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request

class MainViewModel : BaseViewModel() {

    var categoryViewModel = MutableLiveData<ArrayList<Channel>>()
    var appconfigViewModel = MutableLiveData<AppInfoBean>()


    fun getChannels() {
        val did= DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true)
        val maps= mutableMapOf("cid" to "0","source" to "3","deviceID" to did)
      request({ getApiService().getChannels(maps) },
            {
                categoryViewModel.value = it
            },
            {
                categoryViewModel.value =null
            },
            false
        )

    }


    fun getAppConfig(){
        val did= DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true)
        val maps= mutableMapOf("source" to "3","deviceID" to did)
        // Passes a full URL to the service method, and omits request's fourth argument, which
        // getChannels sets to false.
        request({getApiService().getAppConfig("https://h5.app.example/api/getAppConfig",maps)},
            {
                appconfigViewModel.value = it
            },
            {
                appconfigViewModel.value =null
            }
        )
    }


}
