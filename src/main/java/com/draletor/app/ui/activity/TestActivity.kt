/*
 * Hosts a test screen: its own request view model is handed to the base loading observer, and the
 * lazily built adapter's click callback ignores its arguments and logs a fixed message.
 */
package com.draletor.app.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.draletor.app.R
import com.draletor.app.app.base.BaseActivity
import com.draletor.app.databinding.ActivityTestBinding
import com.draletor.app.ui.adapter.TestAdapter
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.util.logd

class TestActivity : BaseActivity<BaseViewModel, ActivityTestBinding>() {
    /**
     * Comes from the activity's ViewModelProvider, so it survives configuration changes, and it is
     * separate from the base class's generic BaseViewModel.
     */
    val viewModel :RequestLoginRegisterViewModel by viewModels()

    val adapter by lazy { TestAdapter(arrayListOf()) }
    override fun layoutId(): Int {
        return R.layout.activity_test
    }

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(viewModel)
        adapter.clickAction = { position, item,flag ->
            "海王收到了点击事件，并准备发一个红包".logd()
        }
    }

    override fun createObserver() {

    }

}
