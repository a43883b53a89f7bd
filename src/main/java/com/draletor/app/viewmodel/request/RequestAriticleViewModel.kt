/*
 * Backs the article screens: it publishes a shared link, pages through the shared-article list,
 * deletes a shared item, fetches object-storage upload credentials and submits a creative article.
 * The first four calls go through the base request helpers and report each outcome by posting to
 * their own LiveData field, which the UI observes. Submitting runs its own coroutine flow on the
 * IO dispatcher. It may upload a local cover image through putfile, rewrites image URLs in the
 * HTML body, then posts the server reply or null. pageNo is the only state kept between calls, and
 * successive getShareData calls share it.
 */
package com.draletor.app.viewmodel.request

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.getApiService
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.app.network.stateCallback.UpdateUiState
import com.draletor.app.data.model.bean.AriticleResponse
import com.draletor.app.guangchang.model.ObsResponse
import com.draletor.app.ui.fragment.edit.beans.CreativeArticleBean
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.ext.requestNoCheck
import com.draletor.mvvm.network.ApiResponse
import com.draletor.mvvm.state.ResultState
import com.obs.services.ObsClient
import com.obs.services.model.PutObjectRequest
import jp.wasabeef.richeditor.RichUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import java.io.File
import java.net.URLDecoder

class RequestAriticleViewModel : BaseViewModel() {
    /**
     * Next page index to fetch. A refresh resets it to 0, and only a successful page load advances
     * it, so a failed load retries the same page.
     */
    var pageNo = 0

    //请求分享文章的发布状态
    var addData = MutableLiveData<ResultState<Any>>()

    //请求获取分享列表数据的结果
    var shareDataState = MutableLiveData<ListDataUiState<AriticleResponse>>()

    //请求删除分享文章的结果
    var delDataState = MutableLiveData<UpdateUiState<Int>>()

    //OSS
    var obsStatusViewModel = MutableLiveData<ApiResponse<ObsResponse>?>()

    /**
     * 分享文章
     */
    fun addAriticle(shareTitle: String, shareUrl: String) {
        request(
            { getApiService().addAriticle(shareTitle, shareUrl) },
            addData,
            true,
            "正在分享文章中..."
        )
    }

