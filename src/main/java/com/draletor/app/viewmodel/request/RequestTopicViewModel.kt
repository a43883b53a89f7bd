/*
 * Loads a paged topic list and a single topic's details through the shared `request` helper, and
 * publishes each outcome to LiveData for observers. Both calls send the device ID and a source
 * value along with their own fields. The success and failure callbacks both write the LiveData, so
 * observers see every attempt. `pageNo` is reset by a refresh and advanced only after a successful
 * list load.
 */
package com.draletor.app.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.ui.fragment.me.model.TopicBean
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request

class RequestTopicViewModel : BaseViewModel() {

    /**
     * Counts successful list loads since the last refresh; the request itself pages by lastFileID
     * and rowNumber, not by this counter.
     */
    var pageNo = 0
    var topiclistDataState: MutableLiveData<ListDataUiState<TopicBean>> = MutableLiveData() //专题列表状态
    /**
     * Holds the latest topic details, or null after a failed getTopicInfo, so observers must
     * handle null.
     */
    var topBeanViewModel: MutableLiveData<TopicBean> = MutableLiveData()

    /**
     * 专题列表的获取
     * @param isRefresh Boolean
     * @param lastFileID Long
     * @param rowNumber Long 排行号
     * @param pageSize Int 每页数量
     */
    fun getTopicListFixed(isRefresh: Boolean, lastFileID: Long, rowNumber: Long, pageSize: Int) {

        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        if (isRefresh) {
            // Reset before the request so the first successful refresh leaves pageNo at 1.
            pageNo = 0
        }
        val params = mutableMapOf("lastFileID" to lastFileID.toString(),
            "rowNumber" to rowNumber.toString(),
            "pageSize" to pageSize.toString(),
            "source" to  3.toString(),//1-IOS，2-Android，3-H5
            "deviceID" to deviceId)
        request(
            {
                apiService.getTopicListFixed(
                    "https://h5.app.example/api/topic/getTopicListFixed", params
                )

            },
            {

                // hasMore treats a full page as a sign of more data: with pageSize 20, 20 items
                // gives true and 12 gives false.
                pageNo++
                val listDataUiState = ListDataUiState(//这个是获得的话题列表
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    hasMore = it.size >= pageSize,
                    isFirstEmpty = isRefresh && it.isEmpty(),
                    listData = it)
                topiclistDataState.value = listDataUiState
            },
            {
                //请求失败
                val listDataUiState = ListDataUiState(
                    isSuccess = false,
                    isRefresh = isRefresh,
                    errMessage = it.errorMsg,
                    listData = arrayListOf<TopicBean>()
                )
                // Failure posts an empty list, so observers should check isSuccess before treating
                // the list as truly empty.
                topiclistDataState.value = listDataUiState
            })
    }

    /**
     * 关注专题
     */
    fun follow() {
    }

    /**
     * 获取专题信息
     * @param topicID 专题的id
     */
    fun getTopicInfo(topicID: String) {
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        val params = mutableMapOf("topicID" to topicID, "source" to  3.toString(),// 1-IOS，2-Android，3-H5
            "deviceID" to deviceId)
        request({
            apiService.getTopicInfo("https://h5.app.example/api/topic/getTopicInfo", params)
        }, {
            //通知更新专题信息
            topBeanViewModel.value = it
        }, {
            // Null replaces any earlier topic, so stale details are not shown after an error.
            topBeanViewModel.value = null
        })
    }

}
