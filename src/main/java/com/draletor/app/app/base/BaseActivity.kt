/*
 * Base activity tying a view model to data binding, and routing the parent's loading calls to
 * extension helpers.
 */
package com.draletor.app.app.base

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.mvvm.base.activity.BaseVmDbActivity
import com.draletor.mvvm.base.viewmodel.BaseViewModel

abstract class BaseActivity<VM : BaseViewModel, DB : ViewDataBinding> : BaseVmDbActivity<VM, DB>() {

    /**
     * Subclasses must supply layout and view setup; createObserver defaults to doing nothing.
     */
    abstract override fun initView(savedInstanceState: Bundle?)

    override fun createObserver() {}

    abstract override fun layoutId(): Int

    override fun showLoading(message: String) {
       showLoadingExt(message)
    }

    override fun dismissLoading() {
      dismissLoadingExt()
    }

}
