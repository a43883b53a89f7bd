/*
 * Supplies LoadSir's error-state view by inflating the layout_error layout.
 */
package com.draletor.app.app.weight.loadCallBack

import com.kingja.loadsir.callback.Callback
import com.draletor.app.R

/**
 * ProjectName: 错误管理类
 */
class ErrorCallback : Callback(){
    override fun onCreateView(): Int = R.layout.layout_error
}
