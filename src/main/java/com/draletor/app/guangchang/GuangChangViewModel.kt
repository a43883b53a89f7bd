/*
 * Loads feed entries from a fixed endpoint and publishes each outcome to articleViewModel as a
 * ListDataUiState, and posts like events to a second endpoint. Both calls build a string map from
 * the device id fetched with md5 = true and source "3", then hand request lambdas to the base
 * helpers.
 */
package com.draletor.app.guangchang

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.callback.livedata.event.EventLiveData
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.ext.requestNoCheck

class GuangChangViewModel : BaseViewModel() {
    /**
     * pageSize is not sent with the request; it is only compared with the returned list size. A
     * response with 20 entries gives hasMore true, and one with 19 gives false.
     */
    private var pageSize = 20
    /**
     * Observers get one ListDataUiState per getOfficalList call, whether it succeeds or fails.
     */
    var articleViewModel: MutableLiveData<ListDataUiState<FollowFeedEntity>> = EventLiveData()
    fun getOfficalList(isRefresh: Boolean, isShowLoading: Boolean, rowNumber: Long) {
        val uuid = DeviceIdUtils.getDeviceId(App.instance, md5 = true)
        val diseases = mutableMapOf<String, String>()
        diseases["rowNumber"] = rowNumber.toString()
        diseases["source"] = "3"
        diseases["deviceID"] = uuid
        request(
            { apiService.getOfficalList("https://h5.example/api/offical/getOfficalList", diseases) },
            {
                val listDataUiState = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isNullOrEmpty(),
                    hasMore = it.size >= pageSize,
                    isFirstEmpty = isRefresh && it.isNullOrEmpty(),
                    listData = it
                )
                articleViewModel.value = listDataUiState
            },
            {
                // On failure, listData is an empty list and isFirstEmpty copies isRefresh, so a
                // failed refresh shows as an empty first page.
                val listDataUiState = ListDataUiState(
                    isSuccess = false,
                    errMessage = it.errorMsg,
                    isRefresh = isRefresh,
                    isFirstEmpty = isRefresh,
                    listData = arrayListOf<FollowFeedEntity>()
                )
                articleViewModel.value = listDataUiState
            },
            isShowLoading
        )
    }

    fun checkLike(id: Long, eventType: Int) {
        val uuid = DeviceIdUtils.getDeviceId(App.instance, md5 = true)
        val diseases = mutableMapOf<String, String>()
        diseases["type"] = "1"
        diseases["source"] = "3"
        diseases["deviceID"] = uuid
        diseases["eventType"] = eventType.toString()
        diseases["id"] = id.toString()
        // Both result lambdas are empty, so the result of the like event never reaches observers.
        requestNoCheck(
            { apiService.subEvent("https://h5.example/api/interaction/subEvent", diseases) },
            { },
            { }
        )
    }
}
