package com.draletor.app.channel.viewmodel

import androidx.lifecycle.MutableLiveData
import com.draletor.app.channel.bean.Channel
import com.draletor.app.viewmodel.state.HomeViewModel
import com.draletor.mvvm.base.viewmodel.BaseViewModel

/**
 * Channel list for the channel editor. Loading and merging with the saved choice is
 * HomeViewModel's job; its result arrives on the LiveData all HomeViewModels share.
 */
class ChannelViewModel : BaseViewModel() {
    val categoryViewModel: MutableLiveData<ArrayList<Channel>>
        get() = HomeViewModel.categoryViewModel

    private val homeViewModel by lazy { HomeViewModel() }

    fun getChannels(cid: String) = homeViewModel.getChannels(cid)
}