    /**
     * 请求分享列表数据
     */
    fun getShareData(isRefresh: Boolean) {
        if (isRefresh) {
            this.pageNo = 0
        }
        request(
            { getApiService().getShareData(pageNo) },
            {
                // Incremented before the state is posted, so after a refresh of page 0 succeeds,
                // the next non-refresh call asks for page 1.
                pageNo++
                val listDataUiState = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.shareArticles.isEmpty(),
                    hasMore = it.shareArticles.hasMore(),
                    isFirstEmpty = isRefresh && it.shareArticles.isEmpty(),
                    listData = it.shareArticles.datas as ArrayList<AriticleResponse>
                )
                shareDataState.value = listDataUiState
            },
            {
                // On failure the list is empty and isRefresh is echoed back, so the screen knows
                // whether a refresh or a load-more failed.
                val listDataUiState = ListDataUiState<AriticleResponse>(
                    isSuccess = false,
                    errMessage = it.errorMsg,
                    isRefresh = isRefresh,
                    listData = arrayListOf()
                )
                shareDataState.value = listDataUiState
            }
        )
    }

    /**
     * 删除分享
     */
    fun deleteShareData(id: Int, position: Int) {
        // position is not sent to the server. It is carried into both the success and failure
        // states so the screen can find the row it asked to delete.
        request(
            { getApiService().deleteShareData(id) },
            {
                val updateUiState = UpdateUiState(
                    isSuccess = true,
                    data = position
                )
                delDataState.value = updateUiState
            },
            {
                val updateUiState = UpdateUiState<Int>(
                    isSuccess = false,
                    data = position,
                    errorMsg = it.errorMsg
                )
                delDataState.value = updateUiState
            }
        )
    }
    /**
     * 请求获取 OSS的 accessToKen
     */
    fun getOssAccessTokenInfo(){
        val deviceId: String = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val param = mutableMapOf<String, String?>()
        param["source"] = "3"
        param["deviceID"] = deviceId
        // Unlike request, this posts the whole ApiResponse unchecked, and a failed call posts
        // null, so observers must treat null as failure.
        requestNoCheck(block = {
            getApiService().getOssAccessTokenInfo(
                "/api/getOssAccessTokenInfo",
                param
            )
        },

            resultState = {
                obsStatusViewModel.setValue(it)
            },
            error = {
                obsStatusViewModel.setValue(null)
            }
        )
    }
    /**
     * 提交创作文章接口
     */
    var submitCreativeArticleViewModel = MutableLiveData<ApiResponse<CreativeArticleBean>?>()
    /**
     * Only arguments that StringUtils.isNotNull accepts go into param. coverpath and content are
     * handled inside the flow, where bigPic and content are added to the same map before it is
     * sent.
     */
    fun submitCreativeArticle(coverpath:String,title: String, status: String, aid: String, content: String,type:String,isBigArticle:String,middlePic:String,smallPic:String,keyword:String,copyright:String,topicID:String ) {
        val map  = HashMap<String,String>()
        val deviceId: String = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val param = mutableMapOf<String, String?>()
        param["source"] = "3"
        param["deviceID"] = deviceId
        if (StringUtils.isNotNull(title)) {
            param["title"] = title
        }
        if (StringUtils.isNotNull(status)) {
            param["status"] = status
        }
        if (StringUtils.isNotNull(type)) {
            param["type"] = type
        }
        if (StringUtils.isNotNull(isBigArticle)) {
            param["isBigArticle"] = isBigArticle
        }
        if (StringUtils.isNotNull(aid)) {
            param["aid"] = aid
        }
        if (StringUtils.isNotNull(middlePic)) {
            param["middlePic"] = middlePic
        }
        if (StringUtils.isNotNull(smallPic)) {
            param["smallPic"] = smallPic
        }
        if (StringUtils.isNotNull(keyword)) {
            param["keyword"] = keyword
        }
        if (StringUtils.isNotNull(copyright)) {
            param["copyright"] = copyright
        }
        if (StringUtils.isNotNull(topicID)) {
            param["topicID"] = topicID
        }
        //协程
        viewModelScope.launch {
            // Steps run in order inside one IO-bound flow, and the cover upload finishes before
            // the submit so that bigPic is already in param. The token request receives param as
            // it stands at that point, already holding the metadata fields.
            flow<ApiResponse<CreativeArticleBean>>{
                var urlsPath:String? = ""
                var newHtml = content
                if(StringUtils.isNotNull(coverpath)) {
                    // An address starting with http is kept as given. Only local paths are
                    // uploaded.
                    if (coverpath.startsWith("http") || coverpath.startsWith("https")) {
                        urlsPath = coverpath
                    } else {
                        var coverFile = File(coverpath)
                        if (coverFile.exists()) {
                            val responsePic: ApiResponse<ObsResponse> = getApiService().
                            getOssAccessTokenInfo("/api/getOssAccessTokenInfo", param)
                            // putfile returns an empty string when the upload throws, so a failed
                            // upload leaves bigPic out rather than failing the submit.
                            urlsPath = putfile(responsePic, coverpath)
                        } else {
                            urlsPath = ""
                        }
                    }

                    if (StringUtils.isNotNull(urlsPath)) {
                        param["bigPic"] = urlsPath
                    }
                }

                if(StringUtils.isNotNull(newHtml)){
                    //富文本中的图片地址解码
                    val imgurls = RichUtils.returnImageUrlsFromHtml(newHtml)!!
                    for (url in imgurls) {
                        // Each image URL is swapped for its decoded form, and replace changes
                        // every occurrence, so a%20b.jpg becomes a b.jpg everywhere in the body.
                        val newUrl = URLDecoder.decode(url, "utf-8")
                        newHtml = newHtml.replace(url, newUrl)
                    }
                    //去掉图片的 width="100%" 属性
                    newHtml = newHtml.replace("width=\"100%\"", "")
                    param["content"] = newHtml
                }
                val responseSubmit = getApiService().submitCreativeArticle(
                    "/api/creative/submitCreativeArticle",
                    param
                )
                // Exactly one value is emitted, and the collector below posts it from
                // viewModelScope, which runs on the main thread.
                emit(responseSubmit)
            }.flowOn(Dispatchers.IO)
                .onStart {
                }.onCompletion {
                }.catch {
                    // catch sits after flowOn, so exceptions thrown on the IO side, such as from
                    // the network calls or URL decoding, end here and post null instead of
                    // escaping the coroutine.
                    submitCreativeArticleViewModel.value = null
                }.collectLatest {
                    submitCreativeArticleViewModel.value = it
                }
        }

    }
    /**
     * Turns a comma-separated list of decimal char codes into text, so "72,105" gives "Hi". Every
     * piece must parse as an Int, so an empty string or a non-numeric piece throws
     * NumberFormatException.
     */
    public fun asciiToString(value: String): String {
        val sbu = StringBuffer()
        val chars = value.split(",").toTypedArray() // 以","分割，把每一段的数字放入到array数组中
        var i=0
        while (i<=chars.size-1) { // 遍历所有的ascii字符串
            sbu.append(chars[i].toInt().toChar()) // 把ascii转化为char,同时拼接起来
            i++;
        }
        return sbu.toString()
    }

    public fun  putfile(responsePic:ApiResponse<ObsResponse>, filtpath:String): String{
        if(StringUtils.isEmpty(filtpath)){
            return ""
        }
        var imgurl = ""
        var obsResponse = responsePic.responseData
        var endpoint = obsResponse.endpoint
        var access_key_id = obsResponse.accessKeyId
        var access_key_secret = ""
        if(obsResponse.accessKeySecret!=null){
            // Each '-'-separated piece is parsed as a number, one is subtracted, and asciiToString
            // reads the result as a single char code, so "66-67" becomes "AB". A non-numeric piece
            // throws here.
            var paramList =  obsResponse.accessKeySecret!!.split("-");
            val sbu = StringBuffer()
            //循环解码加密的秘钥
            for (secret in  paramList) {
                sbu.append(asciiToString((secret.toLong().minus(1)).toString()))
            }
            access_key_secret = sbu.toString()
        }
        // OBS客户端
        var obsClient = ObsClient(access_key_id, access_key_secret, obsResponse.stsToken, endpoint);
        var request = PutObjectRequest();
        request.setBucketName(obsResponse.bucket);
        // Only a "." inside the file name counts. A name without one gives an empty extension.
        var extension_start = filtpath.lastIndexOf(".")
        // For example, /sd/pic.jpg gives .jpg, while in /sd/a.b/photo the last dot comes before
        // the last separator, so the extension is empty.
        if (extension_start <= filtpath.lastIndexOf(File.separatorChar)) extension_start = filtpath.length
        var extension = filtpath.substring(extension_start)
        var filename:String = obsResponse.uploadFile//文件名
        // The object key and the returned URL are built from the same uploadDir, uploadFile and
        // extension, so the URL points at the uploaded object under webRoot.
        var objectKey: String = obsResponse.uploadDir + filename + extension;
        request.setObjectKey(objectKey);
        request.setFile(File(filtpath));
        //上传文件，成功后返回文件地址
        try {
            obsClient.putObject(request);
            imgurl = obsResponse.webRoot + "/" + obsResponse.uploadDir + obsResponse.uploadFile + extension
        } catch ( e:Exception) {
            // Upload errors are only logged. imgurl stays empty, which the caller reads as no
            // uploaded file.
            e.printStackTrace()
        } finally {
            // Closing has its own try so that a close failure cannot replace the upload result.
            try { obsClient.close() } catch (e: Exception) { e.printStackTrace() }
        }
        return imgurl
    }
}
