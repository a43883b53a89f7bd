/*
 * Makes the network calls behind the user's profile screen (points, user info, profile changes and
 * feedback) and posts each result to a LiveData field that observers read. Points and user info go
 * through the shared request helper, which fills a ResultState holder. A type-1 profile change, or
 * feedback with an existing attachment, first fetches temporary storage credentials and uploads
 * the local file with ObsClient. It then sends the file's public URL with the form, and a failed
 * upload sends the form without it. Those two calls run as IO-dispatched flows in viewModelScope
 * and post the raw ApiResponse, or null when anything throws.
 */
package com.draletor.app.viewmodel.request

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.data.model.bean.IntegralResponse
import com.draletor.app.guangchang.model.ObsResponse
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.network.ApiResponse
import com.draletor.mvvm.state.ResultState
import com.obs.services.ObsClient
import com.obs.services.model.PutObjectRequest
import java.io.File
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

class RequestMeViewModel : BaseViewModel() {

    /**
     * Holds the points result; getIntegral fills it through the request helper.
     */
    var meData: MutableLiveData<ResultState<IntegralResponse>> = MutableLiveData()
    /**
     * Holds the ResultState of getUserInfo.
     */
    var userinfoViewModel: MutableLiveData<ResultState<UserInfo>> = MutableLiveData()
    /**
     * Set by feedback to the server's response, or to null when any step of its flow throws.
     */
    var feedbackViewModel: MutableLiveData<ApiResponse<Any>> = MutableLiveData()
    /**
     * Set by changeUserInfo to the server's response, or to null when any step of its flow throws.
     */
    var changeuserinfoViewModel: MutableLiveData<ApiResponse<UserInfo>> = MutableLiveData()

    /**
     * 获取积分
     */

