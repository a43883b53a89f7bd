/*
 * Crash screen for CustomActivityOnCrash that reads the crash config and stack trace from the
 * intent that launched it. A restart button relaunches the app with that config. A send button
 * shows the stack trace in a dialog whose copy action puts it on the clipboard.
 */
package com.draletor.app.ui.activity

import android.graphics.drawable.ColorDrawable
import android.content.ClipData
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.blankj.utilcode.util.ToastUtils
import com.draletor.app.R
import com.draletor.app.app.base.BaseActivity
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.showMessage
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.databinding.ActivityErrorBinding
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.util.clipboardManager
import com.draletor.mvvm.ext.view.clickNoRepeat

class ErrorActivity: BaseActivity<BaseViewModel, ActivityErrorBinding>() {
    override fun layoutId(): Int = R.layout.activity_error

    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.init("发生错误")

        // Tints the action bar with the colour SettingUtil returns for this context.
        supportActionBar?.setBackgroundDrawable(ColorDrawable(SettingUtil.getColor(this)))

        // Read once during setup; when the intent carries no config this is null and the restart
        // button does nothing.
        val config_new = CustomActivityOnCrash.getConfigFromIntent(intent)

        val restart = findViewById<Button>(R.id.errorRestart)
        restart.clickNoRepeat {
            if (config_new != null) {
                CustomActivityOnCrash.restartApplication(this, config_new)
            }

        }

        val sendError = findViewById<Button>(R.id.errorSendError)
        sendError.clickNoRepeat {
            // Read when the button is tapped; if the intent has no stack trace, no dialog is
            // shown.
            val error = CustomActivityOnCrash.getStackTraceFromIntent(intent)
            if (error != null) {
                showMessage(error, "截图？", "复制", {
                    val mClipData: ClipData = ClipData.newPlainText("errorLog", error)
                    clipboardManager?.setPrimaryClip(mClipData)
                    ToastUtils.showShort("已复制错误日志")
                }, "取消")
            }
        }
    }
}
