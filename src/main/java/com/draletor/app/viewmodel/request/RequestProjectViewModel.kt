/*
 * Builds query maps that each carry source "3" and a device ID, sends them through the mvvm
 * request helper, and publishes the results into MutableLiveData fields for observers. The three
 * creative-feed methods and getProjectData wrap each page in a ListDataUiState with success,
 * refresh, empty and has-more flags, while the channel and user lookups post the raw list, or null
 * on failure. All paging methods share one mutable pageNo: a refresh resets it, each success
 * increments it, and a failure leaves it as it was. getMyFollowFeed and getRecommendCreative both
 * write myFollowFeedDataState, so its observer cannot tell which call produced a value.
 */
package com.draletor.app.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.getApiService
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.channel.bean.Channel
import com.draletor.app.data.model.bean.AriticleResponse
import com.draletor.app.data.model.bean.ClassifyResponse
import com.draletor.app.data.repository.request.getHttpRequestCoroutine
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.model.FollowFeedUserInfo
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.state.ResultState

/**
 * 描述　: 项目相关网络请求方法 viewModel
 */
class RequestProjectViewModel : BaseViewModel() {

    //当前页码
    var pageNo: Int = 1

    /**
     * Never sent to the server; it is only the threshold for hasMore in the creative-feed methods.
     * For example, a page of 20 items gives hasMore true and a page of 19 gives false.
     */
    private val pageSize: Int = 20

    var titleData = MutableLiveData<ResultState<ArrayList<ClassifyResponse>>>()

    //项目数据
    var projectDataState = MutableLiveData<ListDataUiState<AriticleResponse>>()

    //频道标题
    var titleVm = MutableLiveData<ArrayList<Channel>>()

    //账户名获取
    var feedUserData = MutableLiveData<ArrayList<FollowFeedUserInfo>>()

    /**
     * Written by both getMyFollowFeed and getRecommendCreative, so a late response from one can
     * replace the other's page.
     */
    var myFollowFeedDataState: MutableLiveData<ListDataUiState<FollowFeedEntity>> =
        MutableLiveData()
    /**
     * Only getCreativeFixdList writes this field.
     */
    var creativeFixdListDataState: MutableLiveData<ListDataUiState<FollowFeedEntity>> =
        MutableLiveData()

    fun getCreateTitleChannel(cid: String) {
        val deviceId =
            DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        var map = mutableMapOf<String, String>()
        map["cid"] = cid
        map["source"] = "3"
        map["deviceID"] = deviceId
        // On failure titleVm is set to null rather than an empty list, so observers must treat
        // null as the failure case. The trailing true fills the slot that the paging methods pass
        // isShowLoading into.
        request(
            { getApiService().getChannels(map) },
            {
                //请求成功
                titleVm.value = it

            },
            {
                //请求失败
                titleVm.value = null
            }, true
        )
    }

    /**
     * 关注 短视频筛选定位 我的关注
     */
    fun getMyFollowFeed(
        isRefresh: Boolean,
        isShowLoading: Boolean,
        cid: String,
        lastFileID: Long,
        rowNumber: Long
    ) {
        val deviceId =
            DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        // A refresh resets pageNo to 0, but this request never sends pageNo. Paging here is driven
        // by the caller's lastFileID and rowNumber, and pageNo is only incremented on success.
        if (isRefresh) {
            pageNo = 0
        }
        var map = mutableMapOf<String, String>()
        map["cid"] = cid
        map["lastFileID"] = lastFileID.toString()
        map["rowNumber"] = rowNumber.toString()
        map["source"] = "3"
        map["deviceID"] = deviceId
        // A full absolute URL is handed to getCreateFeed instead of a path relative to the service
        // base.
        val urlFull = "https://h5.feedapp.example/api/creative/getMyFollowFeed"
        request(
            { getApiService().getCreateFeed(urlFull, map) },
            {
                //请求成功
                pageNo++
                val listDataUiState =
                    ListDataUiState(
                        isSuccess = true,
                        isRefresh = isRefresh,
                        isEmpty = it.isEmpty(),
                        isFirstEmpty = isRefresh && it.isEmpty(),
                        hasMore = it.size >= pageSize,
                        listData = it
                    )
                // For example, on a refresh that returns 0 items, isEmpty and isFirstEmpty are
                // both true and hasMore is false. The same empty result on a load-more call leaves
                // isFirstEmpty false.
                myFollowFeedDataState.value = listDataUiState

            },
            { it ->
                //请求失败
                val listDataUiState =
                    ListDataUiState(
                        isSuccess = false,
                        errMessage = it.errorMsg,
                        isRefresh = isRefresh,
                        listData = arrayListOf<FollowFeedEntity>()
                    )
                // Failure posts an empty list plus isRefresh, so the observer can tell a failed
                // first load from a failed load-more. pageNo is not advanced.
                myFollowFeedDataState.value = listDataUiState
            }, isShowLoading
        )

    }

