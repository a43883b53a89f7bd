/*
 * Groups named event channels for screens to signal changes to each other, such as collect
 * updates, login success, scroll-to-top refresh and publish success. Each field is a val
 * EventLiveData, so the channel objects stay fixed for the view model's lifetime while only their
 * values change. Most channels carry just a Boolean flag; the collect, entity and details channels
 * carry a payload instead.
 */
package com.draletor.app.app.event

import android.os.Bundle
import com.draletor.app.data.model.bean.CollectBus
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.callback.livedata.event.EventLiveData

//用来驱动修改事件的ViewModel
class EventViewModel :BaseViewModel(){

    val collectEvent: EventLiveData<CollectBus> = EventLiveData<CollectBus>()

    val shareArticleEvent : EventLiveData<Boolean> = EventLiveData<Boolean>()
    val todoEvent : EventLiveData<Boolean> = EventLiveData<Boolean>()
    val eventEntity: EventLiveData<EventEntity> = EventLiveData<EventEntity>()
    val followEvent: EventLiveData<Boolean> = EventLiveData<Boolean>()
    val shareEvent: EventLiveData<Boolean> = EventLiveData<Boolean>()
    /**
     * The payload is a whole Bundle, so sender and receiver must agree on its keys.
     */
    val detailsEvent: EventLiveData<Bundle> = EventLiveData<Bundle>()
    val createRefreshEvent: EventLiveData<Boolean> = EventLiveData<Boolean>()
    //修改电话/邮箱返回更新
    val changephoneEvent: EventLiveData<Boolean> = EventLiveData<Boolean>()
    //首页更多评论跳转
    val moreCommentEvent: EventLiveData<Boolean> = EventLiveData<Boolean>()
    //登录成功event
    val loginSuccessEvent: EventLiveData<Boolean> = EventLiveData<Boolean>()
//home监听滑动到顶部主动刷新
    val homeToTopEvent: EventLiveData<Boolean> = EventLiveData<Boolean>()
    //个人中心会员信息更改刷新
    val userRefreshEvent: EventLiveData<Boolean> = EventLiveData<Boolean>()
    //草稿箱会员信息更改刷新
    val darftRefreshEvent: EventLiveData<Boolean> = EventLiveData<Boolean>()
    //发布活动成功
    val publishSuccessEvent: EventLiveData<Boolean> = EventLiveData<Boolean>()

}
