/*
 * Holds state shared across screens: user details, the list block colour and the list animation
 * mode, each as event live data.
 */
package com.draletor.app.app.event

import com.draletor.app.app.util.SettingUtil
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.base.appContext
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.callback.livedata.event.EventLiveData
import com.draletor.mvvm.util.CacheUtil

/**
 * 共享数据ViewModel
 */
class AppViewModel :BaseViewModel() {

    //用户详细信息
    var userInfo = EventLiveData<UserInfo>()

    //列表块状颜色
    var appColor : EventLiveData<Int> = EventLiveData()


    //列表动画
    var appAnimation : EventLiveData<Int> = EventLiveData()


    /**
     * Seeds all three values when constructed, from the cached user and saved settings, so they
     * hold stored values before anything changes them.
     */
    init {
        userInfo.value = CacheUtil.getUser()
        appColor.value = SettingUtil.getColor(appContext)
        appAnimation.value = SettingUtil.getListMode()
    }
}
