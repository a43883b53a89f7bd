/*
 * Supplies LoadSir's empty-state view by inflating the layout_empty layout.
 */
package com.draletor.app.app.weight.loadCallBack

import com.kingja.loadsir.callback.Callback
import com.draletor.app.R

/**
 * ProjectName: 空管理类
 */
class EmptyCallback : Callback(){
    override fun onCreateView(): Int = R.layout.layout_empty
}
