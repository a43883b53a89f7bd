/*
 * Holds a rank response as an observable field for data binding.
 */
package com.draletor.app.viewmodel.state

import androidx.databinding.ObservableField
import com.draletor.app.data.model.bean.IntegralResponse
import com.draletor.mvvm.base.viewmodel.BaseViewModel

class IntegralViewModel : BaseViewModel() {
    var rank = ObservableField<IntegralResponse>()
}
