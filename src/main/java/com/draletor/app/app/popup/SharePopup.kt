/*
 * Presents a bottom sheet of share and moderation actions for one item, passing the item's fields
 * to share helpers and reporting other choices to the listener. onCreate reads the cached user and
 * decides which optional buttons appear: the poster button needs a type or file id, and the delete
 * button needs the cached uid to equal uid. Share buttons hand title, text, link and image to
 * ShareTypeManager. The poster button builds a poster request and opens SharePosterPopup through
 * showSharePosterPopup before closing this sheet.
 */
package com.draletor.app.app.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.device.id.DeviceIdUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.draletor.app.R
import com.draletor.app.app.App
import com.draletor.app.app.ext.toast
import com.draletor.app.utils.AppUtility
import com.draletor.app.utils.StringUtils
import com.draletor.app.utils.share.ShareTypeManager
import com.draletor.mvvm.util.CacheUtil

class SharePopup(context: Context,val listener: OnClickBottomBtnListener, val fileid:  String="", val mType:  String= "", val uid: String= "", val title: String = "", val text: String= "", val imageurl: String= "", val linkurl: String= "",  val createtime: String= ""): BottomPopupView(context) {
    /**
     * Built on the first poster request and kept, so the same popup instance is reused.
     */
    private var shareposterPop: SharePosterPopup? =null

    /**
     * Receives 1 for not interested, 8 for report and 9 for delete; cancel, share, copy and poster
     * are handled inside this popup.
     */
    interface OnClickBottomBtnListener {
        fun onClickBottomBtn(type: Int)
    }
    override fun getImplLayoutId(): Int {
        return R.layout.popup_share
    }

    override fun getMaxWidth(): Int {
        return 0
    }

    override fun onCreate() {
        super.onCreate()
        val user = CacheUtil.getUser()
        var myUid=  ""
        // With no cached user myUid stays empty, which keeps the delete button hidden below.
        if (user != null) {
            myUid= user.uid.toString()
        }
        // Falls back to a fixed default logo when no image URL was given, so the share targets
        // always get an image.
        val img = if (StringUtils.isEmpty(imageurl)) { // defaultimg
            "https://cdn.popapp.example/global/app/default/img/circleLogo.png"
        } else { // img
            imageurl
        }

        //取消按钮
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener{
            dismiss()
        }
        // 不感兴趣
        findViewById<TextView>(R.id.btn_uninterested).setOnClickListener{
            listener.onClickBottomBtn(1)
        }
        // 微信
        findViewById<TextView>(R.id.btn_wchat).setOnClickListener{
            val platform: Platform = ShareSDK.getPlatform(Wechat.NAME)
            // The cast requires the popup to have been created with an Activity context; any other
            // context throws ClassCastException on tap.
            val sharetypeManager =  ShareTypeManager(context as Activity, platform, null )
            sharetypeManager.shareShow(4, title, text, linkurl, img, "", context as Activity)
        }
        // 朋友圈
        findViewById<TextView>(R.id.btn_wchatRing).setOnClickListener{
            val platform: Platform = ShareSDK.getPlatform(WechatMoments.NAME)
            val sharetypeManager =  ShareTypeManager(context as Activity, platform, null )
            sharetypeManager.shareShow(4, title, text, linkurl, img, "", context as Activity)
        }
        // 新浪
        findViewById<TextView>(R.id.btn_sina).setOnClickListener{
            val platform: Platform = ShareSDK.getPlatform(SinaWeibo.NAME)
            val sharetypeManager =  ShareTypeManager(context as Activity, platform, null )
            // Unlike the two buttons above, this one passes createtime instead of an empty string.
            sharetypeManager.shareShow(4, title, text, linkurl, img, createtime, context as Activity)
        }
        // 海报
        val btn_Poster = findViewById<TextView>(R.id.btn_Poster)
        // Hidden only when both are empty; either one alone is enough to build the poster request.
        if (StringUtils.isEmpty(mType) && StringUtils.isEmpty(fileid)) { // 类型和fileid 都是空
            btn_Poster.visibility = View.GONE
        } else {
            btn_Poster.visibility = View.VISIBLE
        }
        btn_Poster.setOnClickListener{
            // The poster request carries the type, file id and a device id, and this sheet closes
            // once the poster popup has been asked to show.
            val  deviceId= DeviceIdUtils.getDeviceId(App.instance, useUuid = true)
            val imgUrl= "https://h5.popapp.example/api/poster?source=3&type=$mType&aid=$fileid&deviceID=$deviceId"
            showSharePosterPopup(imgUrl)
            dismiss()
        }
        // 复制链接
        findViewById<TextView>(R.id.btn_copy).setOnClickListener{
            // Nothing is copied when no link was given.
            if ( StringUtils.isNotNull(linkurl)) {
                AppUtility().copyStr( context,  linkurl, "复制成功")
            }
        }
        // 系统分享
        findViewById<TextView>(R.id.btn_sys).setOnClickListener{
            sharesystem(context, text, title)
        }
        // 举报
        findViewById<TextView>(R.id.btn_juBao).setOnClickListener{
            // The report toast appears right after the callback, without waiting for any result
            // from the listener.
            listener.onClickBottomBtn(8)
            "举报成功，管理员正在处理！".toast()
        }
        // 删除  文件作者是自己
        val btn_delete = findViewById<TextView>(R.id.btn_delete)
        if (StringUtils.isNotNull(myUid) && myUid == uid ) {
            btn_delete.visibility = View.VISIBLE
        } else {
            btn_delete.visibility = View.GONE
        }
        btn_delete.setOnClickListener{
           listener.onClickBottomBtn(9)
        }
    }
    fun sharesystem(context: Context,  text: String, title: String) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        sendIntent.putExtra(Intent.EXTRA_TITLE, title)
        sendIntent.type = "text/plain"
        // A null chooser title leaves the system's default heading.
        val shareIntent = Intent.createChooser(sendIntent, null)
        context.startActivity(shareIntent)
    }
    fun showSharePosterPopup( imageurl: String) {
        // Because the instance is cached, the imageurl passed on later calls is not used and the
        // first poster is shown again.
        if ( shareposterPop == null) {
            shareposterPop = SharePosterPopup(
                context,
                object : SharePosterPopup.OnClickBottomBtnListener {
                    override fun onClickBottomBtn(type: Int) {
                        shareposterPop!!.dismiss()
                    }
                },
                imageurl
            )
            // isDestroyOnDismiss(false) keeps the popup alive after dismissal so it can be shown
            // again from the cache.
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .asCustom(shareposterPop)
        }
        // Shows only when the popup is not already visible, registering it with a fresh builder
        // before show.
        if (shareposterPop!!.isDismiss()) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .asCustom(shareposterPop)
            shareposterPop!!.show()
        }

    }

}
