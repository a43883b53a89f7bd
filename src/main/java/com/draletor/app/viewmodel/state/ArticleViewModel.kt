/*
 * Loads three paged lists of FollowFeedEntity and submits a new post with an optional image. Each
 * list call builds a query map with source "3" and the device ID, runs it through the base class's
 * request helper, and turns the result into a ListDataUiState on its own LiveData. The end of the
 * list is guessed by comparing the page size with pageSize. Submitting runs a cold flow on the IO
 * dispatcher: it fetches temporary storage credentials, uploads the file to OBS, then posts the
 * content with the uploaded file's URL and publishes the response or null.
 */
package com.draletor.app.viewmodel.state

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.getApiService
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.utils.Base64Utils
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.callback.databind.StringObservableField
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.network.ApiResponse
import com.obs.services.ObsClient
import com.obs.services.model.PutObjectRequest
import java.io.File
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

class ArticleViewModel  : BaseViewModel(){

    var shareTitle = StringObservableField()

    var shareUrl = StringObservableField()

    var shareName = StringObservableField()

    /**
     * hasMore is judged against this fixed 20, not against the rowNumber the caller asks for.
     */
    private var pageSize = 20

    /**
     * Only getArticleList writes this.
     */
    var articleViewModel= MutableLiveData<ListDataUiState<FollowFeedEntity>>()

    /**
     * Only getUserCreative writes this.
     */
    var usercreativeModel= MutableLiveData<ListDataUiState<FollowFeedEntity>>()

    /**
     * Only getUserOffical writes this.
     */
    var userofficalModel= MutableLiveData<ListDataUiState<FollowFeedEntity>>()

    fun getArticleList(isRefresh: Boolean,isShowLoading:Boolean,cid:String,lastFileID:Long,rowNumber:Long,dateTime:String){
        val deviceID = DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true)
        val map = mutableMapOf(
            Pair("cid", cid),
            Pair("lastFileID", lastFileID.toString()),
            Pair("rowNumber", rowNumber.toString()),
            Pair("source","3"),
            Pair("deviceID",deviceID)
        )

