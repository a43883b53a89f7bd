package com.draletor.app.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.util.CacheUtil

/** The search history (newest first), as saved in CacheUtil. */
class RequestSearchViewModel : BaseViewModel() {

    var historyData = MutableLiveData<ArrayList<String>>()

    /** Loads the saved history. */
    fun getHistoryData() {
        historyData.value = ArrayList(CacheUtil.getSearchHistoryData())
    }
}
