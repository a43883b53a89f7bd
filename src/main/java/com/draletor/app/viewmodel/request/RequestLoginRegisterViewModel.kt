/*
 * Builds string-keyed form maps for phone login, SMS and captcha requests, registration,
 * third-party login, and phone or third-party binding, then passes each network call to the base
 * request helpers. Every method except registerAndlogin first looks up a device id and adds it
 * under "deviceID", along with a fixed "source" value. Calls made through request publish a
 * ResultState into loginResult, getCaptcha, getSmsCode or userInfoViewModel. Calls made through
 * requestNoCheck store the raw ApiResponse, or null, into bindOtherData, bindPhoneData or
 * unbindOtherData.
 */
package com.draletor.app.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.data.model.bean.CaptchaInfo
import com.draletor.app.data.repository.request.httpRequestCoroutine
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.callback.livedata.event.EventLiveData
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.ext.requestNoCheck
import com.draletor.mvvm.network.ApiResponse
import com.draletor.mvvm.state.ResultState

class RequestLoginRegisterViewModel : BaseViewModel() {

    /**
     * Both loginReq and registerAndlogin write here, so an observer cannot tell from the value
     * alone which call produced it.
     */
    var loginResult = MutableLiveData<ResultState<UserInfo>>()
    /**
     * Kotlin allows this property to share its name with the getCaptcha() method below, because a
     * property and a function with the same name do not clash.
     */
    var getCaptcha= EventLiveData<ResultState<CaptchaInfo>>()
    var getSmsCode= EventLiveData<ResultState<Any>>()
    /**
     * Only loginByOther writes to this field.
     */
    var userInfoViewModel= EventLiveData<ResultState<UserInfo>>()
    /**
     * These three fields hold the ApiResponse wrapper itself instead of a ResultState, and the
     * second callback of each requestNoCheck call sets them to null.
     */
    var unbindOtherData  = MutableLiveData<ApiResponse<Any>>()
    val bindOtherData = MutableLiveData<ApiResponse<Any>>()
    var bindPhoneData = MutableLiveData<ApiResponse<Any>>()

    // app 使用手机号短信验证码登录 或者 手机号密码登录
    fun loginReq(mobile: String, vertifyCode: String,code:String,authType:String) {
        // The device id is fetched again on every call instead of being cached in a field.
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val loginRequest = mutableMapOf<String, String>()
        loginRequest["mobile"] = mobile
        loginRequest["vertifyCode"] = vertifyCode
        // The country code is fixed here, so the caller supplies only the local number.
        loginRequest["countryCode"] = "86"
        loginRequest["code"] = code
        loginRequest["authType"] = authType
        loginRequest["source"] = "3"
        loginRequest["deviceID"] = deviceId
        // The boolean and the message string are passed unchanged to request, and the ResultState
        // it produces lands in loginResult.
        request({ apiService.login("/api/login",loginRequest) }, loginResult,true, "正在登录中...")
    }

    //App获取短信验证码
    fun sendSms(mobile: String,key:String,vertifyCode:String){
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val loginRequest = mutableMapOf<String, String>()
        loginRequest["mobile"] = mobile
        loginRequest["countryCode"] = "86"
        // The key and vertifyCode are sent together with the mobile number in the same SMS
        // request.
        loginRequest["key"] = key
        loginRequest["vertifyCode"] = vertifyCode
        loginRequest["source"] = "3"
        loginRequest["deviceID"] = deviceId
        request({ apiService.getSmsCode("/api/getSmsCode",loginRequest) }, getSmsCode,true, "获取短信验证码...")
    }

    //获取图形验证码
    fun getCaptcha(){
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val loginRequest = mutableMapOf<String, String>()
        loginRequest["source"] = "3"
        loginRequest["deviceID"] = deviceId
        // This request carries only the source and the device id, with no user input.
        request({ apiService.getCaptcha("/api/getCaptcha",loginRequest) }, getCaptcha,true, "获取图形验证码...")
    }

    //注册并登录
    fun registerAndlogin(username: String, password: String){
        // Registration goes through httpRequestCoroutine rather than apiService, and its request
        // carries neither the source nor the device id.
        request({ httpRequestCoroutine.register(username,password) }, loginResult,true, "正在注册中...")
    }

    //第三方登录
    fun loginByOther(code:String,type:String,avatar:String,nickName:String,sex:String){
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val loginRequest = mutableMapOf<String, String>()
        loginRequest["code"] = code
        loginRequest["type"] = type
        loginRequest["avatar"] = avatar
        loginRequest["nickName"] = nickName
        loginRequest["sex"] = sex
        loginRequest["source"] = "3"
        loginRequest["deviceID"] = deviceId
        // The result goes to userInfoViewModel, not loginResult, so third-party login needs its
        // own observer.
        request({ apiService.loginByOther("/api/third/loginByOther",loginRequest) }, userInfoViewModel,true, "正在登录中...")
    }

    //绑定第三方
    fun bindOther(code: String, type: String, nickName: String) {
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val loginRequest = mutableMapOf<String, String>()
        loginRequest["code"] = code
        loginRequest["type"] = type
        loginRequest["nickName"] = nickName
        loginRequest["source"] = "3"
        loginRequest["deviceID"] = deviceId
        // Observers of bindOtherData must handle two cases: a full ApiResponse from the first
        // callback, or null from the second.
        requestNoCheck(
            { apiService.bindOther("https://h5.sample-host.example/api/third/bindOther", loginRequest) },
            { bindOtherData.value = it },
            { bindOtherData.value = null }
        )
    }
    //绑定手机号
    fun bindPhone(mobile: String, vertifyCode: String) {
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val loginRequest = mutableMapOf<String, String>()
        loginRequest["mobile"] = mobile
        loginRequest["countryCode"] = "86"
        loginRequest["vertifyCode"] = vertifyCode
        loginRequest["source"] = "3"
        loginRequest["deviceID"] = deviceId
        // Works the same way as bindOther, storing either the response or null into bindPhoneData.
        requestNoCheck(
            { apiService.bindPhone("https://h5.sample-host.example/api/bindPhone", loginRequest) },
            { bindPhoneData.value = it },
            { bindPhoneData.value = null })
    }

    //解绑第三方
    fun unbindOther(authType: String) {
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val loginRequest = mutableMapOf<String, String>()
         loginRequest["authType"] = authType
         loginRequest["source"] = "3"
         loginRequest["deviceID"] = deviceId

        // Sends only authType besides the fixed fields, and stores the response or null into
        // unbindOtherData.
        requestNoCheck(
            { apiService.unbindOther("https://h5.sample-host.example/api/third/unbindOther", loginRequest) },
            { unbindOtherData.value = it },
            { unbindOtherData.value = null })

    }
}
