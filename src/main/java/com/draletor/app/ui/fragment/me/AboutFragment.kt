/*
 * About screen that shows the installed version name, links to the app store, opens the service
 * agreement and privacy policy in a shared web view, and drives the in-app update flow.
 * lazyLoadData requests the app config. The observer in createObserver stores that config, copies
 * the two policy contents for the link taps, and reveals an update reminder when the server
 * version compares higher. Tapping update repeats that comparison and shows AppUpdatePop. The
 * popup's confirm button starts an APK download, and the download-state observer dismisses the
 * popup and launches the installer on success.
 */
package com.draletor.app.ui.fragment.me

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.showMessage
import com.draletor.app.ui.fragment.main.model.AppInfoBean
import com.draletor.app.ui.fragment.main.model.VersionBean
import com.draletor.app.ui.fragment.main.weiget.AppUpdatePop
import com.draletor.app.utils.AppUtility
import com.draletor.app.utils.ToastUtils
import com.draletor.app.viewmodel.state.DownloadViewModel
import com.draletor.app.viewmodel.state.MainViewModel
import com.draletor.app.viewmodel.state.MeViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.download.DownloadResultState
import com.draletor.mvvm.ext.download.FileTool
import com.draletor.mvvm.ext.util.logd
import java.io.File

class AboutFragment : BaseVmFragment<MeViewModel>() {
    override fun layoutId() = R.layout.fragment_about
    private val mainViewModel: MainViewModel by viewModels()
    /**
     * Created on the first update tap and reused afterwards. The download success branch
     * dereferences it with !!, which holds because downloads are only started from this popup's
     * button.
     */
    var appupdatePopup: AppUpdatePop? = null
    /**
     * This and privacypolicy keep their initial value until the config observer runs, so a link
     * tap before then navigates with that value.
     */
    var agreement = ""
    var privacypolicy = ""
    /**
     * This and vsersioninfo are set only by the config observer, and the update tap treats either
     * being null as nothing to update.
     */
    private var appinfo: AppInfoBean? = null
    private var vsersioninfo: VersionBean? = null
    val downloadViewModel: DownloadViewModel by viewModels()


    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_version).text =
            AppUtility().getVersionName(requireContext())
        //返回按钮
        requireView().findViewById<ImageView>(R.id.img_bar_back)
            .setOnClickListener { nav().navigateUp() }
        //去应用商店
        requireView().findViewById<LinearLayout>(R.id.layout_toshop).setOnClickListener {
            AppUtility().OpenAppShop(requireContext())
        }
        //服务协议
        requireView().findViewById<LinearLayout>(R.id.layout_agreement)
            .setOnClickListener {
                nav().navigateAction(R.id.action_to_webviewcommonFragment, Bundle().apply {
                    putString("EXTRA_URL", agreement)
                })
            }
        //隐私政策
        requireView().findViewById<LinearLayout>(R.id.layout_privacypolicy)
            .setOnClickListener {
                nav().navigateAction(R.id.action_to_webviewcommonFragment, Bundle().apply {
                    putString("EXTRA_URL", privacypolicy)
                })
            }
        //更新
        requireView().findViewById<LinearLayout>(R.id.layout_update)
            .setOnClickListener {
                // Until the config has arrived, a tap reports "already up to date" rather than
                // requesting anything.
                if (appinfo != null && vsersioninfo != null) {
                    val version_code = AppUtility().getVersionName(requireContext())!!
                    //是否需要更新
                    if (AppUtility().compareVersion(vsersioninfo!!.version!!, version_code) > 0) {
                        if (appupdatePopup == null) {
                            appupdatePopup = AppUpdatePop(requireContext(),
                                vsersioninfo!!,
                                object : AppUpdatePop.OnClickBottomBtnListener {
                                    // The type argument is ignored. vsersioninfo and appinfo are
                                    // read when the button is clicked, not when the popup is
                                    // built, so the latest config is used.
                                    override fun onClickBottomBtn(type: Int) {
                                        showLoading("下载中...")
                                        downloadViewModel.downloadApk(
                                            FileTool.getBasePath(),
                                            vsersioninfo!!.downloadUrl,
                                            appinfo!!.basic.appName,
                                        )
                                    }

                                })
                            // asCustom only attaches the popup to these options without showing
                            // it. Showing happens in the check below.
                            XPopup.Builder(requireContext())
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .isDestroyOnDismiss(true)
                                .asCustom(appupdatePopup)
                        }
                        // The dialog is shown only when it is not already visible, so repeated
                        // taps do not stack it. Outside and back-press dismissal are disabled, so
                        // it closes only through its ignore button or the download success branch.
                        if (appupdatePopup!!.isDismiss()) {
                            XPopup.Builder(requireContext())
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .isDestroyOnDismiss(true)
                                .asCustom(appupdatePopup)
                            appupdatePopup!!.show()
                        }

                    } else {
                        ToastUtils.showLong("已经是最新版本了")
                    }

                } else ToastUtils.showLong("已经是最新版本了")

            }
    }

    override fun lazyLoadData() {
        // The result arrives through appconfigViewModel, which createObserver observes.
        mainViewModel.getAppConfig()
    }

    /**
     * 创建LiveData观察者
     */
    override fun createObserver() {
        mainViewModel.appconfigViewModel.observe(this, Observer {
            it?.let {
                appinfo = it
                agreement = it.policy.serverProtocol.content
                privacypolicy = it.policy.privacyPolicy.content
                // The reminder is only ever made visible here and is never hidden again on this
                // screen.
                if (it.version != null) {
                    vsersioninfo = it.version
                    val version_code = AppUtility().getVersionName(requireContext())!!
                    //是否需要更新
                    if (AppUtility().compareVersion(it.version.version!!, version_code) > 0) {
                        requireView().findViewById<ConstraintLayout>(R.id.layout_updateremind).visibility = View.VISIBLE
                    }
                }
            }
        })
        // Pending and Progress leave the loading dialog showing the fixed downloading text until
        // Pause, Success or Error dismisses it.
        downloadViewModel.downloadData.observe(this) {
            when (it) {
                is DownloadResultState.Pending -> {
                    "开始下载".logd()
                }
                is DownloadResultState.Progress -> {
                }
                is DownloadResultState.Pause -> {
                    showMessage("下载暂停")
                    dismissLoading()
                }
                is DownloadResultState.Success -> {
                    // The popup is closed before the installer is launched, and the loading dialog
                    // is dismissed even if installApk returns early.
                    appupdatePopup!!.dismiss()
                    installApk(it.filePath)
                    dismissLoading()

                }
                is DownloadResultState.Error -> {
                    showMessage("错误信息:" + it.errorMsg)
                    dismissLoading()
                }
            }
        }
    }

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    fun installApk(filepath: String) {
        // A missing file returns silently without starting any activity.
        if (!File(filepath).exists()) return
        val intent = Intent(Intent.ACTION_VIEW)
        val file = File(filepath)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            val contentUri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            // Older versions accept a plain file URI, so no provider or permission grant is
            // needed.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
    }
}
