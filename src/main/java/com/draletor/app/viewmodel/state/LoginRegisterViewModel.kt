package com.draletor.app.viewmodel.state

import android.view.View
import androidx.databinding.ObservableInt
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.callback.databind.BooleanObservableField
import com.draletor.mvvm.callback.databind.StringObservableField

/** Form state of the login/register screens, bound by their layouts. */
class LoginRegisterViewModel : BaseViewModel() {

    var username = StringObservableField()

    var password = StringObservableField()

    var password2 = StringObservableField()

    var isShowPwd = BooleanObservableField()

    var isShowPwd2 = BooleanObservableField()

    /** The clear button shows while a user name is typed. */
    var clearVisible = object : ObservableInt(username) {
        override fun get(): Int = if (username.get().isEmpty()) View.GONE else View.VISIBLE
    }

    /** The show-password box shows while a password is typed. */
    var passwordVisible = object : ObservableInt(password) {
        override fun get(): Int = if (password.get().isEmpty()) View.GONE else View.VISIBLE
    }

    var passwordVisible2 = object : ObservableInt(password2) {
        override fun get(): Int = if (password2.get().isEmpty()) View.GONE else View.VISIBLE
    }
}
