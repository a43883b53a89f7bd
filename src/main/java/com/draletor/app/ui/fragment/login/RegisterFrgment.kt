/*
 * Form state lives in the shared LoginRegisterViewModel bound to the layout, while the request
 * goes through RequestLoginRegisterViewModel. ProxyClick validates the fields and sends the
 * request, and createObserver handles the single login result that follows.
 */
package com.draletor.app.ui.fragment.login

import android.os.Bundle
import android.widget.CompoundButton
import androidx.fragment.app.viewModels
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.hideSoftKeyboard
import com.draletor.app.app.ext.toast
import com.draletor.app.databinding.FragmentRegisterBinding
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.app.viewmodel.state.LoginRegisterViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.parseState
import com.draletor.mvvm.util.CacheUtil

/**
 * 注册：用户名 + 两次密码，注册成功即登录
 */
class RegisterFrgment : BaseFragment<LoginRegisterViewModel, FragmentRegisterBinding>() {

    private val requestLoginRegisterViewModel: RequestLoginRegisterViewModel by viewModels()

    override fun layoutId() = R.layout.fragment_register

    override fun initView(savedInstanceState: Bundle?) {
        // Ties the request view model's loading state to this fragment's loading dialog.
        addLoadingObserve(requestLoginRegisterViewModel)
        mDatabind.viewmodel = mViewModel
        mDatabind.click = ProxyClick()
    }

    override fun createObserver() {
        requestLoginRegisterViewModel.loginResult.observe(viewLifecycleOwner) {
            // On success the user, the login flag and the session token are cached, the app-wide
            // user is updated and the login event fires before the page closes. On failure only a
            // toast is shown.
            parseState(it, { user ->
                CacheUtil.setUser(user)
                CacheUtil.setIsLogin(true)
                CacheUtil.setToken(user.sessionToken)
                appViewModel.userInfo.value = user
                eventViewModel.loginSuccessEvent.value = true
                // Navigates up only after the cache and the shared state hold the new user.
                nav().navigateUp()
            }, { error ->
                toast(error.errorMsg)
            })
        }
    }

    inner class ProxyClick {
        fun clear() {
            mViewModel.username.set("")
        }

        fun register() {
            // The checks run in order and the first failure only shows its toast. The password
            // match is compared last, once all three fields are filled.
            when {
                mViewModel.username.get().isEmpty() -> toast("请填写账号")
                mViewModel.password.get().isEmpty() -> toast("请填写密码")
                mViewModel.password2.get().isEmpty() -> toast("请填写确认密码")
                mViewModel.password.get() != mViewModel.password2.get() -> toast("密码不一致")
                else -> {
                    // The keyboard is hidden only when a request is actually sent.
                    hideSoftKeyboard(activity)
                    requestLoginRegisterViewModel.registerAndlogin(
                        mViewModel.username.get(),
                        mViewModel.password.get()
                    )
                }
            }
        }

        /**
         * The two toggles each drive their own show-password flag, for the first and the second
         * password field.
         */
        val onCheckedChangeListener1 =
            CompoundButton.OnCheckedChangeListener { _, isChecked -> mViewModel.isShowPwd.set(isChecked) }

        val onCheckedChangeListener2 =
            CompoundButton.OnCheckedChangeListener { _, isChecked -> mViewModel.isShowPwd2.set(isChecked) }
    }
}
