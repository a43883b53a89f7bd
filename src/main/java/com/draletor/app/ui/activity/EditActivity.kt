/*
 * Builds an article editing screen around a RichEditor2 rich-text view and wires a toolbar of
 * image buttons to the editor's formatting commands. During setup, initView restores the topic id
 * and author entity when a saved Bundle is given, binds a SoftInputManager to the editor and
 * configures the top bar. Three tab buttons switch which of three option panels is shown, and each
 * also hides the keyboard. The style buttons flip Boolean fields, and those fields pick a pressed
 * or normal icon before the matching command goes to the editor. The alignment and heading groups
 * act as exclusive sets, so pressing one clears the flags and icons of its siblings.
 */
package com.draletor.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.draletor.app.R
import com.draletor.app.app.ext.AuthorPop
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.edit.CaoGaoPop
import com.draletor.app.utils.SoftInputManager
import com.draletor.app.viewmodel.request.RequestAriticleViewModel
import com.draletor.app.viewmodel.state.MainViewModel
import com.draletor.mvvm.base.activity.BaseVmActivity
import jp.wasabeef.richeditor.RichEditor2

/**
 * Gives BaseVmActivity, parameterised with MainViewModel, its layout, view setup and observer
 * hooks. All screen state lives in the fields below and is changed only by the click listeners
 * that initView registers.
 */
class EditActivity : BaseVmActivity<MainViewModel>() {

    /*作者对象*/
    var followFeedEntity: FollowFeedEntity? = null

    /*主题id*/
    var topicid: String? = ""

    /**
     * Obtained through the activity-scoped viewModels delegate, so the instance is created on
     * first access and kept across configuration changes.
     */
    private val requestAriticleViewModel: RequestAriticleViewModel by viewModels()

    //草稿箱管理类
    var caoGaoPop: CaoGaoPop? = null

    //账号管理类
    var authorPopup: AuthorPop? = null

    /**
     * Assigned in initView before any listener is registered. Every click handler dereferences it
     * with !!, so they depend on initView having run first.
     */
    protected var softInputManager: SoftInputManager? = null

    /**
     * Each flag records whether its toolbar icon currently shows the pressed drawable. A click
     * flips the flag, and the editor receives the same toggle command whichever way it flips, so
     * the flag follows clicks rather than reading anything back from the editor.
     */
    private var isBold = false
    private var isItalic = false
    private var isUnderline = false
    /**
     * After any alignment click at most one of these four flags is true, because each alignment
     * handler forces the other three to false.
     */
    private var isAlignLeft = false
    private var isAlignCenter = false
    private var isAlignRight = false
    private var isAlignFull = false

    /**
     * The TempN flags decide what heading button N does. While TempN is false, a click applies
     * heading level N and shows the pressed icon. While it is true, a click sends level 0 and
     * shows the normal icon. Each heading handler clears the flags of the other four levels.
     */
    private var isHeading1 = false
    private var isHeading1Temp = false
    private var isHeading2 = false
    private var isHeading2Temp = false
    private var isHeading3 = false
    private var isHeading3Temp = false
    private var isHeading4 = false
    private var isHeading4Temp = false
    private var isHeading5 = false
    private var isHeading5Temp = false

    /**
     * Only delegates to the base class; the views are set up in initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Every view id looked up in initView must exist in this layout, otherwise findViewById
     * returns null and registering a listener on it fails.
     */
    override fun layoutId(): Int {
        return R.layout.fragment_edit2
    }

