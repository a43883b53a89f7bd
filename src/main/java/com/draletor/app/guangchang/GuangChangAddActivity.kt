/*
 * Hosts a screen where a logged-in user writes up to 140 characters of text, an optional source
 * and one optional cropped image, then submits them through the activity's ArticleViewModel.
 * Unsent input is kept as a per-user draft: saveInputData writes it as JSON under "guangchang_"
 * plus the uid when the user leaves by the back arrow or back key, and getData restores it when
 * the screen opens. A successful reply on submmitStatus clears that draft, returns the server info
 * to the caller as a JSON extra and requests a score event, whose reply refreshes the user and may
 * toast the points earned.
 */
package com.draletor.app.guangchang

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.AuthorPop
import com.draletor.app.app.ext.toast
import com.draletor.app.glide.GlideEngine
import com.draletor.app.guangchang.model.CacheGuangChang
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.app.viewmodel.state.ArticleViewModel
import com.draletor.mvvm.base.activity.BaseVmActivity
import com.draletor.mvvm.network.ApiResponse
import com.draletor.mvvm.util.CacheUtil

class GuangChangAddActivity : BaseVmActivity<ArticleViewModel>() {
    /**
     * Created on first need by showauthorpop and reused afterwards.
     */
    var authorPopup: AuthorPop? = null
    /**
     * Local path of the attached image, either the cropped file from the picker or a path restored
     * from a draft; null means no image, and the add-picture button then opens the picker instead
     * of the preview.
     */
    var imagePath: String? = null
    /**
     * Media list handed to the full-screen preview, which opens at index 0; each picker result
     * replaces it, and the delete button clears it together with imagePath.
     */
    var result: List<LocalMedia>? = null
    /**
     * Character limit, shown as the counter's denominator and enforced by the text watcher.
     */
    private val num = 140
    /**
     * One draft object per activity instance, reused by every saveInputData call; an emptied field
     * does not overwrite it, so the earlier value from this instance stays.
     */
    val temp: CacheGuangChang by lazy {
        CacheGuangChang()
    }

