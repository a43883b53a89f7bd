/*
 * Shows a poster in an expanded bottom-sheet dialog. Arguments supply the poster URL, a type and a
 * file id. A background thread downloads and scales the poster, then hands the bitmap to the
 * callback Handler, which puts it into the image view. Buttons save the scaled bitmap to the
 * gallery once storage and camera permissions are granted (otherwise they show a permission
 * popup), or share the poster URL to WeChat friends, Moments or Weibo. Share outcomes come back
 * through MyPlatformActionListener and the same Handler; a completed share calls checkLike, and a
 * true clickStatus then sets the shared shareEvent.
 */
package com.draletor.app.ui.fragment.share

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.mob.MobSDK
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.AuthorPop
import com.draletor.app.app.util.ScreenUtil
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.BitmapUtility
import com.draletor.app.utils.ImageUtility
import com.draletor.app.utils.ToastUtils
import com.draletor.app.utils.share.ShareTypeManager
import com.draletor.mvvm.base.fragment.BaseVmDialogFragment
import java.util.HashMap
import kotlin.concurrent.thread

/**
 * 分享海报
 */
class SharePosterFragment : BaseVmDialogFragment<WebViewViewModel>() {

    /**
     * Built in onStart around callback, so results from all three share buttons arrive as messages
     * on that Handler.
     */
    private var myPlatformActionListener: MyPlatformActionListener? = null
    var authorPopup: AuthorPop? = null

    /**
     * Both are read from arguments in initView and force-unwrapped in handleMessage when a share
     * completes, so a missing argument makes that step throw.
     */
    private var fileid: String? = ""
    private var mType: String? = ""