    /**
     * 关注 短视频筛选定位 好物推荐
     */
    fun getRecommendCreative(
        isRefresh: Boolean,
        isShowLoading: Boolean,
        topicID: String,
        lastFileID: Long,
        rowNumber: Long
    ) {
        val deviceId =
            DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        if (isRefresh) {
            pageNo = 0
        }
        var map = mutableMapOf<String, String>()
        map["topicID"] = topicID
        map["lastFileID"] = lastFileID.toString()
        map["rowNumber"] = rowNumber.toString()
        map["source"] = "3"
        map["deviceID"] = deviceId
        var urlFull = "https://h5.feedapp.example/api/creative/getRecommendCreative"
        // Same paging flow as getMyFollowFeed, but it filters by topicID instead of cid and calls
        // a separate service method.
        request(
            { getApiService().getRecommendCreative(urlFull, map) },
            {
                //请求成功
                pageNo++
                val listDataUiState =
                    ListDataUiState(
                        isSuccess = true,
                        isRefresh = isRefresh,
                        isEmpty = it.isEmpty(),
                        isFirstEmpty = isRefresh && it.isEmpty(),
                        hasMore = it.size >= pageSize,
                        listData = it
                    )
                // Lands in myFollowFeedDataState, the same field getMyFollowFeed uses, not in a
                // field of its own.
                myFollowFeedDataState.value = listDataUiState

            },
            { it ->
                //请求失败
                val listDataUiState =
                    ListDataUiState(
                        isSuccess = false,
                        errMessage = it.errorMsg,
                        isRefresh = isRefresh,
                        listData = arrayListOf<FollowFeedEntity>()
                    )
                myFollowFeedDataState.value = listDataUiState
            }, isShowLoading
        )
    }

    /**
     * 关注 短视频筛选定位 订阅分类
     */
    fun getCreativeFixdList(
        isRefresh: Boolean,
        isShowLoading: Boolean,
        type: Long,
        topicID: String,
        isHot: String,
        lastFileID: Long,
        rowNumber: Long,
        auditRowNumber: Long
    ) {
        val deviceId =
            DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        if (isRefresh) {
            pageNo = 0
        }
        var map = mutableMapOf<String, String>()
        map["type"] = type.toString()
        map["lastFileID"] = lastFileID.toString()
        map["rowNumber"] = rowNumber.toString()
        map["auditRowNumber"] = auditRowNumber.toString()
        map["source"] = "3"
        map["deviceID"] = deviceId
        // topicID and isHot are added only when StringUtils.isNotNull accepts them. Otherwise the
        // key is left out of the map entirely instead of being sent with a blank value.
        if (StringUtils.isNotNull(topicID)) {
            map["topicID"] = topicID
        }
        if (StringUtils.isNotNull(isHot)) {
            map["isHot"] = isHot
        }
        var urlFull = "https://h5.feedapp.example/api/creative/getCreativeFixdList"
        // Reuses getCreateFeed with a different URL. Unlike the other two feed methods, the result
        // goes to creativeFixdListDataState.
        request(
            { getApiService().getCreateFeed(urlFull, map) },
            {
                //请求成功
                pageNo++
                val listDataUiState =
                    ListDataUiState(
                        isSuccess = true,
                        isRefresh = isRefresh,
                        isEmpty = it.isEmpty(),
                        isFirstEmpty = isRefresh && it.isEmpty(),
                        hasMore = it.size >= pageSize,
                        listData = it
                    )
                creativeFixdListDataState.value = listDataUiState

            },
            { it ->
                //请求失败
                val listDataUiState =
                    ListDataUiState(
                        isSuccess = false,
                        errMessage = it.errorMsg,
                        isRefresh = isRefresh,
                        listData = arrayListOf<FollowFeedEntity>()
                    )
                creativeFixdListDataState.value = listDataUiState
            }, isShowLoading
        )
    }

    /**
     *
     * 账户名获取
     */
    fun getCommandUser() {
        val deviceId =
            DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        var map = mutableMapOf<String, String>()
        map["source"] = "3"
        map["deviceID"] = deviceId
        var urlFull = "https://h5.feedapp.example/api/user/getCommandUser"
        // Unpaged: success posts the user list as returned, and failure posts null.
        request(
            { getApiService().getCommandUser(urlFull, map) },
            {
                //请求成功
                feedUserData.value = it

            },
            { it ->
                //请求失败
                feedUserData.value = null
            },
            true
        )
    }


    //获取项目列表
    fun getProjectData(isRefresh: Boolean, cid: Long, isNew: Boolean = false) {
        // The refresh start page depends on isNew: 1 normally, 0 when isNew is true. For example,
        // a refresh with isNew false requests page 1, success moves pageNo to 2, and the next
        // load-more asks for page 2. Calls that are not refreshes reuse whatever pageNo holds.
        if (isRefresh) {
            pageNo = if (!isNew) {
                1
            } else {
                0
            }
        }
        request(
            {
                // This is the only method that sends pageNo to the server. The value is read when
                // the request lambda runs, so another paging call that changes pageNo in the
                // meantime alters the page requested.
                getHttpRequestCoroutine().getProjectData(
                    pageNo,
                    cid,
                    isNew
                )
            },
            {
                //请求成功
                pageNo++
                val listDataUiState = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    hasMore = it.hasMore(),
                    isFirstEmpty = isRefresh && it.isEmpty(),
                    listData = it.datas
                )
                // Unlike the creative feeds, hasMore here comes from the response's own hasMore()
                // instead of the pageSize comparison, and the list is taken from the response's
                // datas.
                projectDataState.value = listDataUiState
            },
            {
                //请求失败
                val listDataUiState =
                    ListDataUiState(
                        isSuccess = false,
                        errMessage = it.errorMsg,
                        isRefresh = isRefresh,
                        listData = arrayListOf<AriticleResponse>()
                    )
                // No loading flag is passed to request here, so that call uses the helper's own
                // default.
                projectDataState.value = listDataUiState

            }
        )
    }


}
