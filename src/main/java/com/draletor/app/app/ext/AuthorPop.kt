package com.draletor.app.app.ext

import android.content.Context
import android.widget.TextView
import com.draletor.app.R
import com.lxj.xpopup.core.CenterPopupView

/** Asks the user to grant storage and camera access; "去授权" reports type 1, "取消" only closes. */
class AuthorPop(context: Context, val listener: OnClickBottomBtnListener) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_author

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.author_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.author_sure).setOnClickListener { listener.onClickBottomBtn(1) }
    }

    interface OnClickBottomBtnListener {
        /** 1: the user agreed to grant. */
        fun onClickBottomBtn(type: Int)
    }
}