    private var posterurl: String? = ""

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * fragment, which is what lets the poster thread and the share listener update views and show
     * toasts. Code 1111 carries the scaled bitmap; 0, 1 and 2 are the completed, failed and
     * cancelled share results sent by MyPlatformActionListener.
     */
    val callback: Handler = @SuppressLint("HandlerLeak")
    object : Handler()
    {
        override fun handleMessage(msg: Message) {
            if(msg.what==1111){
                // If the fragment's view is gone by the time the download finishes, view is null
                // and the ?. calls skip the update.
                val imageNetwork: ImageView? =
                    view?.findViewById(R.id.popup_image)

                imageNetwork?.setImageBitmap(msg.obj as Bitmap?)
            }else if(msg.what==0){
                Toast.makeText(MobSDK.getContext(), "分享完成", Toast.LENGTH_LONG).show()
                // Reports the completed share to the view model, whose clickStatus is observed in
                // createObserver.
                mViewModel.checkLike(mType!!, fileid!!, 8)

            }else if(msg.what==1){
                Toast.makeText(MobSDK.getContext(), "分享失败", Toast.LENGTH_LONG).show()
            }else if(msg.what==2){
                Toast.makeText(MobSDK.getContext(), "分享取消", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Runs each time the dialog starts: it clears the sheet container's background, opens the
     * sheet fully expanded and attaches a callback that holds it there.
     */
    override fun onStart() {
        super.onStart()
        myPlatformActionListener =
            MyPlatformActionListener(callback)

        val dialog: Dialog? = dialog
        val bottomSheet: FrameLayout? =
            dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet!!.setBackgroundColor(resources.getColor(R.color.transparent))
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
        behavior.state =BottomSheetBehavior.STATE_EXPANDED
        // Any drag is answered by snapping back to expanded, so the sheet cannot be swiped down to
        // close.
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    override fun layoutId()=R.layout.popup_shareposter

    override fun lazyLoadData() {

    }




    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            posterurl = it.getString("posterurl")



            mType = it.getString("mType")
            fileid = it.getString("fileid")
        }
        // Written by the download thread and read by the save button's click handler. Until the
        // thread assigns it, or if the download returns no bitmap, tapping save does nothing.
        var bp: Bitmap? = null


        // Load image from a URL
        val ctx = requireContext()
        // Does the network download and scaling off the main thread. ctx is captured beforehand
        // because requireContext throws once the fragment is detached.
        thread {
            // Load bitmap from the URL
            val bitmap: Bitmap? = BitmapUtility.GetBitmapByUrl(posterurl) ?: return@thread

            // Calculate the new width while maintaining the aspect ratio
            val newWidth =
                ScreenUtil.getScreenWidthPx(ctx) - ScreenUtil.getScreenWidthPx(
                    ctx
                ) * 50 / 750
            // The width leaves a 50/750 margin of the screen width, and the height keeps the
            // aspect ratio, using integer maths. Example: on a 1080 px screen, 1080 - 1080*50/750
            // = 1008. A 750x1334 poster becomes 1008x(1334*1008/750) = 1008x1792. If
            // GetBitmapByUrl returns no bitmap, the thread ends without loading a poster.
            val newHeight = bitmap!!.height * newWidth / bitmap.width
            // Rescale the original bitmap to the new dimensions
            bp = BitmapUtility.GetScaleBitmap(bitmap, newWidth, newHeight)


            // The bitmap is posted to callback rather than set here, because views must be touched
            // on the Handler's thread, not on this worker thread.
            val message = Message()
            message.what = 1111
            message.obj = bp

            callback.sendMessage(message)


        }


        val tvCancel: TextView = requireView().findViewById(R.id.tv_close)
        tvCancel.setOnClickListener {
            dismiss()
        }


        val tvSave: TextView = requireView().findViewById(R.id.tv_savepic)
        tvSave.setOnClickListener {
            // Both storage and camera must already be granted. Otherwise the tap opens the
            // permission popup instead of saving, and the request callback does nothing, so the
            // user has to tap save again after granting.
            if (XXPermissions.isGranted(
                    context,
                    Permission.WRITE_EXTERNAL_STORAGE,
                    Permission.CAMERA
                )
            ) {
                if (bp != null) {
                    // The current time in milliseconds names the file, so repeated saves get
                    // distinct names unless two fall in the same millisecond. A false result shows
                    // no message.
                    val timestamp = System.currentTimeMillis().toString()
                    val fileName = "$timestamp.jpg"
                    val result: Boolean =
                        ImageUtility.saveImageToGallery(context, bp!!, fileName)
                    if (result) {
                        ToastUtils.showLong("图片保存成功")
                    }
                }
            } else {
                showauthorpop()

            }
        }


        val tvWeixin: TextView = requireView().findViewById(R.id.tv_sendwx)
        tvWeixin.setOnClickListener {

            // Each share button builds a ShareTypeManager for its platform with the same listener
            // and the same arguments, only the platform differs. All three share posterurl, not
            // the downloaded bitmap.
            val wechatfriend = ShareSDK.getPlatform(Wechat.NAME)
            val shareTypeManager =
                ShareTypeManager(context as Activity, wechatfriend, myPlatformActionListener)
            shareTypeManager.shareShow(2,"","","",posterurl,"",context as Activity)
        }

        val tvPyq: TextView = requireView().findViewById(R.id.tv_sendfriend)
        tvPyq.setOnClickListener {
            val wechatMoment = ShareSDK.getPlatform(WechatMoments.NAME)
            val shareTypeManager =
                ShareTypeManager(context as Activity, wechatMoment, myPlatformActionListener)
            shareTypeManager.shareShow(2,"","","",posterurl,"",context as Activity)

        }

        val tvWeibo: TextView = requireView().findViewById(R.id.tv_weibo)
        tvWeibo.setOnClickListener {
            val sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME)
            val shareTypeManager =
                ShareTypeManager(context as Activity, sinaWeibo, myPlatformActionListener)
            shareTypeManager.shareShow(2,"","","",posterurl,"",context as Activity)
        }
    }


    override fun showLoading(message: String) {
    }

    override fun createObserver() {
        // Only true values are forwarded; a false clickStatus leaves shareEvent unchanged.
        mViewModel.clickStatus.observe(this as LifecycleOwner) { value ->
            if (value) {
                eventViewModel.shareEvent.value = true
            }
        }
    }

    override fun dismissLoading() {
    }


    /**
     * 分享结果的监听
     * @property callback Handler
     */
    class MyPlatformActionListener(val callback: Handler) : PlatformActionListener {
        /**
         * The three callbacks turn each share outcome into an empty message for the Handler, so
         * the toasts and the checkLike call run on its looper rather than on whatever thread the
         * share library reports from.
         */
        override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any?>) {
            callback.sendEmptyMessage(0);
        }

        override fun onError(platform: Platform, i: Int, throwable: Throwable) {
            throwable.printStackTrace()
            callback.sendEmptyMessage(1);
        }

        override fun onCancel(platform: Platform, i: Int) {
            callback.sendEmptyMessage(2);
        }
    }

    /**
     * Creates the permission popup once and keeps it in authorPopup for later taps. Touching
     * outside it or pressing back does not close it; its bottom button dismisses it and then
     * requests storage and camera permissions.
     */
    fun showauthorpop(){
        if(authorPopup==null){
            authorPopup = AuthorPop(requireContext(),
                object : AuthorPop.OnClickBottomBtnListener {
                    override fun onClickBottomBtn(type: Int) {
                        authorPopup!!.dismiss()

                        XXPermissions.with(context)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .permission(Permission.CAMERA)//请求存储和相机权限
                            .request { _, _ -> }
                    }
                })
            //构建弹窗
            XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup)
        }

        // A new popup is shown only when the existing one is dismissed, so repeated taps while it
        // is open do not stack popups. The builder options are applied again before each show.
        if (authorPopup!!.isDismiss()) {
            XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup)
            authorPopup!!.show()
        }

    }
}
