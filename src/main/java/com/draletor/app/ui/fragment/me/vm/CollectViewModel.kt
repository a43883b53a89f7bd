/*
 * Loads channel titles and sends follow or unfollow requests through apiService. Each outcome is
 * published to a LiveData field that observers watch. Both calls add an MD5 device id and source
 * "3" to their parameters. On failure the same LiveData is set to null, so observers must treat
 * null as the error case.
 */
package com.draletor.app.ui.fragment.me.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.fragment.create.model.FollowFeedUserInfo
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.ext.util.toJson

class CollectViewModel : BaseViewModel() {
    var titleVm = MutableLiveData<ArrayList<Channel>>()
    var followResultData = MutableLiveData<FollowFeedUserInfo>()

    /**
     * cid is passed through unchanged as the "cid" parameter. On success, titleVm receives the
     * returned channel list as is.
     */
    fun getCreateTitleChannel(cid: String) {
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, md5 = true)
        val params = mutableMapOf(Pair("cid", cid), Pair("source", "3"), Pair("deviceID", deviceId))

        request({
            apiService.getChannels(params)
        }, {
            titleVm.value = it
        }, {
            titleVm.value = null
        }, true)
    }

    /**
     * status is sent as text. The success result is built locally from the arguments, not parsed
     * from the response.
     */
    fun follow(followUid: String, status: Int) {

        val deviceId = DeviceIdUtils.getDeviceId(App.instance, md5 = true)
        val params =
            mutableMapOf(
                Pair("followUid", followUid),
                Pair("status", "$status"),
                Pair("source", "3"),
                Pair("deviceID", deviceId)
            )
        Log.e("follow ++ ", params.toJson())
        request({
            apiService.follow("https://h5.appmaker.example/api/interaction/follow", params)
        }, {
            // The follow flag is 1 only when status is 1, so a status of 0 or 2 gives 0.
            // followUid.toLong() throws NumberFormatException for a non-numeric uid such as "u12".
            val userInfo =
                FollowFeedUserInfo(
                    "",
                    "",
                    if (status == 1) 1 else 0,
                    "",
                    followUid.toLong(),
                    0,
                    "",
                    0,
                    0,
                    0
                )
            Log.e("follow --  ", userInfo.toJson())
            followResultData.value = userInfo
        }, {
            followResultData.value = null
        }, true)
    }

}
