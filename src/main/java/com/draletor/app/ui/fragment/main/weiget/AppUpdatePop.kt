/*
 * Centered update dialog that shows a version's description and offers two buttons. "Update now"
 * passes control back to the caller through OnClickBottomBtnListener with type 1. "Ignore" closes
 * the dialog only for an optional update, and otherwise shows a toast saying the update is
 * mandatory.
 */
package com.draletor.app.ui.fragment.main.weiget

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.draletor.app.R
import com.draletor.app.ui.fragment.main.model.VersionBean
import com.draletor.app.utils.ToastUtils

class AppUpdatePop(context: Context, versioninfo: VersionBean, val listener: AppUpdatePop.OnClickBottomBtnListener) :
    CenterPopupView(context) {
    var version: VersionBean = versioninfo


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_updateversion
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.appupdate_description).text = version.description

        // The dialog does not dismiss itself here, so the caller decides when to close it.
        findViewById<TextView>(R.id.appupdate_now).setOnClickListener {
            listener.onClickBottomBtn(1)
        }
        findViewById<TextView>(R.id.appupdate_ignore).setOnClickListener {
            // Only the exact string "0" counts as optional, so any other value, null included,
            // keeps the dialog open.
            if (version.forceUpdate == "0") {
                dismiss()
            } else {
                ToastUtils.showLong("此次更新为强制更新！")
            }
        }
    }

    override fun getMaxWidth(): Int {
        return 0
    }

    interface OnClickBottomBtnListener {
        /**
         * 1-确定
         */
        fun onClickBottomBtn(type: Int)
    }

}