    fun getIntegral() {
        request(
            { apiService.getIntegral() },
            meData
        )
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(uid: String) {
        // The device ID is looked up on every call and sent with source "3".
        val deviceId: String = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val map: MutableMap<String, String> = mutableMapOf("source" to "3", "deviceID" to deviceId)
        // uid is added only when StringUtils.isNotNull accepts it; otherwise the map holds just
        // source and deviceID.
        if (StringUtils.isNotNull(uid)) {
            map["uid"] = uid
        }
        // The suspend call and the target LiveData are handed to the shared request extension,
        // which delivers the outcome to userinfoViewModel.
        request(
            {
                apiService.getUserInfo(
                    "https://h5.app.example/api/user/getUserInfo",
                    map
                )
            },
            userinfoViewModel
        )
    }

    /**
     * 修改用户信息
     */
    fun changeUserInfo(type: Int, value: String) {
        val deviceId: String = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        // The same map is the body of both the credential request and the change request. Type 1
        // adds value only after a successful upload, while other types add it at once.
        val param: MutableMap<String, String> =
            mutableMapOf("type" to type.toString(), "source" to "3", "deviceID" to deviceId)
        viewModelScope.launch {
            // Everything up to emit runs on IO because of flowOn below, while the LiveData writes
            // in catch and collectLatest run in viewModelScope's context.
            flow {
                var downUrl: String? = null
                // Type 1 treats value as a local file path. If it is empty or the file is missing,
                // the request goes out with no value key.
                if (type == 1) {
                    if (value.isNotEmpty() && File(value).exists()) {

                        val response = apiService.getOssAccessTokenInfo("/api/getOssAccessTokenInfo", param)
                        // If responseData is not an ObsResponse the cast throws, and catch posts
                        // null.
                        val obsResponse = response.responseData as ObsResponse

                        // 密钥按"-"分段，每段减一后转为字符
                        var accessKeySecret = ""
                        // The secret is rebuilt piece by piece: each dash-separated number is
                        // lowered by one and passed to asciiToString as a char code, so "67-68"
                        // gives codes 66 and 67, which is "BC". A null secret leaves it empty.
                        obsResponse.accessKeySecret?.run {
                            val stringBuffer = StringBuffer()
                            val ss = split("-")
                            ss.forEach {
                                // toLong throws on a non-numeric piece, which ends the flow in
                                // catch.
                                val i = it.toLong() - 1L
                                stringBuffer.append(asciiToString(i.toString()))
                            }

                            accessKeySecret = stringBuffer.toString()
                        }
                        val obsClient = ObsClient(obsResponse.accessKeyId, accessKeySecret, obsResponse.stsToken, obsResponse.endpoint)

                        val request = PutObjectRequest()
                        request.bucketName = obsResponse.bucket
                        // The file name's extension, with its dot, is kept. A name without one
                        // gives none.
                        val substring = File(value).extension.let { if (it.isEmpty()) it else ".$it" }
                        // uploadDir is joined directly to uploadFile and the extension, e.g. "a/"
                        // + "b" + ".jpg" gives "a/b.jpg"; no separator is inserted.
                        val format = obsResponse.uploadDir + "${obsResponse.uploadFile}$substring"
                        request.objectKey = format

                        request.file = File(value)
                        try {
                            obsClient.putObject(request)
                            // downUrl is set only after putObject returns, so a failed upload
                            // leaves it null. The URL is webRoot, a slash, then the object key.
                            downUrl = "${obsResponse.webRoot}/${obsResponse.uploadDir}${obsResponse.uploadFile}$substring"
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // Closing in finally releases the client whether or not the upload
                            // threw; errors from close are only printed.
                            try {
                                obsClient.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        downUrl?.let {
                            // Percent escapes in the built URL are decoded before it is sent as
                            // value.
                            val url = URLDecoder.decode(downUrl, "utf-8")
                            param["value"] = url
                        }
                    }
                } else {
                    param["value"] = value
                }
                // The change request is sent for every type, even when the upload failed or was
                // skipped.
                val response = apiService.changeUserInfo("api/user/changeUserInfo", param)
                this.emit(response)
            }.flowOn(Dispatchers.IO)
                .onStart {
                }
                .onCompletion {
                }.catch {
                    // Any exception upstream, including from the cast or the API calls, posts null
                    // rather than an error state.
                    changeuserinfoViewModel.value = null
                }.collectLatest {
                    // The flow emits at most once, so this posts that single response.
                    changeuserinfoViewModel.value = it
                }
        }
    }

    /**
     * 意见反馈
     */
    fun feedback(filePath: String?, content: String) {
        viewModelScope.launch {
            flow {
                // The device ID and the map are built inside the flow, so this work also runs on
                // IO.
                val deviceId: String = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
                val map: MutableMap<String, String> = mutableMapOf("source" to "3", "deviceID" to deviceId)

                var downUrl: String? = null
                // A null, empty or missing path skips the upload, and the feedback is still sent
                // with its content.
                filePath?.let {
                    if (it.isNotEmpty() && File(it).exists()) {
                        val response = apiService.getOssAccessTokenInfo("/api/getOssAccessTokenInfo", map)
                        val obsResponse = response.responseData as ObsResponse

                        // 密钥按"-"分段，每段减一后转为字符
                        var accessKeySecret = ""
                        obsResponse.accessKeySecret?.run {
                            val stringBuffer = StringBuffer()
                            val ss = split("-")
                            ss.forEach {
                                val i = it.toLong() - 1L
                                stringBuffer.append(asciiToString(i.toString()))
                            }

                            accessKeySecret = stringBuffer.toString()
                        }
                        // Credentials and the upload follow the same steps as in changeUserInfo.
                        val obsClient = ObsClient(obsResponse.accessKeyId, accessKeySecret, obsResponse.stsToken, obsResponse.endpoint)

                        val request = PutObjectRequest()
                        request.bucketName = obsResponse.bucket
                        val substring = File(it).extension.let { e -> if (e.isEmpty()) e else ".$e" }
                        val s = obsResponse.uploadDir + "${obsResponse.uploadFile}$substring"
                        request.objectKey = s

                        request.file = File(it)
                        try {
                            obsClient.putObject(request)
                            downUrl = "${obsResponse.webRoot}/${obsResponse.uploadDir}${obsResponse.uploadFile}$substring"
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            try {
                                obsClient.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                // content is added after the credential call, so it is not part of the map sent to
                // getOssAccessTokenInfo.
                map["content"] = content
                downUrl?.let {
                    val url = URLDecoder.decode(downUrl, "utf-8")
                    // attach is present only when the upload succeeded.
                    map["attach"] = url
                }
                val response = apiService.feedback("api/interaction/feedback", map)
                this.emit(response)
            }.flowOn(Dispatchers.IO)
                .onStart {
                }
                .onCompletion {
                }.catch {
                    // Any exception in the flow posts null instead of a response.
                    feedbackViewModel.value = null
                }.collectLatest {
                    feedbackViewModel.value = it
                }
        }
    }

    /**
     * Reads value as comma-separated decimal codes and appends one Char per code, e.g. "72,73"
     * gives "HI". The callers pass a single number, so each yields one char. toInt throws on
     * non-numeric input, and Int.toChar keeps only the low 16 bits.
     */
    fun asciiToString(value: String): String {
        val sbu = StringBuffer()
        val chars = value.split(",").toTypedArray<String>()
        for (i in chars.indices) {
            sbu.append(chars[i].toInt().toChar())
        }
        return sbu.toString()
    }
}
