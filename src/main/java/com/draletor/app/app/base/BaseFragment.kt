/*
 * Base class for pages that pair a ViewModel with a data binding. Layout, view setup and observers
 * are left to each page, lazy loading does nothing by default, and the loading hooks go to the one
 * shared dialog in LoadingDialogExt.
 */
package com.draletor.app.app.base

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.mvvm.base.fragment.BaseVmDbFragment
import com.draletor.mvvm.base.viewmodel.BaseViewModel

abstract class BaseFragment<VM : BaseViewModel, DB : ViewDataBinding> : BaseVmDbFragment<VM, DB>() {

    abstract override fun layoutId(): Int

    abstract override fun initView(savedInstanceState: Bundle?)

    /** Nothing to load lazily unless a page overrides it. */
    override fun lazyLoadData() {}

    abstract override fun createObserver()

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }
}
