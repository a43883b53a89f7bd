/*
 * Hosts a rich-text HTML editor for writing an article body. It has a formatting toolbar, image
 * insertion, a draft-save prompt on leaving and a next button that passes the body on. initView
 * reads the arguments and wires the editor, the soft-keyboard listener, back handling and every
 * toolbar button; onStateChangeListener then feeds the editor's reported decorations into the is*
 * flags, which initButtonTypeStatus turns into pressed or normal icons. Picked images are handled
 * one at a time: uploadimage records the current image, the observed upload status has it inserted
 * through the callback Handler, and the next index follows until the list is done. createObserver
 * closes the screen after a draft is submitted or the article is published from the next screen.
 */
package com.draletor.app.ui.fragment.edit

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import com.google.gson.Gson
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.AuthorPop
import com.draletor.app.app.ext.toast
import com.draletor.app.glide.GlideEngine
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.edit.beans.CacheArtical
import com.draletor.app.utils.SoftInputManager
import com.draletor.app.utils.StringUtils
import com.draletor.app.utils.ToastUtils
import com.draletor.app.viewmodel.request.RequestAriticleViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil
import jp.wasabeef.richeditor.RichEditor2
import jp.wasabeef.richeditor.RichEditor2.Type
import kotlinx.android.synthetic.main.fragment_edit2.*
import kotlin.concurrent.thread

/**
 * Registered in initView as the editor's decoration listener, so each decoration change reported
 * by RichEditor2 arrives in onStateChangeListener. The view fields reached through the synthetic
 * import (editor_editor and the toolbar buttons) exist only while the view does, which is why
 * callback checks view before touching the editor.
 */
class EditFragment2 : BaseVmFragment<BaseViewModel>(), jp.wasabeef.richeditor.RichEditor2.OnDecorationStateListener {
    /**
     * Taken from the "topicid" argument and forwarded to the next screen; showPop builds its own
     * local topicid from the entity or the cache and does not read this field.
     */
    var topicid: String? = ""

    /**
     * Draft being edited, from the "info" argument, or null for a new article. It seeds the editor
     * body, the fallback fields and origin id used when saving a draft in showPop, and is
     * forwarded to the next screen.
     */
    var followFeedEntity: FollowFeedEntity? = null
    /**
     * Created in initView from the editor view; every later use dereferences it with !!, so
     * nothing may call into it before initView has run.
     */
    protected var softInputManager: SoftInputManager? = null
    /**
     * Scoped to the fragment by viewModels(), so it and its LiveData stay alive while the view is
     * destroyed and rebuilt on returning from the next screen.
     */
    val requestAriticleViewModel: RequestAriticleViewModel by viewModels()

    /**
     * Tracks whether bold is on at the cursor (italic and underline below work the same way). A
     * button tap flips it locally, and the next onStateChangeListener call overwrites it with the
     * state the editor reports.
     */
    private var isBold: Boolean = false
    private var isItalic: Boolean = false
    private var isUnderline: Boolean = false
    /**
     * A tap sets at most one alignment flag, but initRichEditorTypes sets one per alignment type
     * the editor reports, and initButtonTypeStatus then lets the last true one of left, center,
     * right and full decide the icons.
     */
    private var isAlignLeft: Boolean = false
    private var isAlignFull: Boolean = false
    private var isAlignCenter: Boolean = false
    private var isAlignRight: Boolean = false
    /**
     * Set only from the editor's reported heading in initRichEditorTypes; the heading buttons
     * merely clear the other levels.
     */
    private var isHeading1: Boolean = false
    private var isHeading2: Boolean = false
    private var isHeading3: Boolean = false
    private var isHeading4: Boolean = false
    private var isHeading5: Boolean = false
    /**
     * Per-level toggle kept by the heading buttons alone: true after a tap applied that level, so
     * the next tap on the same button sends level 0 instead. initRichEditorTypes never resets
     * these.
     */
    private var isHeading1Temp: Boolean = false
    private var isHeading2Temp: Boolean = false
    private var isHeading3Temp: Boolean = false
    private var isHeading4Temp: Boolean = false
    private var isHeading5Temp: Boolean = false

    /**
     * Permission prompt, built once in showauthorpop and reused afterwards.
     */
    var authorPopup: AuthorPop? = null
    /**
     * Draft-save prompt, built once in showPop; createObserver dismisses it after a successful
     * submit.
     */
    var caoGaoPop: CaoGaoPop? = null
    /**
     * Path of the image currently in the upload chain, set by uploadimage.
     */
    var imagePath: String? = null
    /**
     * Index into imagepathlist of the image being uploaded; reset to 0 on each new pick and
     * advanced by callback after each insert.
     */
    var position: Int = 0
    /**
     * Images from the last gallery pick; each pick replaces the list, even when it is empty.
     */
    var imagepathlist: List<LocalMedia>? = null
    /**
     * Pixel size of the current image, set by uploadimage and passed to insertImage when that
     * image's URL arrives in callback.
     */
    var width: Int = 0
    var height: Int = 0

    /**
     * Layout holding editor_editor and every toolbar view reached through the synthetic import.
     */
    override fun layoutId() = R.layout.fragment_edit2

    /** The body taken on to the next step, shown again when this view is built again on coming back. */
    var content: String? = null

    /**
     * Shows the body taken on to the next step again. Otherwise it does nothing without an entity,
     * and replaces the editor body with the entity's content with one.
     */
    fun HandlePageData(){
        if (content != null) { editor_editor.html = content; return }
        if (followFeedEntity == null)  return
        editor_editor.html = followFeedEntity!!.content
    }

