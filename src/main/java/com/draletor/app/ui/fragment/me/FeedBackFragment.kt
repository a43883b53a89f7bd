/*
 * Collects feedback text and an optional single image, sends them through
 * RequestMeViewModel.feedback, and leaves the screen once the observed result reports success. The
 * image button does one of three things: it previews the chosen picture, opens a one-image gallery
 * with crop and compression when storage and camera permissions are granted, or shows a permission
 * popup. The picker callback fills two fields that the preview and submit handlers later read:
 * result, used for preview, and imagePath, used for upload. The loading indicator shown on submit
 * is closed by the observer in createObserver.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.ext.AuthorPop
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.toast
import com.draletor.app.glide.GlideEngine
import com.draletor.app.viewmodel.request.RequestMeViewModel
import com.draletor.app.viewmodel.state.MeViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav

class FeedBackFragment : BaseVmFragment<MeViewModel>() {
    private val requestMeViewModel: RequestMeViewModel by viewModels()
    override fun layoutId() = R.layout.fragment_feedback

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_bar_title).text = "意见与反馈"
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
       }
        requireView().findViewById<TextView>(R.id.tv_bar_right).setOnClickListener {
            // Submission needs non-empty text. Text made only of spaces passes this check but is
            // trimmed before sending, so it would arrive empty.
            if (requireView().findViewById<EditText>(R.id.et_nickname).text.toString() != null && requireView().findViewById<EditText>(R.id.et_nickname).text.toString().isNotEmpty()) {

                showLoading("提交中")
                val name = requireView().findViewById<EditText>(R.id.et_nickname).text.toString()
                // imagePath is still null when no picture was picked, so feedback receives null in
                // that case.
                requestMeViewModel.feedback(imagePath,name.trim())
            } else {
                toast("请输入您的宝贵意见")
            }
        }

        // 已选图片时预览，否则在有权限时打开相册选图
        requireView().findViewById<ImageView>(R.id.iv_add_pic).setOnClickListener {
            // Once a picture exists, tapping shows it full-screen from the stored result list,
            // starting at index 0, instead of opening the picker again.
            if (imagePath != null ) {
                PictureSelector.create(this).themeStyle(R.style.picture_default_style).isNotPreviewDownload(
                    true).imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(0, result);
            }else{
            if (XXPermissions.isGranted(
                    requireContext(),
                    Permission.WRITE_EXTERNAL_STORAGE,
                    Permission.CAMERA
                )
            ) {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .isCamera(true)
                    .maxSelectNum(1)
                    .enableCrop(true)
                    .minimumCompressSize(100)
                    .compress(true)
                    .withAspectRatio(4, 3)
                    .freeStyleCropEnabled(true)
                    .isDragFrame(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        // Only one item can come back because maxSelectNum is 1, so later code
                        // reads index 0 only.
                        override fun onResult(result: MutableList<LocalMedia?>?) {
                            // The whole list is kept because openExternalPreview needs LocalMedia
                            // entries, not a path.
                            this@FeedBackFragment.result = result
                            // 结果回调
                            if (result != null) {
                               // The path is chosen in order of preference: compressed first, then
                               // cropped, then real. For example, a cropped image that was also
                               // compressed uploads from compressPath.
                               imagePath= result!![0]?.run { if (isCompressed) compressPath else if (isCut) cutPath else realPath }
                                val avatarIv =  requireView().findViewById<ImageView>(R.id.iv_add_pic)
                                Glide.with(avatarIv)
                                    .load(imagePath)
                                    .into( requireView().findViewById<ImageView>(R.id.iv_add_pic))
                            }


                        }

                        override fun onCancel() {}
                    })
            } else {
                showauthorpop()
            }
                }
        }

    }

    /**
     * Null means no image chosen. This value decides whether a tap previews or picks.
     */
    public var imagePath: String? = null

    override fun lazyLoadData() {}

    override fun createObserver() {
        //监听数据改变
        requestMeViewModel.feedbackViewModel.observe(this,  {
            // The spinner is closed before the outcome is checked, so it disappears on both
            // success and failure.
            dismissLoading()

            // A null emission is ignored, so no toast appears and navigation does not change.
            it?.apply {
                if (it.success) {
                    toast("提交成功")
                    nav().navigateUp()
                } else {
                    toast(it.msg)
                }
            }
        })

    }

    /**
     * The message argument is dropped, and the extension shows its own loading UI.
     */
    override fun showLoading(message: String) {
        showLoadingExt()
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    var authorPopup: AuthorPop? = null
    var result: List<LocalMedia?>? = null
    public fun showauthorpop() {
        // The popup is built once and then reused on every later denied tap.
        if (authorPopup == null) {
            authorPopup = AuthorPop(requireContext(),
                object : AuthorPop.OnClickBottomBtnListener {
                    override fun onClickBottomBtn(type: Int) {
                        authorPopup!!.dismiss()
                        // The grant callback is empty, so after granting, the user has to tap the
                        // image button again to open the gallery.
                        XXPermissions.with(requireContext())
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .permission(Permission.CAMERA)
                            .request { _, _ -> }
                    }
                })
            // The popup can only be closed through its button, not by an outside touch or the back
            // key.
            XPopup.Builder(requireContext())
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup)
        }
        // The check for a dismissed popup keeps repeated taps from showing a second copy while one
        // is open. A fresh builder re-attaches the popup each time, because it is set to be
        // destroyed on dismiss.
        if (authorPopup!!.isDismiss) {
            XPopup.Builder(requireContext())
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup)
            authorPopup!!.show()
        }
    }

}
