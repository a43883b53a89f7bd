package com.draletor.mvvm.base.viewmodel

import androidx.lifecycle.ViewModel
import com.draletor.mvvm.callback.livedata.event.EventLiveData

open class BaseViewModel : ViewModel() {

    val loadingChange: UiLoadingChange by lazy { UiLoadingChange() }

    /** Loading dialog events; the owning screen shows or dismisses its dialog on them. */
    inner class UiLoadingChange {
        /** Carries the message to show. */
        val showDialog by lazy { EventLiveData<String>() }
        val dismissDialog by lazy { EventLiveData<Boolean>() }
    }
}