    private val requestCollectViewModel: RequestCollectViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        val window: Window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            // This assignment replaces the one two lines above, so the final flags are a
            // fullscreen layout under the transparent status bar with light-status-bar icons, and
            // LAYOUT_STABLE is dropped.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        super.onCreate(savedInstanceState)

    }


    override fun layoutId() = R.layout.activity_guangchang_subbmit

    override fun initView(savedInstanceState: Bundle?) {

        // The back arrow saves the draft before finishing, as onBackPressed does.
        findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            saveInputData()
            finish()
        }

        // The title bar's right text becomes a second submit button next to tv_upload.
        findViewById<TextView>(R.id.tv_bar_right).text = "提交"
        findViewById<TextView>(R.id.tv_bar_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_bar_right).setOnClickListener {
            submit()
        }

        findViewById<TextView>(R.id.tv_bar_title).text = "发文案"

        // With an image attached this opens the preview of result; without one it opens the
        // picker, but only when storage and camera permissions are both granted, otherwise the
        // authorization popup.
        findViewById<ImageView>(R.id.iv_add_pic).setOnClickListener {
            if (imagePath != null) {
                PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style) // xml设置主题
                    .isNotPreviewDownload(true)
                    .imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(0, result)
            } else {
                if (XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)) {
                    // The picker allows camera capture, one image, a free-form crop starting at
                    // 16:9 and compression, so imagePath takes the cropped path rather than the
                    // original.
                    PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .isCamera(true)
                        .maxSelectNum(1)
                        .enableCrop(true)
                        .minimumCompressSize(100)
                        .compress(true)
                        .withAspectRatio(16, 9)
                        .freeStyleCropEnabled(true)  // 裁剪框是否可拖拽
                        .isDragFrame(true)
                        .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                        .forResult(object : OnResultCallbackListener<LocalMedia?> {
                            override fun onResult(list: List<LocalMedia?>?) {
                                // The whole list is kept for the preview, though only index 0 is
                                // read because maxSelectNum is 1.
                                result = list as List<LocalMedia>?
                                // 结果回调
                                if (list != null) {
                                    imagePath = list.get(0)?.cutPath
                                    Glide.with(findViewById<ImageView>(R.id.iv_add_pic))
                                        .load(imagePath).into(findViewById(R.id.iv_add_pic))
                                    findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                                }
                            }

                            // Cancelling keeps any earlier selection.
                            override fun onCancel() {
                                // 取消
                            }
                        })
                } else {
                    showauthorpop()
                }
            }
        }

        //提交文案按钮点击事件
        findViewById<TextView>(R.id.tv_upload).setOnClickListener {
            submit()
        }

        //输入框监听事件
        findViewById<EditText>(R.id.et_submit).addTextChangedListener(object : TextWatcher {
            // wordNum holds the latest text from onTextChanged; afterTextChanged compares its
            // length with num.
            private var wordNum: CharSequence? = null
            private var selectionStart = 0
            private var selectionEnd = 0
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this.wordNum = s
            }
            override fun afterTextChanged(s: Editable) {
                // The counter shows current length over the limit, for example "12/140", and
                // updates on every edit, including the trimming below.
                findViewById<TextView>(R.id.tv_number).text = """${s.length}/${num}"""
                selectionStart = findViewById<EditText>(R.id.et_submit).selectionStart
                selectionEnd = findViewById<EditText>(R.id.et_submit).selectionEnd
                // Over the limit, the characters from one before the cursor to the selection end
                // are deleted, the text is set back into the field, and the cursor goes to the
                // selection end captured before the delete; setting the text runs this watcher
                // again.
                if (wordNum!!.length > num) {
                    s.delete(selectionStart - 1, selectionEnd)
                    val tempSelection = selectionEnd
                    findViewById<EditText>(R.id.et_submit).setText(s)
                    findViewById<EditText>(R.id.et_submit).setSelection(tempSelection)
                }
            }
        })

        //删除图片
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            // Clearing both the path and the list makes the next tap open the picker; the
            // placeholder icon comes back.
            imagePath = null
            result = null
            findViewById<ImageView>(R.id.iv_add_pic).setImageResource(R.mipmap.icon_add_pic)
            findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        }

        // Runs after every listener is attached, so restored draft text also updates the counter
        // through the watcher.
        getData()
    }

    fun submit() {

        // Empty content blocks submission; the test uses the untrimmed text, while the values sent
        // are trimmed.
        if (findViewById<EditText>(R.id.et_submit).text.toString() == null || findViewById<EditText>(R.id.et_submit).text.toString().isEmpty()) {
            toast("请输入文案内容")
        } else {
            showLoading("提交中")
            val text = findViewById<EditText>(R.id.et_submit).text
            Log.e("devuser", "文案内容：$text")
            // A null imagePath submits text without an image; the outcome arrives through
            // submmitStatus in createObserver.
            mViewModel.submitGuangChang(
                imagePath, findViewById<EditText>(R.id.et_submit).text.toString().trim(),
                findViewById<EditText>(R.id.et_from).text.toString().trim()
            )
        }


    }


    /**
     * With no cached user nothing is restored and the nickname is not set, but the permission
     * request below still runs.
     */
    private fun getData() {
        val user = CacheUtil.getUser()
        if (user != null) {
            findViewById<TextView>(R.id.tv_userName).text = user?.nickName
            // The key adds the uid to a fixed prefix, so each account keeps its own draft; after a
            // successful submit the stored value is an empty string, which this check treats as no
            // draft.
            val value: String? = CacheUtil.getValue("guangchang_" + user?.uid)
            if (value != null && !value.isEmpty()) {
                val cacheGuangChang = Gson().fromJson(value, CacheGuangChang::class.java)
                if (cacheGuangChang != null) {
                    // The draft's image is restored as if just picked: shown, previewed, submitted.
                    findViewById<EditText>(R.id.et_submit).setText(cacheGuangChang.content)
                    findViewById<EditText>(R.id.et_from).setText(cacheGuangChang.source)
                    if (StringUtils.isNotNull(cacheGuangChang.imagePath)) {
                        Glide.with(findViewById<ImageView>(R.id.iv_add_pic))
                            .load(cacheGuangChang.imagePath)
                            .into(findViewById(R.id.iv_add_pic))
                        imagePath = cacheGuangChang.imagePath
                        result = arrayListOf(LocalMedia().also { it.path = imagePath })
                        findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                    }

                }
            }
        }
        // Storage and camera are requested on every open; the callback is empty, so the picker
        // button checks the grants again itself.
        XXPermissions.with(this)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .permission(Permission.CAMERA)
            .request { _, _ ->

            }
    }


    override fun createObserver() {
        // Loading is dismissed on every reply; a null reply is otherwise ignored.
        mViewModel.submmitStatus.observe(this, Observer<ApiResponse<*>?> { data: ApiResponse<*>? ->
            dismissLoading()
            if (data != null) {
                if (data.success) {

                    toast("提交成功")
                    CacheUtil.getUser()?.run {
                        // Storing an empty string makes the next open start blank.
                        CacheUtil.setValue("guangchang_" + uid, "")
                    }
                    // The server info is returned to the caller under the "json" extra with
                    // RESULT_OK, and the score request is sent before the activity finishes.
                    val toJson = Gson().toJson(data.info)

                    val intent = Intent()
                    intent.putExtra("json", toJson)
                    setResult(RESULT_OK, intent)
                    ScoreEvent()
                    finish()

                } else {
                    toast(data.msg)
                }

            }
        })
        // Any score reply marks the user for refresh, even a zero score; the toast appears only
        // when score, compared as the string "0", is not zero.
        requestCollectViewModel.scoreEventViewModel.observe(this) {
            it?.let {
                eventViewModel.userRefreshEvent.value = true
                if (it.score == "0") return@observe
                toast("获取${it.score}积分奖励")

            }
        }
    }

    //积分记录
    private fun ScoreEvent() {
        // The reply to this request is handled by the scoreEventViewModel observer in
        // createObserver.
        requestCollectViewModel.scoreEvent(type = 4)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after any returned activity result and toasts while either storage or camera
        // permission is still missing.
        if (!XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE) || !XXPermissions.isGranted(
                this,
                Permission.CAMERA
            )
        ) {
            toast("请开启「图片选择」所需要的相关权限")
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Saves the draft on the system back key as well, after the default back handling.
        saveInputData()
    }

    /**
     * Only non-empty fields overwrite temp; the whole object is then written as JSON under the
     * same per-user key getData reads, and nothing is written when no user is cached.
     */
    private fun saveInputData() {
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_submit).text.toString())) {
            temp.content = findViewById<EditText>(R.id.et_submit).text.toString()
        }
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_from).text.toString())) {
            temp.source = findViewById<EditText>(R.id.et_from).text.toString()
        }
        if (!TextUtils.isEmpty(imagePath)) {
            temp.imagePath = imagePath
        }

        CacheUtil.getUser()?.run {
            CacheUtil.setValue("guangchang_" + uid, Gson().toJson(temp))
        }
    }

    fun showauthorpop() {
        // Built once; its button dismisses it and asks for storage and camera again, ignoring the
        // outcome, so the user taps the image button again after granting.
        if (authorPopup == null) {
            authorPopup = AuthorPop(
                this,
                object : AuthorPop.OnClickBottomBtnListener {
                    override fun onClickBottomBtn(type: Int) {
                        authorPopup!!.dismiss()


                        XXPermissions.with(this@GuangChangAddActivity)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .permission(Permission.CAMERA)
                            .request { _, _ ->

                            }

                    }
                })
            XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup!!)
        }
        // Showing only when the popup is dismissed keeps repeated taps from stacking it; the
        // builder is applied again before each show.
        if (authorPopup!!.isDismiss) {

            XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup!!)
            authorPopup!!.show()
        }
    }



    /**
     * These overrides have empty bodies, so the loading calls in submit and createObserver show
     * and hide nothing.
     */
    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {

    }
}
