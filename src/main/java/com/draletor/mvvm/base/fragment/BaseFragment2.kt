package com.draletor.mvvm.base.fragment

import com.draletor.mvvm.base.viewmodel.BaseViewModel

/** A BaseVmFragment that is told each time it is shown (resumed) or hidden (paused). */
abstract class BaseFragment2<VM : BaseViewModel> : BaseVmFragment<VM>() {

    open fun onVisible() {}

    open fun onInvisible() {}

    override fun onResume() {
        super.onResume()
        onVisible()
    }

    override fun onPause() {
        super.onPause()
        onInvisible()
    }
}
