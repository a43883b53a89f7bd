package com.draletor.mvvm.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.draletor.mvvm.base.getVmClazz
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.network.manager.NetState
import com.draletor.mvvm.network.manager.NetworkStateManager

abstract class BaseVmActivity<VM : BaseViewModel> : AppCompatActivity() {

    lateinit var mViewModel: VM

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun showLoading(message: String = "请求网络中...")

    abstract fun dismissLoading()

    abstract fun createObserver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContentView()
        mViewModel = ViewModelProvider(this).get(getVmClazz<Class<VM>>(this))
        addLoadingObserve(mViewModel)
        initView(savedInstanceState)
        createObserver()
        NetworkStateManager.register(applicationContext)
        NetworkStateManager.mNetworkStateCallback.observe(this) { onNetworkStateChanged(it) }
    }

    /** Sets the layout; the data binding subclass sets it through its binding. */
    open fun initContentView() {
        setContentView(layoutId())
    }

    /** Called when the device goes online or offline. */
    open fun onNetworkStateChanged(netState: NetState) {}

    /** Shows and dismisses this screen's loading dialog on the requests of [viewModels]. */
    fun addLoadingObserve(vararg viewModels: BaseViewModel) {
        viewModels.forEach { viewModel ->
            viewModel.loadingChange.showDialog.observe(this) { showLoading(it) }
            viewModel.loadingChange.dismissDialog.observe(this) { dismissLoading() }
        }
    }
}
