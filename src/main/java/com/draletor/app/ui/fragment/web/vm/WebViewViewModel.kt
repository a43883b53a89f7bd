/*
 * Sends four kinds of form requests for the web view screen: a comment, an interaction event, an
 * article-statistics query and an account cancellation. Each method builds a fresh string map
 * holding source "3" and the DeviceIdUtils device id. It then hands an apiService call with a
 * fixed URL to requestNoCheck, with one lambda for the response and one for failure. Observers see
 * a failure as null, or as false for clickStatus.
 */
package com.draletor.app.ui.fragment.web.vm

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.ui.fragment.web.model.ArticelStatBean
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.requestNoCheck
import com.draletor.mvvm.network.ApiResponse

class WebViewViewModel : BaseViewModel() {
    /**
     * Holds the whole response of the last comment submission, or null after a failure, so
     * observers must null-check before reading it.
     */
    val submmitStatus = MutableLiveData<ApiResponse<Any>?>()
    /**
     * Carries the response's success flag; a failed request also sets false, so false alone does
     * not tell the two cases apart.
     */
    val clickStatus = MutableLiveData<Boolean>()
    val articelStatValue = MutableLiveData<ArticelStatBean?>()
    val cancelAccountViewModel = MutableLiveData<ApiResponse<Any>?>()

    fun submitComment(
        aid: String,
        toUid: Long,
        parentID: Long,
        grandParentID: Long,
        content: String,
        type: Int = 0,
    ) {
        // Fetched again on every call rather than cached, so each request carries the id
        // DeviceIdUtils returns at that moment.
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        var map = mutableMapOf<String, String>()
        map.put("source", "3")
        map.put("deviceID", deviceId)
        map.put("aid", aid)
        map.put("toUid", toUid.toString())
        map.put("parentID", parentID.toString())
        map.put("grandParentID", grandParentID.toString())
        map.put("type", type.toString())
        // Leading and trailing whitespace is trimmed before sending; blank content is still sent
        // as an empty string.
        map.put("content", content.trim().toString())
        // Unlike the other three methods, this call also passes true and a wait message as
        // positional arguments after the failure lambda.
        requestNoCheck(
            block = {
                apiService.submitComment("https://h5.newsapp.example/api/comment/submitComment", map)
            },
            resultState = {
                submmitStatus.value = it
            },
            {
                submmitStatus.value = null
            },
            true,
            "正在提交,请稍等"
        )
    }

    fun checkLike(type: String, id: String, eventType:Int) {
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        var map = mutableMapOf<String, String>()
        map.put("type", type)
        map.put("source", "3")
        map.put("deviceID", deviceId)
        map.put("eventType", eventType.toString())
        map.put("id", id)
        requestNoCheck(
            block = {
                apiService.subEvent("https://h5.newsapp.example/api/interaction/subEvent", map)
            },
            resultState = {
                clickStatus.value = it.success
            },
            {
                clickStatus.value = false
            }
        )
    }

    fun getArticleStat(type: String, id: String) {
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        var map = mutableMapOf<String, String>()
        map.put("type", type)
        map.put("source", "3")
        map.put("deviceID", deviceId)
        // The id parameter goes out under the key aid, whereas checkLike sends it under id.
        map.put("aid", id)
        requestNoCheck(
            block = {
                apiService.getArticleStat(
                    "https://h5.newsapp.example/api/interaction/getArticleStat",
                    map
                )
            },
            resultState = {
                articelStatValue.value = it.info
            },
            {
                // Replaces any earlier statistics with null when the request fails.
                articelStatValue.value = null
            }
        )
    }

    fun cancelAccount() {
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        var map = mutableMapOf<String, String>()
        map.put("source", "3")
        map.put("deviceID", deviceId)
        requestNoCheck(
            block = {
                apiService.cancelAccount(
                    "https://h5.newsapp.example/api/user/cancelAccount",
                    map
                )
            },
            resultState = {
                cancelAccountViewModel.value = it
            },
            {
                // Follows the same convention as submmitStatus: null marks a failed cancellation
                // request.
                cancelAccountViewModel.value = null
            }

        )
    }
}
