/*
 * Requests the holiday list for a year and publishes the outcome to holidaysData as a
 * ListDataUiState. Success and failure both publish a value, so observers always get a state to
 * render.
 */
package com.draletor.app.calendar.vm

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.calendar.model.HolidaysEntity
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request

class CalenderViewModel : BaseViewModel() {

    var holidaysData = MutableLiveData<ListDataUiState<HolidaysEntity>>()
    fun getHolidays(year:Int) {
        // The device ID is read fresh on every call and sent with the year.
        val deviceId: String = DeviceIdUtils.getDeviceId(App.instance, false, false, true);
        val map = mutableMapOf<String, String>("year" to year.toString(), "source" to "3", "deviceID" to deviceId)
        request({apiService.getHolidays("https://api.example/api/article/getHolidays", map)}, { data ->
            val listDataUiState =
                ListDataUiState(
                    isSuccess = true,
                    listData = data,
                    isEmpty = data.isEmpty()
                    )
            // isEmpty lets observers tell an empty success apart from a failure.
            holidaysData.value = listDataUiState
        }, {
            // A failure still carries an empty list, so observers can read listData without a null
            // check, and errMessage holds the reason.
            val listDataUiState =
                ListDataUiState(
                    isSuccess = false,
                    errMessage = it.errorMsg,
                    listData = arrayListOf<HolidaysEntity>()
                    )
            holidaysData.value = listDataUiState
        }
        )
    }
}
