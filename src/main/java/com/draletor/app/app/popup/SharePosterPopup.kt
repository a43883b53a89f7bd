/*
 * Shows a bottom sheet that displays a poster image loaded from a URL and lets the user close it,
 * save the poster to the gallery, or share the URL to WeChat, WeChat Moments or Weibo. onCreate
 * starts a background thread that downloads and scales the image, then posts it through the
 * callback handler, which sets it on the image view. The scaled bitmap lives in a local variable
 * shared by that thread and the save button, so saving does nothing until loading has finished.
 * When the storage and camera permissions are missing, tapping save opens a permission popup
 * through showauthorpop instead.
 */
package com.draletor.app.app.popup

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.draletor.app.R
import com.draletor.app.app.ext.AuthorPop
import com.draletor.app.app.util.ScreenUtil
import com.draletor.app.utils.BitmapUtility
import com.draletor.app.utils.ImageUtility
import com.draletor.app.utils.ToastUtils
import com.draletor.app.utils.share.ShareTypeManager
import kotlin.concurrent.thread

class SharePosterPopup(
    context: Context,
    val listener: OnClickBottomBtnListener,
    val imageurl: String = ""
) : BottomPopupView(context) {

    /**
     * Created lazily by showauthorpop and reused on later taps; the getter and setter let outside
     * code read or replace it.
     */
    private var authorPopup: AuthorPop? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_shareposter
    }

    override fun getMaxWidth(): Int {
        return 0
    }

    override fun onCreate() {
        super.onCreate()
        var bp: Bitmap? = null
        // Load and scale the poster off the main thread, then hand it to the handler
        thread {
            val bitmap = BitmapUtility.GetBitmapByUrl(imageurl)
            // The width leaves a margin of 50/750 of the screen width, and the height keeps the
            // source aspect ratio using integer division; e.g. a 750px screen and a 1000x1500
            // bitmap give i = 700 and j = 1050.
            val i = ScreenUtil.getScreenWidthPx(context) - ScreenUtil.getScreenWidthPx(context)*50/750
            val j = bitmap.height*i/bitmap.width
            bp = BitmapUtility.GetScaleBitmap(bitmap, i, j)

            // The code 1111 must match the check in callback, so the image view is updated on the
            // handler's thread rather than on this worker thread.
            val message = Message()
            message.what = 1111
            message.obj = bp
            callback.sendMessage(message)
        }
        this.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
        this.findViewById<TextView>(R.id.tv_savepic).setOnClickListener {
            // Both permissions must already be granted; otherwise no request is made here and the
            // permission popup is shown instead.
            if (XXPermissions.isGranted(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            ) {
                bp?.let{
                    // A millisecond timestamp is used as the file name, so saves made at different
                    // moments get distinct names.
                    var s = System.currentTimeMillis().toString() + ".jpg"
                    var result = ImageUtility.saveImageToGallery(context,it,s)
                    if(result){
                        ToastUtils.showLong("图片保存成功")
                    }
                }

            } else {
                showauthorpop()
            }
        }
        this.findViewById<TextView>(R.id.tv_sendwx).setOnClickListener {
            val wechat = ShareSDK.getPlatform(Wechat.NAME)
            // Context is cast to Activity, so the popup must be created with an Activity context
            // or these taps throw ClassCastException.
            val shareManager = ShareTypeManager(context as Activity, wechat, null)
            shareManager.shareShow(2, "", "", "", imageurl,"", context as Activity)
        }
        this.findViewById<TextView>(R.id.tv_sendfriend).setOnClickListener {
            val friend = ShareSDK.getPlatform(WechatMoments.NAME)
            val shareManager = ShareTypeManager(context as Activity, friend, null)
            shareManager.shareShow(2, "", "", "",imageurl, "", context as Activity)
        }
        this.findViewById<TextView>(R.id.tv_weibo).setOnClickListener {
            val weibo = ShareSDK.getPlatform(SinaWeibo.NAME)
            val shareManager = ShareTypeManager(context as Activity, weibo, null)
            shareManager.shareShow(2, "", "", "",imageurl, "", context as Activity)
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the popup.
     */
    val callback: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1111) {
                findViewById<ImageView>(R.id.popup_image).setImageBitmap(msg.obj as Bitmap?)
            }
        }
    }

    public interface OnClickBottomBtnListener {
        fun onClickBottomBtn(type: Int)
    }

    fun getAuthorPopup(): AuthorPop? {
        return authorPopup
    }

    fun setAuthorPopup(authorPopup: AuthorPop?) {
        this.authorPopup = authorPopup
    }

    fun showauthorpop() {
        if (authorPopup == null) {
            authorPopup = AuthorPop(context, object : AuthorPop.OnClickBottomBtnListener {
                override fun onClickBottomBtn(type: Int) {
                    // The explanation popup is dismissed first, then both permissions are
                    // requested; the result lambda is empty, so the poster is only saved when the
                    // user taps save again.
                    authorPopup!!.dismiss()
                    XXPermissions.with(context)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.CAMERA)
                        .request { permissions, all ->
                        }
                }
            })
            XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup)
        }
        // The popup is shown only when it is not already visible, so repeated taps on save don't
        // stack popups.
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