    /**
     * Order matters here: arguments are read before HandlePageData needs followFeedEntity, and
     * softInputManager is created before the listeners and calls that dereference it with !!.
     */
    override fun initView(savedInstanceState: Bundle?) {
        var bundle = arguments
        if (bundle != null) {
            topicid = bundle.getString("topicid")
            followFeedEntity = bundle.getParcelable("info")
        }
        softInputManager = SoftInputManager.from((editor_editor as View))

        editor_editor.setPadding(8, 2, 8, 2)
        editor_editor.setPlaceholder("请输入内容")
        editor_editor.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The editor is focused both once the page reports it is ready and directly below when
        // initView runs.
        editor_editor.setOnInitialLoadListener(object : RichEditor2.AfterInitialLoadListener {
            override fun onAfterInitialLoad(isReady: Boolean) {
                if (isReady) {
                    editor_editor.focusEditor()
                }
            }
        })
        editor_editor.setOnDecorationChangeListener(this)
        // Every keyboard change is passed to setEditOperationIsShow; only a show has an effect
        // there, reopening the toolbar with its panels collapsed.
        softInputManager!!.setOnSoftInputListener(object : SoftInputManager.OnSoftInputListener {
            override fun onSoftInputShow(isShow: Boolean) {
                setEditOperationIsShow(isShow!!)
            }
        })
        // The editor is focused and the keyboard shown as soon as the view is built, so writing
        // can start without a tap.
        editor_editor.focusEditor()
        softInputManager!!.show()
        editor_editor.setFocusable(true)
        editor_editor.setOnFocusChangeListener { view: View, b: Boolean ->

        }
        // Runs after the editor is configured so the restored or draft HTML goes into an editor
        // that is already set up.
        HandlePageData() //处理页面逻辑数据
        // Tied to viewLifecycleOwner, so the callback is removed with the view and a new one is
        // added each time the view is rebuilt. Non-empty content opens the draft prompt instead of
        // leaving the screen.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                if (StringUtils.isNotNull(editor_editor.html)) {
                    showPop()
                } else {
                    nav().navigateUp()
                }
            }
        })
        // Makes the same choice as the system back button, but it also logs the HTML before
        // prompting and hides the keyboard before leaving when the editor is empty.
        img_bar_back.setOnClickListener {
            if (StringUtils.isNotNull(editor_editor.html)) {
                Log.e("devtag", "草稿箱Html:" + editor_editor.html)
                showPop()
            } else {
                softInputManager!!.hide()
                nav().navigateUp()
            }
        }
        tv_bar_title.setText("发文章")
        tv_bar_right.setVisibility(View.VISIBLE)
        tv_bar_right.setText("下一步")
        tv_bar_right.setBackgroundResource(R.drawable.shape_black_btn)
        // The next screen receives the body as HTML along with topicid and the draft (info). An
        // empty editor stays here with a toast.
        tv_bar_right.setOnClickListener {
            if (StringUtils.isNotNull(editor_editor.html)) {
                content = editor_editor.html
                nav().navigate(
                    R.id.action_to_EditArticleFragment, Bundle().apply {
                        putString("content", editor_editor.html)
                        putString("topicid", topicid)
                        putParcelable("info", followFeedEntity)
                    })
            } else {
                ToastUtils.showLong("请输入内容")
            }
        }

        // The three panel tabs are exclusive: the tapped tab is selected, its panel shown, the
        // other two panels hidden and the keyboard hidden. The panels collapse again whenever
        // setEditOperationIsShow(true) runs, for example when the keyboard comes back.
        imgbtn_artical_typeface_style.setOnClickListener(View.OnClickListener {
            imgbtn_artical_typeface_style.setSelected(true)
            imgbtn_artical_typeface_color.setSelected(false)
            imgbtn_artical_typeface_bg_color.setSelected(false)
            ll_typeface_more.setVisibility(View.VISIBLE)
            ll_typeface_color_more.setVisibility(View.GONE)
            ll_typeface_bg_color_more.setVisibility(View.GONE)
            softInputManager!!.hide()
        })
        imgbtn_artical_typeface_color.setOnClickListener(View.OnClickListener {
            imgbtn_artical_typeface_style.setSelected(false)
            imgbtn_artical_typeface_color.setSelected(true)
            imgbtn_artical_typeface_bg_color.setSelected(false)
            ll_typeface_more.setVisibility(View.GONE)
            ll_typeface_color_more.setVisibility(View.VISIBLE)
            ll_typeface_bg_color_more.setVisibility(View.GONE)
            softInputManager!!.hide()
        })
        imgbtn_artical_typeface_bg_color.setOnClickListener(View.OnClickListener {
            imgbtn_artical_typeface_style.setSelected(false)
            imgbtn_artical_typeface_color.setSelected(false)
            imgbtn_artical_typeface_bg_color.setSelected(true)
            ll_typeface_more.setVisibility(View.GONE)
            ll_typeface_color_more.setVisibility(View.GONE)
            ll_typeface_bg_color_more.setVisibility(View.VISIBLE)
            softInputManager!!.hide()
        })
        // Hides the keyboard and then opens either the picker or the permission prompt, depending
        // on the permission check in selectPic.
        imgbtn_artical_insert_image.setOnClickListener(View.OnClickListener {
            softInputManager!!.hide()
            selectPic()
        })
        // Hides the keyboard and the whole toolbar; setEditOperationIsShow(true) makes the toolbar
        // visible again.
        imgbtn_artical_show_keyboard.setOnClickListener(View.OnClickListener {
            softInputManager!!.hide()
            ll_edit_operation.setVisibility(View.GONE)
        })

        // setBold toggles bold in the editor, so the local flag is flipped alongside it only to
        // choose the icon. setEditOperationIsShow(true) then refocuses the editor and collapses
        // the style panel; italic and underline below follow the same steps.
        imgbtn_artical_typeface_style_bold.setOnClickListener(View.OnClickListener {
            isBold = !isBold
            editor_editor.setBold()
            imgbtn_artical_typeface_style_bold.setImageResource(if (isBold) R.drawable.ic_typeface_style_bold_press else R.drawable.ic_typeface_style_bold_nomal)
            setEditOperationIsShow(true)
        })
        imgbtn_artical_typeface_style_italic.setOnClickListener(View.OnClickListener {
            isItalic = !isItalic
            editor_editor.setItalic()
            imgbtn_artical_typeface_style_italic.setImageResource(if (isItalic) R.drawable.ic_typeface_style_italic_press else R.drawable.ic_typeface_style_italic_nomal)
            setEditOperationIsShow(true)
        })
        imgbtn_artical_typeface_style_underline.setOnClickListener(View.OnClickListener {
            isUnderline = !isUnderline
            editor_editor.setUnderline()
            imgbtn_artical_typeface_style_underline.setImageResource(if (isUnderline) R.drawable.ic_typeface_style_underline_press else R.drawable.ic_typeface_style_underline_nomal)
            setEditOperationIsShow(true)
        })
        // Alignment buttons: the tapped flag toggles while the other three are cleared and their
        // icons set to normal, so at most one alignment icon is pressed. The editor's align call
        // runs on every tap whatever the flag's new value.
        imgbtn_artical_typeface_style_align_left.setOnClickListener(View.OnClickListener {
            isAlignLeft = !isAlignLeft
            isAlignFull = false
            isAlignCenter = false
            isAlignRight = false
            imgbtn_artical_typeface_style_align_left.setImageResource(if (isAlignLeft) R.drawable.ic_typeface_style_align_left_press else R.drawable.ic_typeface_style_align_left_nomal)
            imgbtn_artical_typeface_style_align_center.setImageResource(R.drawable.ic_typeface_style_align_center_nomal)
            imgbtn_artical_typeface_style_align_right.setImageResource(R.drawable.ic_typeface_style_align_right_nomal)
            imgbtn_artical_typeface_style_align_full.setImageResource(R.drawable.ic_typeface_style_align_full_nomal)
            editor_editor.setAlignLeft()
        })
        imgbtn_artical_typeface_style_align_center.setOnClickListener(View.OnClickListener {
            isAlignCenter = !isAlignCenter
            isAlignLeft = false
            isAlignFull = false
            isAlignRight = false
            imgbtn_artical_typeface_style_align_left.setImageResource(R.drawable.ic_typeface_style_align_left_nomal)
            imgbtn_artical_typeface_style_align_center.setImageResource(if (isAlignCenter) R.drawable.ic_typeface_style_align_center_press else R.drawable.ic_typeface_style_align_center_nomal)
            imgbtn_artical_typeface_style_align_right.setImageResource(R.drawable.ic_typeface_style_align_right_nomal)
            imgbtn_artical_typeface_style_align_full.setImageResource(R.drawable.ic_typeface_style_align_full_nomal)
            editor_editor.setAlignCenter()
        })
        imgbtn_artical_typeface_style_align_right.setOnClickListener(View.OnClickListener {
            isAlignRight = !isAlignRight
            isAlignLeft = false
            isAlignFull = false
            isAlignCenter = false
            imgbtn_artical_typeface_style_align_left.setImageResource(R.drawable.ic_typeface_style_align_left_nomal)
            imgbtn_artical_typeface_style_align_center.setImageResource(R.drawable.ic_typeface_style_align_center_nomal)
            imgbtn_artical_typeface_style_align_right.setImageResource(if (isAlignRight) R.drawable.ic_typeface_style_align_right_press else R.drawable.ic_typeface_style_align_right_nomal)
            imgbtn_artical_typeface_style_align_full.setImageResource(R.drawable.ic_typeface_style_align_full_nomal)
            editor_editor.setAlignRight()
        })
        imgbtn_artical_typeface_style_align_full.setOnClickListener(View.OnClickListener {
            isAlignFull = !isAlignFull
            isAlignLeft = false
            isAlignCenter = false
            isAlignRight = false
            imgbtn_artical_typeface_style_align_full.setImageResource(if (isAlignFull) R.drawable.ic_typeface_style_align_full_press else R.drawable.ic_typeface_style_align_full_nomal)
            imgbtn_artical_typeface_style_align_left.setImageResource(R.drawable.ic_typeface_style_align_left_nomal)
            imgbtn_artical_typeface_style_align_center.setImageResource(R.drawable.ic_typeface_style_align_center_nomal)
            imgbtn_artical_typeface_style_align_right.setImageResource(R.drawable.ic_typeface_style_align_right_nomal)
            editor_editor.setAlignFull()
        })

        // Heading buttons act as a group keyed on the Temp flags. Example: with isHeading1Temp
        // false, a tap on H1 sends setHeading(1), shows the pressed icon and sets the flag true; a
        // second tap sends setHeading(0) and shows the normal icon. Tapping H2 in between clears
        // isHeading1Temp, so the next H1 tap applies level 1 again.
        imgbtn_artical_typeface_style_heading1.setOnClickListener(View.OnClickListener {
            isHeading2 = false
            isHeading2Temp = false
            isHeading3 = false
            isHeading3Temp = false
            isHeading4 = false
            isHeading4Temp = false
            isHeading5 = false
            isHeading5Temp = false
            editor_editor.setHeading(if (!isHeading1Temp) 1 else 0)
            imgbtn_artical_typeface_style_heading1.setImageResource((if (!isHeading1Temp) R.drawable.ic_typeface_style_heading1_press else R.drawable.ic_typeface_style_heading1_nomal))
            imgbtn_artical_typeface_style_heading2.setImageResource((R.drawable.ic_typeface_style_heading2_nomal))
            imgbtn_artical_typeface_style_heading3.setImageResource((R.drawable.ic_typeface_style_heading3_nomal))
            imgbtn_artical_typeface_style_heading4.setImageResource((R.drawable.ic_typeface_style_heading4_nomal))
            imgbtn_artical_typeface_style_heading5.setImageResource((R.drawable.ic_typeface_style_heading5_nomal))
            isHeading1Temp = !isHeading1Temp
        })
        imgbtn_artical_typeface_style_heading2.setOnClickListener(View.OnClickListener {
            isHeading1 = false
            isHeading1Temp = false
            isHeading3 = false
            isHeading3Temp = false
            isHeading4 = false
            isHeading4Temp = false
            isHeading5 = false
            isHeading5Temp = false
            editor_editor.setHeading(if (!isHeading2Temp) 2 else 0)
            imgbtn_artical_typeface_style_heading2.setImageResource((if (!isHeading2Temp) R.drawable.ic_typeface_style_heading2_press else R.drawable.ic_typeface_style_heading2_nomal))
            imgbtn_artical_typeface_style_heading1.setImageResource((R.drawable.ic_typeface_style_heading1_nomal))
            imgbtn_artical_typeface_style_heading3.setImageResource((R.drawable.ic_typeface_style_heading3_nomal))
            imgbtn_artical_typeface_style_heading4.setImageResource((R.drawable.ic_typeface_style_heading4_nomal))
            imgbtn_artical_typeface_style_heading5.setImageResource((R.drawable.ic_typeface_style_heading5_nomal))
            isHeading2Temp = !isHeading2Temp
        })
        imgbtn_artical_typeface_style_heading3.setOnClickListener(View.OnClickListener {
            isHeading1 = false
            isHeading1Temp = false
            isHeading2 = false
            isHeading2Temp = false
            isHeading4 = false
            isHeading4Temp = false
            isHeading5 = false
            isHeading5Temp = false
            editor_editor.setHeading(if (!isHeading3Temp) 3 else 0)
            imgbtn_artical_typeface_style_heading3.setImageResource((if (!isHeading3Temp) R.drawable.ic_typeface_style_heading3_press else R.drawable.ic_typeface_style_heading3_nomal))
            imgbtn_artical_typeface_style_heading1.setImageResource((R.drawable.ic_typeface_style_heading1_nomal))
            imgbtn_artical_typeface_style_heading2.setImageResource((R.drawable.ic_typeface_style_heading2_nomal))
            imgbtn_artical_typeface_style_heading4.setImageResource((R.drawable.ic_typeface_style_heading4_nomal))
            imgbtn_artical_typeface_style_heading5.setImageResource((R.drawable.ic_typeface_style_heading5_nomal))
            isHeading3Temp = !isHeading3Temp
        })
        imgbtn_artical_typeface_style_heading4.setOnClickListener(View.OnClickListener {
            isHeading1 = false
            isHeading1Temp = false
            isHeading2 = false
            isHeading2Temp = false
            isHeading3 = false
            isHeading3Temp = false
            isHeading5 = false
            isHeading5Temp = false
            editor_editor.setHeading(if (!isHeading4Temp) 4 else 0)
            imgbtn_artical_typeface_style_heading4.setImageResource((if (!isHeading4Temp) R.drawable.ic_typeface_style_heading4_press else R.drawable.ic_typeface_style_heading4_nomal))
            imgbtn_artical_typeface_style_heading1.setImageResource((R.drawable.ic_typeface_style_heading1_nomal))
            imgbtn_artical_typeface_style_heading2.setImageResource((R.drawable.ic_typeface_style_heading2_nomal))
            imgbtn_artical_typeface_style_heading3.setImageResource((R.drawable.ic_typeface_style_heading3_nomal))
            imgbtn_artical_typeface_style_heading5.setImageResource((R.drawable.ic_typeface_style_heading5_nomal))
            isHeading4Temp = !isHeading4Temp
        })
        imgbtn_artical_typeface_style_heading5.setOnClickListener(View.OnClickListener {
            isHeading1 = false
            isHeading1Temp = false
            isHeading2 = false
            isHeading2Temp = false
            isHeading3 = false
            isHeading3Temp = false
            isHeading4 = false
            isHeading4Temp = false
            editor_editor.setHeading(if (!isHeading5Temp) 5 else 0)
            imgbtn_artical_typeface_style_heading5.setImageResource((if (!isHeading5Temp) R.drawable.ic_typeface_style_heading5_press else R.drawable.ic_typeface_style_heading5_nomal))
            imgbtn_artical_typeface_style_heading1.setImageResource((R.drawable.ic_typeface_style_heading1_nomal))
            imgbtn_artical_typeface_style_heading2.setImageResource((R.drawable.ic_typeface_style_heading2_nomal))
            imgbtn_artical_typeface_style_heading3.setImageResource((R.drawable.ic_typeface_style_heading3_nomal))
            imgbtn_artical_typeface_style_heading4.setImageResource((R.drawable.ic_typeface_style_heading4_nomal))
            isHeading5Temp = !isHeading5Temp
        })
        // Each swatch passes its 1-based position, which setTypefaceColor turns into an index into
        // the text color array.
        img_typeface_color1.setOnClickListener(View.OnClickListener { setTypefaceColor(1) })
        img_typeface_color2.setOnClickListener(View.OnClickListener { setTypefaceColor(2) })
        img_typeface_color3.setOnClickListener(View.OnClickListener { setTypefaceColor(3) })
        img_typeface_color4.setOnClickListener(View.OnClickListener { setTypefaceColor(4) })
        img_typeface_color5.setOnClickListener(View.OnClickListener { setTypefaceColor(5) })
        img_typeface_color6.setOnClickListener(View.OnClickListener { setTypefaceColor(6) })
        img_typeface_color7.setOnClickListener(View.OnClickListener { setTypefaceColor(7) })
        img_typeface_color8.setOnClickListener(View.OnClickListener { setTypefaceColor(8) })
        img_typeface_color9.setOnClickListener(View.OnClickListener { setTypefaceColor(9) })
        img_typeface_color10.setOnClickListener(View.OnClickListener { setTypefaceColor(10) })
        // Background swatches pass their 1-based position to setTypfaceBgColor, which indexes the
        // background color array the same way.
        img_typeface_bg_color1.setOnClickListener(View.OnClickListener { setTypfaceBgColor(1) })
        img_typeface_bg_color2.setOnClickListener(View.OnClickListener { setTypfaceBgColor(2) })
        img_typeface_bg_color3.setOnClickListener(View.OnClickListener { setTypfaceBgColor(3) })
        img_typeface_bg_color4.setOnClickListener(View.OnClickListener { setTypfaceBgColor(4) })
        img_typeface_bg_color5.setOnClickListener(View.OnClickListener { setTypfaceBgColor(5) })
        img_typeface_bg_color6.setOnClickListener(View.OnClickListener { setTypfaceBgColor(6) })
        img_typeface_bg_color7.setOnClickListener(View.OnClickListener { setTypfaceBgColor(7) })
        img_typeface_bg_color8.setOnClickListener(View.OnClickListener { setTypfaceBgColor(8) })
        img_typeface_bg_color9.setOnClickListener(View.OnClickListener { setTypfaceBgColor(9) })
        img_typeface_bg_color10.setOnClickListener(View.OnClickListener { setTypfaceBgColor(10) })
        imgbtn_artical_show_keyboard.setOnClickListener(View.OnClickListener {
            softInputManager!!.hide()
            ll_edit_operation.setVisibility(View.GONE)
        })
    }

    override fun createObserver() {
        // A non-null submit result ends the draft save started in showPop. Setting the cached
        // "article_" plus uid entry to an empty string makes the next showPop skip parsing,
        // because it needs a non-empty JSON string, so it falls back to the entity's fields. With
        // no cached user the entry is left unchanged.
        requestAriticleViewModel.submitCreativeArticleViewModel.observe(viewLifecycleOwner){
            if (it != null){
                dismissLoading()
                toast("提交成功")
                CacheUtil.getUser()?.let {
                    CacheUtil.setValue("article_"+it.uid, "")
                }
                if (caoGaoPop != null && caoGaoPop!!.isShow()) {
                    caoGaoPop!!.dismiss()
                }
                eventViewModel.darftRefreshEvent.value = true //刷新草稿箱
                nav().navigateUp()
            }
        }

        // Success uploads imagePath on a new thread (CreateObserverAction) and hands the uploaded
        // URL to callback, which inserts it and starts the next upload on callback's looper. A
        // null or failed status ends the chain, so the remaining images are not inserted.
        requestAriticleViewModel.obsStatusViewModel.observe(this){
            if (it != null&& it.success){ //图片上传成功 循环插入
                thread(block = CreateObserverAction(this, it))
            }
        }
        // When the article is published from the next screen, this editor closes as well (observed
        // on the fragment: its view is rebuilt on return, after the event).
        eventViewModel.publishSuccessEvent.observe(this) {
            softInputManager!!.hide()
            nav().navigateUp()
        }
    }

    /**
     * Called by RichEditor2 on every decoration change. It shows the keyboard and resyncs the
     * formatting flags and icons from the reported types; the text argument is not used.
     */
    override fun onStateChangeListener(text: String, types: MutableList<Type>) {
        softInputManager!!.show()
        initRichEditorTypes(types)
    }

    //判断样式是否被选中 按钮样式处理显示
    private fun initRichEditorTypes(types: MutableList<Type>?) {
        if (types == null) {
            return
        }
        // All twelve flags are cleared first so any type missing from the list reads as off; the
        // Temp heading flags are left alone. Example: types [BOLD, JUSTIFYCENTER, H2] leave
        // isBold, isAlignCenter and isHeading2 true and every other flag false.
        isBold = false
        isItalic = false
        isUnderline = false
        isAlignLeft = false
        isAlignFull = false
        isAlignCenter = false
        isAlignRight = false
        isHeading1 = false
        isHeading2 = false
        isHeading3 = false
        isHeading4 = false
        isHeading5 = false
        for (type in types) {
            when (type) {
                Type.BOLD -> isBold = true
                Type.ITALIC -> isItalic = true
                Type.UNDERLINE -> isUnderline = true
                Type.JUSTIFYLEFT -> isAlignLeft = true
                Type.JUSTIFYCENTER -> isAlignCenter = true
                Type.JUSTIFYRIGHT -> isAlignRight = true
                Type.JUSTIFYFULL -> isAlignFull = true
                Type.H1 -> isHeading1 = true
                Type.H2 -> isHeading2 = true
                Type.H3 -> isHeading3 = true
                Type.H4 -> isHeading4 = true
                Type.H5 -> isHeading5 = true
                else -> {}
            }
        }
        initButtonTypeStatus()
    }

    /**
     * Turns the flags into icons. Bold, italic and underline always match their flags. Alignment
     * has no branch for all flags false, so in that case the icons keep what they showed, and when
     * several are true the later check wins in the order left, center, right, full. Headings use
     * an else-if chain, so the lowest true level wins, and all-false resets all five icons to
     * normal.
     */
    private fun initButtonTypeStatus() {
        imgbtn_artical_typeface_style_bold.setImageResource(if (isBold) R.drawable.ic_typeface_style_bold_press else R.drawable.ic_typeface_style_bold_nomal)
        imgbtn_artical_typeface_style_italic.setImageResource(if (isItalic) R.drawable.ic_typeface_style_italic_press else R.drawable.ic_typeface_style_italic_nomal)
        imgbtn_artical_typeface_style_underline.setImageResource(if (isUnderline) R.drawable.ic_typeface_style_underline_press else R.drawable.ic_typeface_style_underline_nomal)
        if (isAlignLeft) {
            imgbtn_artical_typeface_style_align_left.setImageResource(R.drawable.ic_typeface_style_align_left_press)
            imgbtn_artical_typeface_style_align_center.setImageResource(R.drawable.ic_typeface_style_align_center_nomal)
            imgbtn_artical_typeface_style_align_right.setImageResource(R.drawable.ic_typeface_style_align_right_nomal)
            imgbtn_artical_typeface_style_align_full.setImageResource(R.drawable.ic_typeface_style_align_full_nomal)
        }
        if (isAlignCenter) {
            imgbtn_artical_typeface_style_align_left.setImageResource(R.drawable.ic_typeface_style_align_left_nomal)
            imgbtn_artical_typeface_style_align_center.setImageResource(R.drawable.ic_typeface_style_align_center_press)
            imgbtn_artical_typeface_style_align_right.setImageResource(R.drawable.ic_typeface_style_align_right_nomal)
            imgbtn_artical_typeface_style_align_full.setImageResource(R.drawable.ic_typeface_style_align_full_nomal)
        }
        if (isAlignRight) {
            imgbtn_artical_typeface_style_align_left.setImageResource(R.drawable.ic_typeface_style_align_left_nomal)
            imgbtn_artical_typeface_style_align_center.setImageResource(R.drawable.ic_typeface_style_align_center_nomal)
            imgbtn_artical_typeface_style_align_right.setImageResource(R.drawable.ic_typeface_style_align_right_press)
            imgbtn_artical_typeface_style_align_full.setImageResource(R.drawable.ic_typeface_style_align_full_nomal)
        }
        if (isAlignFull) {
            imgbtn_artical_typeface_style_align_left.setImageResource(R.drawable.ic_typeface_style_align_left_nomal)
            imgbtn_artical_typeface_style_align_center.setImageResource(R.drawable.ic_typeface_style_align_center_nomal)
            imgbtn_artical_typeface_style_align_right.setImageResource(R.drawable.ic_typeface_style_align_right_nomal)
            imgbtn_artical_typeface_style_align_full.setImageResource(R.drawable.ic_typeface_style_align_full_press)
        }

        if (isHeading1) {
            imgbtn_artical_typeface_style_heading1.setImageResource(R.drawable.ic_typeface_style_heading1_press)
            imgbtn_artical_typeface_style_heading2.setImageResource(R.drawable.ic_typeface_style_heading2_nomal)
            imgbtn_artical_typeface_style_heading3.setImageResource(R.drawable.ic_typeface_style_heading3_nomal)
            imgbtn_artical_typeface_style_heading4.setImageResource(R.drawable.ic_typeface_style_heading4_nomal)
            imgbtn_artical_typeface_style_heading5.setImageResource(R.drawable.ic_typeface_style_heading5_nomal)
        } else if (isHeading2) {
            imgbtn_artical_typeface_style_heading1.setImageResource(R.drawable.ic_typeface_style_heading1_nomal)
            imgbtn_artical_typeface_style_heading2.setImageResource(R.drawable.ic_typeface_style_heading2_press)
            imgbtn_artical_typeface_style_heading3.setImageResource(R.drawable.ic_typeface_style_heading3_nomal)
            imgbtn_artical_typeface_style_heading4.setImageResource(R.drawable.ic_typeface_style_heading4_nomal)
            imgbtn_artical_typeface_style_heading5.setImageResource(R.drawable.ic_typeface_style_heading5_nomal)
        } else if (isHeading3) {
            imgbtn_artical_typeface_style_heading1.setImageResource(R.drawable.ic_typeface_style_heading1_nomal)
            imgbtn_artical_typeface_style_heading2.setImageResource(R.drawable.ic_typeface_style_heading2_nomal)
            imgbtn_artical_typeface_style_heading3.setImageResource(R.drawable.ic_typeface_style_heading3_press)
            imgbtn_artical_typeface_style_heading4.setImageResource(R.drawable.ic_typeface_style_heading4_nomal)
            imgbtn_artical_typeface_style_heading5.setImageResource(R.drawable.ic_typeface_style_heading5_nomal)
        } else if (isHeading4) {
            imgbtn_artical_typeface_style_heading1.setImageResource(R.drawable.ic_typeface_style_heading1_nomal)
            imgbtn_artical_typeface_style_heading2.setImageResource(R.drawable.ic_typeface_style_heading2_nomal)
            imgbtn_artical_typeface_style_heading3.setImageResource(R.drawable.ic_typeface_style_heading3_nomal)
            imgbtn_artical_typeface_style_heading4.setImageResource(R.drawable.ic_typeface_style_heading4_press)
            imgbtn_artical_typeface_style_heading5.setImageResource(R.drawable.ic_typeface_style_heading5_nomal)
        } else if (isHeading5) {
            imgbtn_artical_typeface_style_heading1.setImageResource(R.drawable.ic_typeface_style_heading1_nomal)
            imgbtn_artical_typeface_style_heading2.setImageResource(R.drawable.ic_typeface_style_heading2_nomal)
            imgbtn_artical_typeface_style_heading3.setImageResource(R.drawable.ic_typeface_style_heading3_nomal)
            imgbtn_artical_typeface_style_heading4.setImageResource(R.drawable.ic_typeface_style_heading4_nomal)
            imgbtn_artical_typeface_style_heading5.setImageResource(R.drawable.ic_typeface_style_heading5_press)
        } else {
            imgbtn_artical_typeface_style_heading1.setImageResource(R.drawable.ic_typeface_style_heading1_nomal)
            imgbtn_artical_typeface_style_heading2.setImageResource(R.drawable.ic_typeface_style_heading2_nomal)
            imgbtn_artical_typeface_style_heading3.setImageResource(R.drawable.ic_typeface_style_heading3_nomal)
            imgbtn_artical_typeface_style_heading4.setImageResource(R.drawable.ic_typeface_style_heading4_nomal)
            imgbtn_artical_typeface_style_heading5.setImageResource(R.drawable.ic_typeface_style_heading5_nomal)
        }
    }

    /**
     * Needs all three permissions at once; if any is missing it only shows the permission popup.
     * The picker offers a camera entry, allows up to 9 images and does no cropping or compression.
     */
    private fun selectPic() {
        if (XXPermissions.isGranted(
                requireContext(),
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.READ_EXTERNAL_STORAGE,
                Permission.CAMERA
            )
        ) { //用户已经同意该权限
            PictureSelector.create(this@EditFragment2)
                .openGallery(PictureMimeType.ofImage())
                .isCamera(true)
                .maxSelectNum(9)
                .enableCrop(false)
                .minimumCompressSize(100)
                .compress(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(result: MutableList<LocalMedia?>) {
                        // A non-empty result restarts the upload chain at index 0. An empty one
                        // still replaces the list but leaves position unchanged and starts
                        // nothing.
                        imagepathlist = result as List<LocalMedia>
                        if (imagepathlist != null && imagepathlist!!.size>0){
                            position = 0
                            uploadimage()
                        }
                    }
                    override fun onCancel() {}
                })
        } else {
            showauthorpop()
        }
    }

    /**
     * Records the path and size of the image at position and asks requestAriticleViewModel for OSS
     * access info; the rest of the chain runs from obsStatusViewModel in createObserver. Callers
     * must keep position below the list size or get throws, and callback checks this before
     * calling again. A null list does nothing and an empty one returns at once.
     */
    fun uploadimage(){
        if (imagepathlist != null){
            if (imagepathlist!!.size == 0) return;
            imagePath = imagepathlist!!.get(position).realPath
            width = imagepathlist!!.get(position).width
            height = imagepathlist!!.get(position).height
            requestAriticleViewModel.getOssAccessTokenInfo()
        }
    }

    @SuppressLint("HandlerLeak")
    val callback: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what ==  1111) {
                // A message that arrives after the view is gone is dropped before it reaches the
                // missing editor, which also ends the upload chain.
                if (view == null) return
                position += 1
                editor_editor.insertImage(msg.obj as String?, width, height)
                if (imagepathlist != null && imagepathlist!!.size>0 && position < imagepathlist!!.size){
                    uploadimage()
                }
            }
        }
    }

    /**
     * The popup is created once. After that, each call reattaches it through a new XPopup.Builder
     * and shows it only if it is currently dismissed, so a call while it is showing does nothing.
     * Its button closes it and requests the three permissions with an empty result callback, so
     * the picker opens only on a later tap of the insert-image button.
     */
    fun showauthorpop(){
        if (authorPopup == null){
            authorPopup = AuthorPop(requireContext(),object :AuthorPop.OnClickBottomBtnListener{
                override fun onClickBottomBtn(type: Int) {
                    authorPopup!!.dismiss()
                    XXPermissions.with(requireContext())
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.CAMERA)
                        .request { permissions, all -> }
                }
            })
            XPopup.Builder(requireContext())
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .asCustom(authorPopup as BasePopupView?)
        }
        if (authorPopup!!.isDismiss){
            XPopup.Builder(requireContext())
                .dismissOnTouchOutside(false)//Boolean.FALSE 背景点击是否可消失，默认是true
                .dismissOnBackPressed(false)//Boolean.FALSE 按除回退键手机界面点击事件，默认是true
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .asCustom(authorPopup as BasePopupView?)
            authorPopup!!.show()
        }
    }

    /**
     * Uses the same create-once, show-when-dismissed pattern as showauthorpop. Button type 1
     * submits the editor HTML as a draft and does not close the popup here; createObserver
     * dismisses it once the submit result arrives. Any other type closes the popup and leaves
     * without saving.
     */
    fun showPop(){
        if (caoGaoPop == null){
            caoGaoPop = CaoGaoPop(requireContext(),object:CaoGaoPop.OnClickBottomBtnListener{
                override fun onClickBottomBtn(type: Int) {
                    if (type == 1){//保存草稿箱
                        showLoading("正在提交")
                        // Nothing is submitted when no user is cached. Title, author, cover path
                        // and topic come from the article metadata cached as JSON under "article_"
                        // plus the user id; a field that fails StringUtils.isNotNull becomes an
                        // empty string. Without that cache they are the opened draft's own.
                        // An exception while parsing or submitting is swallowed, and nothing is sent.
                        CacheUtil.getUser()?.let { user->
                            try {
                                var path: String = followFeedEntity?.bigPic ?: ""
                                var title: String = followFeedEntity?.title ?: ""
                                var author: String = ""
                                var topicid: String = followFeedEntity?.topicInfo?.id?.toString() ?: ""
                                val json = CacheUtil.getValue("article_"+user.uid)
                                var artical: CacheArtical? = null
                                if (json!=null && json.length>0){
                                    artical = Gson().fromJson(json, CacheArtical::class.java)
                                }
                                if (artical != null){
                                    path = if (StringUtils.isNotNull(artical.imagePath)) artical.imagePath else ""
                                    title = if (StringUtils.isNotNull(artical.title)) artical.title else ""
                                    author = if (StringUtils.isNotNull(artical.author)) artical.author else ""
                                    topicid = if (StringUtils.isNotNull(artical.topicid)) artical.topicid else ""
                                }
                                // Holds the opened draft's fileID as text, or stays empty for a
                                // new article.
                                var originid = ""
                                followFeedEntity?.let { originid = it.fileID.toString() }
                                // The body is the live editor HTML at the moment of the tap, not
                                // the content field stored by the next button.
                                requestAriticleViewModel.submitCreativeArticle(path,title,"0",originid, editor_editor.html,"1","0","","","",author,topicid)
                            }catch (e:Exception){

                            }
                        }
                    }else{//退出
                        caoGaoPop!!.dismiss()
                        nav().navigateUp()
                    }
                }
            })
            XPopup.Builder(requireContext())
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .asCustom(caoGaoPop as BasePopupView?)
        }
        if (caoGaoPop!!.isDismiss){
            XPopup.Builder(requireContext())
                .dismissOnTouchOutside(false)//Boolean.FALSE 背景点击是否可消失，默认是true
                .dismissOnBackPressed(false)//Boolean.FALSE 按除回退键手机界面点击事件，默认是true
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .asCustom(caoGaoPop as BasePopupView?)
            caoGaoPop!!.show()
        }
    }

    /**
     * Only a true value does anything: it focuses the editor and shows the keyboard if hidden,
     * shows the toolbar, and collapses all three panels with their tabs deselected. False leaves
     * the toolbar and panels as they are, so hiding the keyboard to open a panel keeps that panel
     * on screen.
     */
    fun setEditOperationIsShow(isShow: Boolean) {
        if (isShow && !softInputManager!!.isShow) {
            editor_editor.focusEditor()
            softInputManager!!.show()
        }
        if (isShow) {
            ll_edit_operation.setVisibility(View.VISIBLE)
            ll_typeface_more.setVisibility(View.GONE)
            ll_typeface_color_more.setVisibility(View.GONE)
            ll_typeface_bg_color_more.setVisibility(View.GONE)
            imgbtn_artical_typeface_style.setSelected(false)
            imgbtn_artical_typeface_color.setSelected(false)
            imgbtn_artical_typeface_bg_color.setSelected(false)
        }
    }

    /**
     * index runs from 1 to 10: the matching swatch gets the selection mark, the other nine are
     * cleared, and colors[index - 1] is applied, so index 3 uses the third entry. The array must
     * hold at least 10 colors. Afterwards the keyboard is reopened if it is hidden.
     */
    private fun setTypefaceColor(index: Int) {
        img_typeface_color1.setImageDrawable(if (index == 1) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_color2.setImageDrawable(if (index == 2) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_color3.setImageDrawable(if (index == 3) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_color4.setImageDrawable(if (index == 4) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_color5.setImageDrawable(if (index == 5) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_color6.setImageDrawable(if (index == 6) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_color7.setImageDrawable(if (index == 7) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_color8.setImageDrawable(if (index == 8) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_color9.setImageDrawable(if (index == 9) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_color10.setImageDrawable(if (index == 10) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        val colors = resources.getIntArray(R.array.artical_typeface_colors)
        editor_editor.setTextColor(colors.get(index - 1))
        if (!softInputManager!!.isShow) {
            softInputManager!!.show()
        }
    }

    /**
     * Works like setTypefaceColor, but reads the background color array and applies the color
     * through setTextBackgroundColor.
     */
    private fun setTypfaceBgColor(index: Int) {
        img_typeface_bg_color1.setImageDrawable(if (index == 1) resources.getDrawable(R.drawable.ic_typeface_bg_selected_color) else null)
        img_typeface_bg_color2.setImageDrawable(if (index == 2) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_bg_color3.setImageDrawable(if (index == 3) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_bg_color4.setImageDrawable(if (index == 4) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_bg_color5.setImageDrawable(if (index == 5) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_bg_color6.setImageDrawable(if (index == 6) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_bg_color7.setImageDrawable(if (index == 7) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_bg_color8.setImageDrawable(if (index == 8) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_bg_color9.setImageDrawable(if (index == 9) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        img_typeface_bg_color10.setImageDrawable(if (index == 10) resources.getDrawable(R.drawable.ic_typeface_selected_color) else null)
        val colors = resources.getIntArray(R.array.artical_typeface_bg_colors)
        editor_editor.setTextBackgroundColor(colors.get(index - 1))
        if (!softInputManager!!.isShow) {
            softInputManager!!.show()
        }
    }

    /**
     * Nothing is loaded lazily; the screen's data comes from the arguments read in initView.
     */
    override fun lazyLoadData() {}

    /**
     * Both loading hooks are empty in this class, so the showLoading call in showPop and the
     * dismissLoading call in createObserver show nothing.
     */
    override fun showLoading(message: String) {}

    override fun dismissLoading() {}
}
