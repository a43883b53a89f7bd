/*
 * Holds the profile header's observable fields, which start with fixed placeholder text, zero
 * points and a random image until other code sets them.
 */
package com.draletor.app.viewmodel.state

import com.draletor.app.app.util.ColorUtil
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.callback.databind.IntObservableField
import com.draletor.mvvm.callback.databind.StringObservableField

class MeViewModel : BaseViewModel() {
    var name: StringObservableField = StringObservableField("请先登录~")
    var integral: IntObservableField = IntObservableField(0)
    var info: StringObservableField =
        StringObservableField("id：--　排名：-")
    /**
     * Picked once, when the view model is built, so the image stays the same for this instance's
     * life.
     */
    var imageUrl: StringObservableField = StringObservableField(
        ColorUtil.randomImage()
    )
}