        // dateTime is only sent when StringUtils.isNotNull accepts it, so the server sees no key
        // at all otherwise.
        if(StringUtils.isNotNull(dateTime)){
            map.put("dateTime",dateTime)
        }
        // The first lambda runs the call, the second gets the list on success, the third gets the
        // error, and isShowLoading is passed through to the helper.
        request(
            { getApiService().getArticleList(map) },
            { resp ->
                //请求成功
                val isEmpty = resp.isEmpty()
                // An empty page while loading more sets isEmpty but not isFirstEmpty, so the list
                // can stop paging without replacing shown items with the empty layout.
                val isFirstEmpty = isRefresh && resp.isEmpty()
                // A full page means more may follow: 20 items gives hasMore true, 19 gives false.
                // A last page of exactly 20 still reports more, and the next load returns empty.
                val hasMore = resp.size >= pageSize

                val state =
                    ListDataUiState(
                        isSuccess = true,
                        isRefresh = isRefresh,
                        isEmpty = isEmpty,
                        hasMore = hasMore,
                        isFirstEmpty =isFirstEmpty,  //只有首页空才显示空布局
                        listData = resp
                    )
                articleViewModel.value = state
            },
            {
                // On failure a refresh still sets isFirstEmpty, so the first page shows the empty
                // layout with an empty list.
                val state =
                    ListDataUiState(
                        isSuccess = false,
                        errMessage = it.errorMsg,
                        isRefresh = isRefresh,
                        isFirstEmpty =isRefresh,
                        listData = arrayListOf<FollowFeedEntity>()
                    )
                articleViewModel.value = state
            },
            isShowLoading
        )
    }



    //投稿
    val submmitStatus = MutableLiveData<ApiResponse<FollowFeedEntity>>()
    /**
     * The result arrives only through submmitStatus: a response on success, or null if any step
     * throws.
     */
    fun submitGuangChang(filePath:String?,content:String,from:String){
        viewModelScope.launch {
            // Everything inside this block, including both network calls and the upload, runs on
            // Dispatchers.IO because of flowOn below.
            flow {
                val deviceID = DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true)
                val map = mutableMapOf(
                    Pair("source","3"),
                    Pair("deviceID",deviceID)
                )
                var posterUrl:String? = null
                // Without a readable file path the upload is skipped, posterUrl stays null and the
                // post is sent without a poster.
                if(!filePath.isNullOrEmpty()&&
                    File(filePath).exists()){

                    // This map has only source and deviceID at this point. The content keys are
                    // added after the upload.
                    val apiResponse = getApiService().getOssAccessTokenInfo("/api/getOssAccessTokenInfo",map)

                    val responseData = apiResponse.responseData
                    val accessKeySecret = responseData.accessKeySecret
                    var resultEcry = ""
                    if(null!=accessKeySecret){
                        // Each "-"-separated part is parsed as a number, lowered by one and turned
                        // into one character by asciiToString. A part that is not a number throws
                        // and ends the flow in catch.
                        val asciiList = accessKeySecret.split("-")
                        val result = StringBuffer()
                        for (ascii in asciiList) {
                            result.append(
                                asciiToString((ascii.toLong() - 1L).toString())
                            )
                        }
                        resultEcry = result.toString()
                    }

                    val request = PutObjectRequest()
                    // The object key is the upload directory plus the file name from the response,
                    // plus the local file's extension.
                    request.bucketName = responseData.bucket
                    // The extension is kept on the object key with its dot, so "a/b.jpg" gives
                    // ".jpg". A file name without a dot gives none.
                    val houzhui = File(filePath).extension.let { if (it.isEmpty()) it else ".$it" }
                    request.objectKey = "${responseData.uploadDir}${responseData.uploadFile}$houzhui"
                    request.file = File(filePath)
                    // The client is built from the temporary key ID, the rebuilt secret, the STS
                    // token and the endpoint from the same response.
                    var obsClient = ObsClient(responseData.accessKeyId, resultEcry, responseData.stsToken, responseData.endpoint)
                    try {
                        // A failed upload is only logged. posterUrl becomes null and the post is
                        // still submitted, just without an image.
                        obsClient.putObject(request)
                        posterUrl = "${responseData.webRoot}/${responseData.uploadDir}${responseData.uploadFile}$houzhui"
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        posterUrl = null
                    } finally {
                        // Close runs whether or not the upload worked, and runCatching keeps a
                        // close error from replacing the result.
                        runCatching { obsClient.close() }
                    }
                }

                val encode = Base64Utils.getBase64(content)
                Log.e("debugtag","加密结果："+encode)
                //解密
                val decode = Base64Utils.getFromBase64(encode)
                Log.e("debugtag","解密结果："+decode)

                // Real line breaks are sent as the two characters backslash and n, so "a\nb" goes
                // out as a\\nb.
                map.put("content",content.replace("\n","\\n"))
                map.put("officalSource",from)

                if(null!=posterUrl) {
                    // The URL is decoded before it is sent. This only happens when the upload
                    // succeeded.
                    posterUrl = URLDecoder.decode(posterUrl, "utf-8")
                    map.put("poster", posterUrl)
                }
                // An exception here or in the token call skips emit and goes to catch.
                val apiResponse = getApiService().submitOffical("api/offical/submitOffical",map)
                emit(apiResponse)
            }.flowOn(Dispatchers.IO)
                .onStart {

                }
                .onCompletion {

                }
                .catch {
                    // catch and collectLatest run in viewModelScope, on the main dispatcher, so
                    // setting value directly is allowed. Observers must expect null.
                    submmitStatus.value =null
                }.collectLatest {
                    submmitStatus.value =it
                }
        }
    }

    //把逗号分隔的字符码转成字符串
    fun asciiToString(value: String): String? {
        // Splits on commas and turns each decimal code into the character with that code. For
        // example, "72,105" gives two characters, with codes 72 and 105. A part that is not a
        // number throws NumberFormatException.
        val sbu = StringBuffer()
        val chars = value.split(",").toTypedArray()
        for (i in chars.indices) {
            sbu.append(chars[i].toInt().toChar())
        }
        return sbu.toString()
    }



    //获得用户发的文章
    fun getUserCreative(type:String,uid:String,lastFileID:Long,scene:String,rowNumber:Long,isRefresh: Boolean,isShowLoading:Boolean){
        // type is always sent, while uid and scene are only sent when StringUtils.isNotNull
        // accepts them. Paging and state work as in getArticleList.
        val deviceID = DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true)
        val map = mutableMapOf(
            Pair("type", type),
            Pair("lastFileID", lastFileID.toString()),
            Pair("rowNumber", rowNumber.toString()),
            Pair("source","3"),
            Pair("deviceID",deviceID)
        )

        if(StringUtils.isNotNull(uid)){
            map.put("uid",uid)
        }
        if(StringUtils.isNotNull(scene)){
            map.put("scene",scene)
        }

        request(
            { getApiService().getUserCreative(map) },
            { resp ->
                //请求成功
                val isEmpty = resp.isEmpty()
                val isFirstEmpty = isRefresh && resp.isEmpty()
                val hasMore = resp.size >= pageSize

                val state = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = isEmpty,
                    hasMore = hasMore,
                    isFirstEmpty =isFirstEmpty,  //只有首页空才显示空布局
                    listData = resp
                )
                usercreativeModel.value = state
            },
            {
                // On failure a refresh gives isFirstEmpty, so the first page shows the empty
                // layout. A failed load-more only reports the error.
                val state = ListDataUiState(
                    isSuccess = false,
                    errMessage = it.errorMsg,
                    isRefresh = isRefresh,
                    isFirstEmpty =isRefresh,
                    listData = arrayListOf<FollowFeedEntity>()
                )
                usercreativeModel.value = state
            },
            isShowLoading
        )
    }


    //获得用户发的文章
    fun getUserOffical(uid:String,lastFileID:Long,rowNumber:Long,scene:String,isRefresh: Boolean,isShowLoading:Boolean){
        // Unlike getUserCreative, scene is always sent here, even when empty, and only uid is
        // optional.
        val deviceID = DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true)
        val map = mutableMapOf(
            Pair("lastFileID", lastFileID.toString()),
            Pair("rowNumber", rowNumber.toString()),
            Pair("scene",scene),
            Pair("source","3"),
            Pair("deviceID",deviceID)
        )

        if(StringUtils.isNotNull(uid)){
            map.put("uid",uid)
        }

        request(
            { getApiService().getUserOffical(map) },
            { resp ->
                //请求成功
                val isEmpty = resp.isEmpty()
                val isFirstEmpty = isRefresh && resp.isEmpty()
                // Uses the same rule as the other lists: a page of at least pageSize items means
                // more may follow.
                val hasMore = resp.size >= pageSize

                val state = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = isEmpty,
                    hasMore = hasMore,
                    isFirstEmpty =isFirstEmpty,  //只有首页空才显示空布局
                    listData = resp
                )
                userofficalModel.value = state
            },
            {
                // The error state carries an empty list, so a refresh that fails clears what was
                // shown.
                val state = ListDataUiState(
                    isSuccess = false,
                    errMessage = it.errorMsg,
                    isRefresh = isRefresh,
                    isFirstEmpty =isRefresh,
                    listData = arrayListOf<FollowFeedEntity>()
                )
                userofficalModel.value = state
            },
            isShowLoading
        )
    }

}
