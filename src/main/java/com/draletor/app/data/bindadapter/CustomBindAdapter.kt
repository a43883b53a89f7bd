package com.draletor.app.data.bindadapter

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

/** Binding adapters called from the binding classes. */
object CustomBindAdapter {

    @JvmStatic
    fun checkChange(checkbox: CheckBox, listener: CompoundButton.OnCheckedChangeListener?) {
        checkbox.setOnCheckedChangeListener(listener)
    }

    /** Shows the password in clear text or masked; the cursor stays at the end. */
    @JvmStatic
    fun showPwd(view: EditText, boolean: Boolean) {
        view.transformationMethod =
            if (boolean) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        view.setSelection(view.text.length)
    }

}
