/*
 * Runs a keyword search against a fixed endpoint and publishes each outcome as a one-shot
 * ListDataUiState. search builds the query map with the device id and a constant source, then
 * passes the call to request. Both the success and failure callbacks set searchviewModel, so an
 * observer gets one state per call. isRefresh is carried into every state so the screen can tell a
 * first page from a load-more.
 */
package com.draletor.app.viewmodel.state

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.callback.livedata.event.EventLiveData
import com.draletor.mvvm.ext.request

class SearchViewModel : BaseViewModel() {
    // An event: a tab's view built again (back from a result) is not handed the last page again.
    var searchviewModel: MutableLiveData<ListDataUiState<FollowFeedEntity>> = EventLiveData()
    var pageNo: Int = 0

    fun search(
        isRefresh: Boolean, rowNumber: String, style: String, type: String, keyword: String
    ) {
        // Read again on every search, not cached.
        val deviceId =
            DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        if (isRefresh) {
            pageNo = 0
        }
        val map = mutableMapOf(
            "rowNumber" to rowNumber,
            "style" to style,
            "type" to type,
            "keyword" to keyword,
            "source" to "3",
            "deviceID" to deviceId
        )
        request({ apiService.search("https://h5.portal.example/api/search", map) }, {
            // An empty page ends paging: 10 items give hasMore true, while 0 items on a refresh
            // give isEmpty, isFirstEmpty and no more pages.
            var listDataUiState = ListDataUiState(
                isSuccess = true,
                isRefresh = isRefresh,
                isEmpty = it.isEmpty(),
                hasMore = it.isNotEmpty(),
                isFirstEmpty = isRefresh && it.isEmpty(),
                listData = it
            )
            // Set from request's success callback.
            searchviewModel.value = listDataUiState
        }, {
            // A failed first page shows the empty state (tap to retry); a failed load-more ends the list.
            var listDataUiState = ListDataUiState(
                isSuccess = false,
                errMessage = it.errorMsg,
                isRefresh = isRefresh,
                isFirstEmpty = isRefresh,
                listData = arrayListOf<FollowFeedEntity>()
            )
            searchviewModel.value = listDataUiState
        })
    }
}
