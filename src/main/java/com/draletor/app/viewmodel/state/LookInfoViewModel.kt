/*
 * Holds the values shown when viewing info, as observable strings for binding.
 */
package com.draletor.app.viewmodel.state

import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.callback.databind.StringObservableField

/**
 * 描述 : 信息查看
 */
class LookInfoViewModel : BaseViewModel() {

    /**
     * Shows "--" until a name is set.
     */
    var name = StringObservableField("--")

    var imageUrl  = StringObservableField("https://images.example/avatars/avatar.jpg")

    var info = StringObservableField()
}
