/*
 * Main navigation host that sends a launch or new intent carrying code 10000 to the login
 * destination. It requests the app config and, when the remote version compares higher than the
 * installed one, shows a blocking update popup. Confirming that popup starts a download whose
 * result states install the APK or report a pause or error. Back presses navigate up until the
 * main fragment is current, then need a second press within 2 seconds to exit. Channel-editor
 * callbacks are posted on EventBus for other screens.
 */
package com.draletor.app.ui.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.blankj.utilcode.util.BarUtils
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.showMessage
import com.draletor.app.app.ext.toast
import com.draletor.app.channel.IChannelManage
import com.draletor.app.channel.bean.Channel
import com.draletor.app.channel.bean.ChannelEvent
import com.draletor.app.ui.fragment.main.weiget.AppUpdatePop
import com.draletor.app.utils.AppUtility
import com.draletor.app.viewmodel.state.DownloadViewModel
import com.draletor.app.viewmodel.state.MainViewModel
import com.draletor.mvvm.base.activity.BaseVmActivity
import com.draletor.mvvm.ext.download.DownloadResultState
import com.draletor.mvvm.ext.download.FileTool
import com.draletor.mvvm.ext.util.logd
import com.draletor.mvvm.network.manager.NetState
import java.io.File
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseVmActivity<MainViewModel>(), IChannelManage {
    /**
     * Activity-scoped view model; the update popup's listener starts the download here, and
     * createObserver watches its downloadData.
     */
    val downloadViewModel: DownloadViewModel by viewModels()
    /**
     * Time of the last back press at the main fragment; starting at 0 makes the first press always
     * show the hint.
     */
    var exitTime = 0L
    /**
     * Kept across config emissions so one popup instance is reused; stays null until a newer
     * version is first seen.
     */
    var appupdatePopup: AppUpdatePop? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        val window: Window = window
        // The window flags are set before super.onCreate, so they are in place before the base
        // class runs its setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //取消透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置透明状态栏,这样才能让 ContentView 向上
            window.statusBarColor = Color.TRANSPARENT;
            // This assignment replaces the one above, so the final flags are LAYOUT_FULLSCREEN
            // plus LIGHT_STATUS_BAR: content draws under the transparent bar, and status icons are
            // dark.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the new extras, not the ones the
        // activity was first created with.
        setIntent(intent)
        // A missing bundle_code defaults to 0, which toFragment ignores.
        toFragment(intent.getIntExtra("bundle_code", 0))
    }

    override fun initView(savedInstanceState: Bundle?) {
        toFragment(intent.getIntExtra("bundle_code", 0))
        // The result arrives through appconfigViewModel, which createObserver subscribes to.
        mViewModel.getAppConfig()
        //按返回键时
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val navController = Navigation.findNavController(this@MainActivity, R.id.host_fragment)
                    // With no current destination, the press falls through to the exit check.
                    if (navController.currentDestination != null) {
                        val id = navController.currentDestination!!.id
                        if (id != R.id.mainfragment){
                            navController.navigateUp()
                            return
                        }
                    }
                    // Double-press check: with exitTime 0, a press at 5000 ms shows the hint and
                    // stores 5000. A press at 6500 ms (1500 ≤ 2000) finishes the activity. A press
                    // at 7200 ms (2200 > 2000) shows the hint again.
                    if (System.currentTimeMillis() - exitTime > 2000) {
                        toast("再按一次退出程序")
                        exitTime = System.currentTimeMillis()
                    } else {
                        finish()
                    }
                }
            }
        )
    }

    override fun createObserver() {
        mViewModel.appconfigViewModel.observe(this,{
            if (it?.version != null){
                val compareTo = AppUtility().compareVersion(it.version!!.version!!, AppUtility().getVersionName(this)!!)
                // Only a positive result from comparing the remote version with the installed
                // version name leads to the popup.
                if (compareTo > 0){
                    if (appupdatePopup ==  null ){
                        appupdatePopup= AppUpdatePop(this@MainActivity, it.version!!, object : AppUpdatePop.OnClickBottomBtnListener{
                            // The button type is ignored; any bottom-button tap shows loading and
                            // downloads the APK from downloadUrl into FileTool's base path under
                            // the app name.
                            override fun onClickBottomBtn(type: Int) {
                                showLoading("下载中...")
                                downloadViewModel.downloadApk(FileTool.getBasePath(),it.version!!.downloadUrl,it.basic!!.appName)
                            }
                        })
                        // Popup settings: it cannot be closed by touching outside or by back, and
                        // it is destroyed when dismissed.
                        XPopup.Builder(this@MainActivity)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(false)
                            .isDestroyOnDismiss(true)
                            .asCustom(appupdatePopup)
                    }
                    // Shown only while dismissed, so repeated config emissions do not show it
                    // again while it is already visible.
                    if (appupdatePopup!!.isDismiss()){
                        XPopup.Builder(this@MainActivity)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(false)
                            .isDestroyOnDismiss(true)
                            .asCustom(appupdatePopup)
                            .show()
                    }

                }
            }
        })
        downloadViewModel.downloadData.observe(this, Observer {
            when (it) {
                is DownloadResultState.Pending -> logd("开始下载")
                is DownloadResultState.Progress -> {
                }
                is DownloadResultState.Success -> {
                    // On success the popup closes before the installer starts. Every terminal
                    // state (Success, Pause, Error) also hides the loading dialog, while Progress
                    // updates are ignored.
                    appupdatePopup!!.dismiss()
                    installApk(it.filePath)
                    dismissLoading()
                }
                is DownloadResultState.Pause -> {
                    showMessage("下载暂停")
                    dismissLoading()
                }
                is DownloadResultState.Error -> {
                    showMessage("错误信息:${it.errorMsg}")
                    dismissLoading()
                }

            }

        })
    }


    /**
     * 网络变化监听
     * 有网 变 无网
     * 无网 变 有网
     */
    override fun onNetworkStateChanged(netState: NetState) {
        // The base class handles the change first; this override only adds a toast for each
        // direction.
        super.onNetworkStateChanged(netState)
        if (netState.isSuccess) {
            Toast.makeText(applicationContext, "监听网络变化：有网了!", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(applicationContext, "监听网络变化：断网了!", Toast.LENGTH_SHORT).show()
        }
    }

    /*****
     * 状态栏设置
     */
    fun updateStatusBar(isLightMode: Boolean) {
        if (isLightMode) {
            BarUtils.setStatusBarLightMode(this, true)
        } else {
            BarUtils.setStatusBarLightMode(this, false)
        }
    }


    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    override fun layoutId(): Int = R.layout.activity_main

    /** The channel editor saved its lists: the home page rebuilds its tabs. */
    override fun onChannelFinish(selected: List<Channel>, unSelected: List<Channel>) = EventBus.getDefault().post(ChannelEvent())

    /** A channel tapped in the channel editor: the home page shows it. */
    override fun onSelectedChannel(channel: Channel) = EventBus.getDefault().post(channel)

    /**
     * 跳转到哪个 fragment
     */
    private fun toFragment(code: Int) {

        // Only code 10000 triggers navigation; every other value leaves the current destination
        // unchanged.
        if (code == 10000) {
            //跳转到登录页面
            val navController = Navigation.findNavController(this, R.id.host_fragment)
            navController.navigate(R.id.action_to_loginFragment)
        }

    }

    fun installApk(filepath: String) {
        // A missing file is skipped silently, with no message to the user.
        if (!File(filepath).exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        val file = File(filepath)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0以上要使用FileProvider
            val contentUri = FileProvider.getUriForFile(
                this,
                "$packageName.fileprovider",
                file
            )
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(
                contentUri,
                "application/vnd.android.package-archive"
            );
        } else {
            // Before Android 7.0 a plain file URI is accepted, so no permission flag is needed.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
    }
}
