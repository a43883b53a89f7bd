/*
 * Submits a post to "/api/creative/submitTrends" from a view model, uploading any local pictures
 * first. submitTrends builds a parameter map. On the IO dispatcher it then fetches upload
 * credentials with that same map for each picture file that exists, and passes them to putfile,
 * which stores the file through an ObsClient. The returned web addresses are sent as JSON under
 * "images". putfile rebuilds the secret key with asciiToString before it creates the client, and
 * the submit response, or null on any exception in the flow, is posted to
 * submitCreativeTrendsViewModel.
 */
package com.draletor.app.viewmodel.request

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.getApiService
import com.draletor.app.channel.GsonUtils
import com.draletor.app.guangchang.model.ObsResponse
import com.draletor.app.ui.fragment.edit.beans.CreativeArticleBean
import com.draletor.app.ui.fragment.edit.beans.TrendsPicBean
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.network.ApiResponse
import com.obs.services.ObsClient
import com.obs.services.model.PutObjectRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class RequestTrendsViewModel:BaseViewModel() {
     /**
      * Observers get either the server response or null when the upload or submit chain threw, so
      * they must handle null.
      */
     val submitCreativeTrendsViewModel = MutableLiveData<ApiResponse<CreativeArticleBean>>()
     //提交动态
    fun submitTrends(
        piclist :List<TrendsPicBean>?,
        content:String,
        aid:String,
        status:String,
        originID:String,
        originType:String,
        topicID:String) {
         //获取设备ID
         val deviceId = DeviceIdUtils.getDeviceId(App.instance, md5 = true)
         // "source" and "deviceID" are always sent, and each optional field below is added only
         // when StringUtils.isNotNull accepts it. This same mutable map is also sent to the
         // credential endpoint for every picture, and it gains "images" only after the uploads
         // finish.
         val paramers = mutableMapOf("source" to "3","deviceID" to deviceId)
         if(StringUtils.isNotNull(content)){
             paramers["content"] = content
         }
         if(StringUtils.isNotNull(aid)){
             paramers["aid"] = aid
         }
         if(StringUtils.isNotNull(status)){
             paramers["status"] = status
         }
         if(StringUtils.isNotNull(originID)){
             paramers["originID"] = originID
         }
         if(StringUtils.isNotNull(originType)){
             paramers["originType"] = originType
         }
         if(StringUtils.isNotNull(topicID)){
             paramers["topicID"] = topicID
         }
        viewModelScope.launch {
            flow {
                // A null or empty list skips uploading and submits the text fields only.
                if(piclist!=null && piclist.size > 0){
                    val compressPics = java.util.ArrayList<TrendsPicBean>()
                    piclist.forEach {
                        val file= File(it.path)
                        // A path whose file is missing is skipped without notice. New credentials
                        // are requested for each file, so three pictures mean three token calls.
                        if (file.exists()){
                            //获取上传授权
                            val response = getApiService().getOssAccessTokenInfo("/api/getOssAccessTokenInfo",paramers)
                            //OBS上传
                            val aliyunUrl = putfile(response,it.path)
                            //添加到List
                            val imgPic = TrendsPicBean(aliyunUrl,it.width,it.height,it.size,"1")
                            // putfile returns an empty address when the upload fails, so that
                            // picture is dropped while the others still go through.
                            if(StringUtils.isNotNull(aliyunUrl)){
                                compressPics.add(imgPic)
                            }
                        }
                    }
                    //转换图片成Json
                    val tojsonStr = GsonUtils.fromTrendsPicList(compressPics)
                    // Even when every upload failed, the JSON of the empty list is still added if
                    // isNotNull accepts it.
                    if(StringUtils.isNotNull(tojsonStr)){
                        paramers["images"] = tojsonStr
                    }
                }
                // This runs only after the upload loop has ended, so "images" is complete before
                // submission.
                val r = getApiService().submitTrends("/api/creative/submitTrends",paramers)
                emit(r)
            }
                .flowOn(Dispatchers.IO)
                .onStart {
                }
                .onCompletion {
                }
                .catch {
                    // An exception from the token fetch, the upload setup or the submit lands
                    // here, and then null is posted instead of a response.
                    submitCreativeTrendsViewModel.value = null
                }
                .collectLatest {
                    // The flow emits once, so this just posts that single response.
                    submitCreativeTrendsViewModel.value = it
                }
        }
    }

    //ASCII转字符串
    fun asciiToString(value: String):String{
        // Expects comma-separated decimal codes, for example "72,105" gives "Hi". A part that
        // isn't a number makes toInt throw.
        val result = StringBuffer()
        //ASCII码用逗号分开存到字符串里
        val asciiValue = value.split(",")
        for (i in asciiValue){
            // ASCII码转成字符再相加
            result.append(i.toInt().toChar())
        }
        return result.toString()
    }

    //OBS上传
    fun putfile(
        ossResponse: ApiResponse<ObsResponse>,
        filtpath: String
    ): String {
        // Stays empty unless putObject succeeds, and callers treat empty as failure.
        var imgPath = ""
        // An empty path returns before any client is created.
        if(StringUtils.isEmpty(filtpath)){
            return imgPath
        }
        //解密SecretKey
        //String => String[] => asciiToString(ASCII码) => Result
        var accessKeySecret = ""
        // The secret arrives as dash-separated numbers. Each one is lowered by one and turned into
        // a single character through asciiToString. If the field is null, the client is built with
        // an empty secret.
        ossResponse.responseData.accessKeySecret?.let{
            val accessKeySecretStrConvertList = it.split("-").toTypedArray()
            val accessKeySecretStrBuffer = StringBuffer()
            for (ascii in accessKeySecretStrConvertList) {
                //ASCII码减1后转成字符串
                accessKeySecretStrBuffer.append(
                    asciiToString((ascii.toLong()-1).toString())
                )
            }
            accessKeySecret = accessKeySecretStrBuffer.toString()
        }
        //上传到OBS服务
        val obsClient = ObsClient(
            ossResponse.responseData.accessKeyId, accessKeySecret,
            ossResponse.responseData.stsToken, ossResponse.responseData.endpoint
        )
        // The object key ends with the file name's extension, e.g. ".jpg", or with nothing when
        // the name has none.
        val putObjectRequest = PutObjectRequest()
        //对象存储空间名称
        putObjectRequest.setBucketName(ossResponse.responseData.bucket)
        //获取文件扩展名
        val fileName = File(filtpath).extension.let { if (it.isEmpty()) it else ".$it" }
        //上传路径+照片名
        putObjectRequest.setObjectKey(ossResponse.responseData.uploadDir + ossResponse.responseData.uploadFile +fileName)
        //上传本地文件路径
        putObjectRequest.setFile(File(filtpath))
        // The web address is built only after putObject returns, so a thrown upload leaves imgPath
        // empty. The address joins webRoot and uploadDir with "/", while the object key has no
        // prefix.
        try {
            obsClient.putObject(putObjectRequest)
            //拼接图片地址
            imgPath = (ossResponse.responseData.webRoot + "/"
                    + ossResponse.responseData.uploadDir + ossResponse.responseData.uploadFile +fileName)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            // The client is closed whether or not the upload succeeded. A failure to close is only
            // printed and doesn't change the result.
            try {
                obsClient.close()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return imgPath
    }


}
