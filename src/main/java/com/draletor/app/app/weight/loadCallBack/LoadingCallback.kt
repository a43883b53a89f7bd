package com.draletor.app.app.weight.loadCallBack

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback
import com.draletor.app.R

/**
 * ProjectName: 加载中管理类
 */
class LoadingCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_loading

    /** A tap while loading starts no reload. */
    override fun onReloadEvent(context: Context?, view: View?): Boolean = true
}
