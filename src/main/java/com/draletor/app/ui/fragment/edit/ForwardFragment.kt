/*
 * A screen for forwarding a post. initView reads the original post's picture, author, abstract, id
 * and type from the arguments, shows a styled preview and caps the comment at num characters.
 * Publishing calls RequestTrendsViewModel.submitTrends with the origin id and type. When
 * submitCreativeTrendsViewModel emits a non-null value, createObserver closes the loading dialog,
 * navigates up and raises two refresh events. initView must run before submitTrends and the back
 * button, because it fills the fields and the softInputManager they use.
 */
package com.draletor.app.ui.fragment.edit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.loadFillet
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.toast
import com.draletor.app.utils.MySpannableString
import com.draletor.app.utils.SoftInputManager
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.request.RequestTrendsViewModel
import com.draletor.app.viewmodel.state.MeViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil

class ForwardFragment : BaseVmFragment<MeViewModel>() {
    /**
     * The maximum comment length, used both in the counter label and in the trimming done in
     * afterTextChanged.
     */
    private val num: Int = 140
    private val requestTrendsViewModel by viewModels<RequestTrendsViewModel>()

    /// 图片路径
    private var bigPic: String = ""
    /// 昵称
    private var author: String = ""
    /// 摘要
    private var abstractText: String = ""
    /// 原创（转发的原帖） ID
    private var originID: String = ""
    /// 原创（转发的原帖） 类型
    private var originType: String = ""
    /// 新操作的类型
    private var type: String = ""
    /**
     * This is null until initView assigns it, and the back button reads it with !!.
     */
    protected var softInputManager: SoftInputManager? = null

    override fun layoutId(): Int = R.layout.fragment_forward

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            // A missing key or null value gives an empty string.
            bigPic = it.getString("bigPic", "")
            author = it.getString("nickname", "")
            abstractText = it.getString("abstract", "")
            originID = it.getString("originID", "")
            originType = it.getString("originType", "")
            type = it.getString("type", "")
        }
        //键盘管理器
        softInputManager = SoftInputManager.from(requireView().findViewById(R.id.et_content))

        // An empty picture path hides the image view. The loadFillet call below runs in either
        // case.
        if (StringUtils.isEmpty(bigPic)) {
            requireView().findViewById<ImageView>(R.id.iv_pic).visibility = View.GONE

        } else {

            requireView().findViewById<ImageView>(R.id.iv_pic).visibility = View.VISIBLE
        }

        requireView().findViewById<ImageView>(R.id.iv_pic)
            .loadFillet(requireContext(), "$bigPic?x-image-process=style/md")


        requireView().findViewById<TextView>(R.id.tv_title).let {
            // For example, author "Ann" and abstract "hi" give "Ann：hi", and only the first "Ann"
            // is coloured and made bold.
            it.text = "$author："+abstractText
            val text = it.text.toString()
            val spannableString = MySpannableString(requireContext(), text)
                .first(author)// 同样内容只操作第一次出现的内容
                .textColor(R.color.color_333)
                .bold()
            it.text = spannableString
        }

        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            // The keyboard is hidden before leaving so it does not stay open over the previous
            // screen.
            softInputManager!!.hide()
            nav().navigateUp()

        }
        requireView().findViewById<TextView>(R.id.tv_bar_title).text = "转发"
        requireView().findViewById<TextView>(R.id.tv_bar_right).text = "发布"

        requireView().findViewById<TextView>(R.id.tv_bar_right).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.et_content).text.toString() != null) {
                // Only non-empty text is submitted. Text made of spaces only still counts as
                // non-empty.
                if (requireView().findViewById<EditText>(R.id.et_content).text.toString().isNotEmpty()) {
                    submitTrends()
                } else {
                    toast("请填写内容")
                }

            } else {
                toast("请填写内容")
            }
        }
        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object :
            TextWatcher {
            // Holds the full current text from onTextChanged, which afterTextChanged reads to test
            // the length.
            private var wordNum: CharSequence? = null//用来临时存放字符
            private var selectionStart = 0
            private var selectionEnd = 0
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                wordNum = p0;
            }

            override fun afterTextChanged(s: Editable) {
                // The counter shows the current length against the limit, e.g. "12/140".
                requireView().findViewById<TextView>(R.id.tv_number).text = "${s.length}/$num"
                /** 得到光标开始和结束位置 ,超过最大数后记录刚开始输入的位置 */
                selectionStart = requireView().findViewById<EditText>(R.id.et_content).selectionStart

                selectionEnd = requireView().findViewById<EditText>(R.id.et_content).selectionEnd
                // For example, typing a 141st character with the cursor at 141 gives delete(140,
                // 141), which removes the character just before the cursor.
                if (wordNum!!.length > num) {
                    s.delete(selectionStart - 1, selectionEnd)
                    val tempSelection = selectionEnd
                    // setText runs this watcher again on the shortened text, so the length check
                    // repeats.
                    requireView().findViewById<EditText>(R.id.et_content).setText(s)
                    requireView().findViewById<EditText>(R.id.et_content).setSelection(tempSelection)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

    }

    override fun lazyLoadData() {

    }

    override fun createObserver() {

        // The observer is tied to this fragment's lifecycle, and a null value does nothing.
        requestTrendsViewModel.submitCreativeTrendsViewModel.observe(this, Observer { ApiResponse ->
            ApiResponse?.let {

                dismissLoading()
                toast("转发成功")
                nav().navigateUp()
                // The refresh events are set after navigating up so other screens reload their
                // user and creation data.
                eventViewModel.userRefreshEvent.value = true
                eventViewModel.createRefreshEvent.value = true

            }
        })
    }

    /**
     * 关闭加载弹窗
     */
    override fun dismissLoading() {
        dismissLoadingExt()
    }

    /**
     * 弹出加载弹窗
     */
    override fun showLoading(message: String) {
        showLoadingExt()
    }

    /**
     * 提交
     */
    fun submitTrends() {
        // Loading is shown before the user check. With no cached user it is dismissed at once and
        // nothing is sent.
        showLoading("正在提交")
        if (CacheUtil.getUser() != null) {
            try {
                // Only the entered text, the fixed "1" and the origin id and type carry values.
                // Any exception thrown while starting the request is caught and ignored.
                requestTrendsViewModel.submitTrends(
                    null,
                    requireView().findViewById<EditText>(R.id.et_content).text.toString(),
                    "",
                    "1",
                    originID,
                    originType,
                    ""
                )
            } catch (e: Exception) {
            }

        } else {
            dismissLoading()
        }
    }


}
