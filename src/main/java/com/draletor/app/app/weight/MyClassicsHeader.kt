package com.draletor.app.app.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.draletor.mvvm.util.CacheUtil
import com.scwang.smart.refresh.header.ClassicsHeader

/** Pull-to-refresh header that shows one of the saved recommendations under the state text. */
class MyClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ClassicsHeader(context, attrs) {

    init {
        setEnableLastTime(false)
        UpdateTitle()
    }

    /** Picks another saved recommendation (HomeFragment keeps them in CacheUtil). */
    fun UpdateTitle() {
        val item = CacheUtil.getHomeRefreshData()?.list?.randomOrNull() ?: return
        mLastUpdateText.text = "${item.content} —— ${item.author}"
        mLastUpdateText.visibility = View.VISIBLE
    }
}