    override fun initView(savedInstanceState: Bundle?) {
        // On a fresh launch savedInstanceState is null, so both fields keep their defaults: an
        // empty topic id and a null author entity.
        if (savedInstanceState != null) {
            topicid = savedInstanceState.getString("topicid")
            followFeedEntity = savedInstanceState.getParcelable<FollowFeedEntity>("info")
        }
        // The manager is bound to the editor view, so its later hide calls close the keyboard
        // opened for that view. It has to exist before any listener below can fire.
        softInputManager = SoftInputManager.from(findViewById<RichEditor2>(R.id.editor_editor))
        findViewById<RichEditor2>(R.id.editor_editor).setPadding(8, 2, 8, 2)
        // The placeholder text is shown by the editor while its content is empty.
        findViewById<RichEditor2>(R.id.editor_editor).setPlaceholder("请输入内容")

        //设置顶部title
        findViewById<TextView>(R.id.tv_bar_title).text = "发文章"
        // The right-hand bar button is made visible, labelled and given a black background here;
        // this class attaches no click listener to it.
        findViewById<TextView>(R.id.tv_bar_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_bar_right).text = "下一步"
        findViewById<TextView>(R.id.tv_bar_right).setBackgroundResource(R.drawable.shape_black_btn)

        // The three typeface tab buttons behave like a radio group: the clicked one is selected
        // and the others deselected. Only its panel is VISIBLE, while the other two are GONE and
        // take no layout space. Hiding the keyboard frees the screen area for the panel.
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style).setOnClickListener {
            findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style).isSelected = true
            findViewById<ImageButton>(R.id.imgbtn_artical_typeface_color).isSelected = false
            findViewById<ImageButton>(R.id.imgbtn_artical_typeface_bg_color).isSelected = false
            findViewById<LinearLayout>(R.id.ll_typeface_more).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_typeface_color_more).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_typeface_bg_color_more).visibility = View.GONE
            softInputManager!!.hide()
        }

        // Same pattern as the style tab, but it selects the colour tab and shows only the colour
        // panel.
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_color).setOnClickListener {
            findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style).isSelected = false
            findViewById<ImageButton>(R.id.imgbtn_artical_typeface_color).isSelected = true
            findViewById<ImageButton>(R.id.imgbtn_artical_typeface_bg_color).isSelected = false
            findViewById<LinearLayout>(R.id.ll_typeface_more).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_typeface_color_more).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_typeface_bg_color_more).visibility = View.GONE
            softInputManager!!.hide()
        }

        // Same pattern again, selecting the background-colour tab and showing only its panel.
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_bg_color).setOnClickListener {
            findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style).isSelected = false
            findViewById<ImageButton>(R.id.imgbtn_artical_typeface_color).isSelected = false
            findViewById<ImageButton>(R.id.imgbtn_artical_typeface_bg_color).isSelected = true
            findViewById<LinearLayout>(R.id.ll_typeface_more).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_typeface_color_more).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_typeface_bg_color_more).visibility = View.VISIBLE
            softInputManager!!.hide()
        }

        // Closes the keyboard first, then inserts an image from a fixed remote address with the
        // size arguments 320 and 640. No picker or user input is involved.
        findViewById<ImageButton>(R.id.imgbtn_artical_insert_image).setOnClickListener {
            softInputManager!!.hide()
            findViewById<RichEditor2>(R.id.editor_editor)
                .insertImage(
                    "https://t7.baidu.com/it/u=1819248061,230866778&fm=193&f=GIF",
                    320, 640
                )
        }

        // Only hides the soft keyboard; it changes no panel, tab selection or flag.
        findViewById<ImageButton>(R.id.imgbtn_artical_show_keyboard).setOnClickListener {
            softInputManager!!.hide()
        }
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_bold)
            .setOnClickListener {
                // The flag is flipped before the icon is chosen, so the icon shows the new state.
                // Starting from false, the first click sets true and shows the press drawable, and
                // the second sets false and shows the nomal drawable.
                this.isBold = !this.isBold
                findViewById<RichEditor2>(R.id.editor_editor).setBold()
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_bold)
                    .run {
                        // Inside run the receiver is the ImageButton, but isBold still resolves to
                        // the activity field, since ImageButton has no member of that name.
                        setImageResource(if (isBold) R.drawable.ic_typeface_style_bold_press else R.drawable.ic_typeface_style_bold_nomal)
                    }

            }
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_italic)
            .setOnClickListener {
                // Same flip-then-draw sequence as bold, using the italic flag and drawables.
                this.isItalic = !this.isItalic
                findViewById<RichEditor2>(R.id.editor_editor).setItalic()
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_italic)
                    .run {
                        setImageResource(if (isItalic) R.drawable.ic_typeface_style_italic_press else R.drawable.ic_typeface_style_italic_nomal)
                    }

            }
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_underline)
            .setOnClickListener {
                // Same flip-then-draw sequence as bold, using the underline flag and drawables.
                this.isUnderline = !this.isUnderline
                findViewById<RichEditor2>(R.id.editor_editor).setUnderline()
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_underline)
                    .run {
                        setImageResource(if (isUnderline) R.drawable.ic_typeface_style_underline_press else R.drawable.ic_typeface_style_underline_nomal)
                    }

            }
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_left)
            .setOnClickListener {
                // Left is toggled while the other three are forced false. A second click on left
                // therefore shows all four icons as normal, yet setAlignLeft is still sent, so the
                // editor stays left-aligned.
                this.isAlignLeft = !this.isAlignLeft
                this.isAlignFull = false
                this.isAlignCenter = false
                this.isAlignRight = false
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_left)
                    .run { setImageResource(if (isAlignLeft) R.drawable.ic_typeface_style_align_left_press else R.drawable.ic_typeface_style_align_left_nomal) }
                // The sibling icons are reset directly to their nomal drawables, with no check of
                // their flags, so they match the flags that were just cleared.
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_center)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_center_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_right)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_right_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_full)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_full_nomal) }
                // The editor command is issued after all four icons have been updated; the order
                // of these calls does not affect the icons.
                findViewById<RichEditor2>(R.id.editor_editor).setAlignLeft()

            }
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_center)
            .setOnClickListener {
                // Mirrors the left-align handler: center toggles, the other three flags and icons
                // are cleared, and setAlignCenter is always sent.
                this.isAlignCenter = !this.isAlignCenter
                this.isAlignLeft = false
                this.isAlignFull = false
                this.isAlignRight = false
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_left)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_left_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_center)
                    .run { setImageResource(if (isAlignCenter) R.drawable.ic_typeface_style_align_center_press else R.drawable.ic_typeface_style_align_center_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_right)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_right_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_full)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_full_nomal) }
                findViewById<RichEditor2>(R.id.editor_editor).setAlignCenter()

            }
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_right)
            .setOnClickListener {
                // Mirrors the left-align handler for right alignment.
                this.isAlignRight = !this.isAlignRight
                this.isAlignLeft = false
                this.isAlignFull = false
                this.isAlignCenter = false
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_left)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_left_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_center)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_center_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_right)
                    .run { setImageResource(if (isAlignRight) R.drawable.ic_typeface_style_align_right_press else R.drawable.ic_typeface_style_align_right_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_full)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_full_nomal) }
                findViewById<RichEditor2>(R.id.editor_editor).setAlignRight()

            }
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_full)
            .setOnClickListener {
                // Mirrors the left-align handler for full justification; note that the full icon
                // is updated first here, before the other three are reset.
                this.isAlignFull = !this.isAlignFull
                this.isAlignLeft = false
                this.isAlignCenter = false
                this.isAlignRight = false
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_full)
                    .run { setImageResource(if (isAlignFull) R.drawable.ic_typeface_style_align_full_press else R.drawable.ic_typeface_style_align_full_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_left)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_left_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_center)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_center_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_align_right)
                    .run { setImageResource(R.drawable.ic_typeface_style_align_right_nomal) }
                findViewById<RichEditor2>(R.id.editor_editor).setAlignFull()

            }
        // Clearing every other level's TempN first means that switching from, say, heading 3 to
        // heading 1 applies heading 1 at once, instead of needing an extra click to leave heading
        // 3.
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading1)
            .setOnClickListener {
                isHeading2 = false
                isHeading2Temp = false
                isHeading3 = false
                isHeading3Temp = false
                isHeading4 = false
                isHeading4Temp = false
                isHeading5 = false
                isHeading5Temp = false
                // Temp is read here before it is flipped at the end of the handler. When false,
                // the editor gets 1 and the icon shows press; the flip then makes it true, so the
                // next click sends 0 (no heading) and shows nomal.
                findViewById<RichEditor2>(R.id.editor_editor).setHeading(if (isHeading1Temp) 0 else 1)
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading1)
                    .run { setImageResource(if (!isHeading1Temp) R.drawable.ic_typeface_style_heading1_press else R.drawable.ic_typeface_style_heading1_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading2)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading2_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading3)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading3_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading4)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading4_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading5)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading5_nomal) }
                // Flipping last keeps the editor call and the icon choice above working from the
                // same pre-click value.
                isHeading1Temp = !isHeading1Temp
            }
        // Same apply-or-clear cycle as heading 1, sending 2 or 0 according to isHeading2Temp and
        // clearing the other four levels.
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading2)
            .setOnClickListener {
                isHeading1 = false
                isHeading1Temp = false
                isHeading3 = false
                isHeading3Temp = false
                isHeading4 = false
                isHeading4Temp = false
                isHeading5 = false
                isHeading5Temp = false
                findViewById<RichEditor2>(R.id.editor_editor).setHeading(if (isHeading2Temp) 0 else 2)
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading2)
                    .run { setImageResource(if (!isHeading2Temp) R.drawable.ic_typeface_style_heading2_press else R.drawable.ic_typeface_style_heading2_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading1)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading1_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading3)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading3_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading4)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading4_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading5)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading5_nomal) }
                isHeading2Temp = !isHeading2Temp
            }
        // Same apply-or-clear cycle as heading 1, sending 3 or 0 according to isHeading3Temp.
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading3)
            .setOnClickListener {
                isHeading1 = false
                isHeading1Temp = false
                isHeading2 = false
                isHeading2Temp = false
                isHeading4 = false
                isHeading4Temp = false
                isHeading5 = false
                isHeading5Temp = false
                findViewById<RichEditor2>(R.id.editor_editor).setHeading(if (isHeading3Temp) 0 else 3)
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading3)
                    .run { setImageResource(if (!isHeading3Temp) R.drawable.ic_typeface_style_heading3_press else R.drawable.ic_typeface_style_heading3_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading1)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading1_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading2)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading2_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading4)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading4_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading5)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading5_nomal) }
                isHeading3Temp = !isHeading3Temp
            }
        // Same apply-or-clear cycle as heading 1, sending 4 or 0 according to isHeading4Temp.
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading4)
            .setOnClickListener {
                isHeading1 = false
                isHeading1Temp = false
                isHeading2 = false
                isHeading2Temp = false
                isHeading3 = false
                isHeading3Temp = false
                isHeading5 = false
                isHeading5Temp = false
                findViewById<RichEditor2>(R.id.editor_editor).setHeading(if (isHeading4Temp) 0 else 4)
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading4)
                    .run { setImageResource(if (!isHeading4Temp) R.drawable.ic_typeface_style_heading4_press else R.drawable.ic_typeface_style_heading4_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading1)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading1_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading2)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading2_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading3)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading3_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading5)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading5_nomal) }
                isHeading4Temp = !isHeading4Temp
            }
        // Same apply-or-clear cycle as heading 1, sending 5 or 0 according to isHeading5Temp. As
        // in every heading handler, the flip at the end comes after the editor call.
        findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading5)
            .setOnClickListener {
                isHeading1 = false
                isHeading1Temp = false
                isHeading2 = false
                isHeading2Temp = false
                isHeading3 = false
                isHeading3Temp = false
                isHeading4 = false
                isHeading4Temp = false
                findViewById<RichEditor2>(R.id.editor_editor).setHeading(if (isHeading5Temp) 0 else 5)
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading5)
                    .run { setImageResource(if (!isHeading5Temp) R.drawable.ic_typeface_style_heading5_press else R.drawable.ic_typeface_style_heading5_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading1)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading1_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading2)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading2_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading3)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading3_nomal) }
                findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_heading4)
                    .run { setImageResource(R.drawable.ic_typeface_style_heading4_nomal) }
                isHeading5Temp = !isHeading5Temp
            }
    }


    /**
     * No observers are registered, so nothing from either view model updates this screen.
     */
    override fun createObserver() {

    }

    /**
     * The loading hooks required by the base class do nothing here, so no progress indicator is
     * shown or dismissed.
     */
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }
}
