package com.draletor.mvvm.network.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.draletor.mvvm.callback.livedata.event.EventLiveData
import com.draletor.mvvm.network.NetworkUtil

/** Watches connectivity and posts a NetState each time the device goes online or offline. */
object NetworkStateManager {

    val mNetworkStateCallback = EventLiveData<NetState>()

    private var registered = false
    private var online = false

    fun register(context: Context) {
        if (registered) return
        registered = true
        online = NetworkUtil.isNetworkAvailable(context)
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = changed(true)
            override fun onLost(network: Network) = changed(NetworkUtil.isNetworkAvailable(context))
        })
    }

    private fun changed(isOnline: Boolean) {
        if (isOnline == online) return
        online = isOnline
        mNetworkStateCallback.postValue(NetState(isOnline))
    }
}
