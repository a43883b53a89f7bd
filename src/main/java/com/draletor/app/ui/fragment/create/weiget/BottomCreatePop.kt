/*
 * Inflates the create bottom sheet and forwards the two publish choices to the listener as type
 * codes 1 and 2.
 */
package com.draletor.app.ui.fragment.create.weiget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BottomPopupView
import com.draletor.app.R

/**
 * Bottom sheet of the create button: "发文章" sends 1, "发动态" sends 2, "取消" only closes.
 */
@SuppressLint("ViewConstructor")
class BottomCreatePop(context: Context, val listener: OnClickBottomBtnListener) :
    BottomPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_bottom_create

    override fun onCreate() {
        super.onCreate()
        // The sheet does not dismiss itself here; closing it after a choice is left to the
        // listener.
        findViewById<View>(R.id.popup_article).setOnClickListener { listener.onClickBottomBtn(1) }
        findViewById<View>(R.id.popup_trends).setOnClickListener { listener.onClickBottomBtn(2) }
        findViewById<View>(R.id.popup_cancel).setOnClickListener { dismiss() }
    }

    interface OnClickBottomBtnListener {
        fun onClickBottomBtn(type: Int)
    }
}
