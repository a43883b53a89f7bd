/*
 * Presents a report form: it reads the reported item's type and id from the fragment arguments,
 * lets the user pick one of six causes, and submits them through CreateViewModel.report. The
 * chosen cause is kept in causeType, which the six row click handlers set while repainting the
 * rows; only cause 6 reveals the free-text box. A TextWatcher on that box keeps an "n/200" counter
 * and trims input past the limit. The submit button checks the cause and, for cause 6, the text
 * before calling report. The outcome comes back through reportViewModel, which createObserver
 * watches to toast and, on success, navigate up.
 */
package com.draletor.app.ui.fragment.share

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.draletor.app.R
import com.draletor.app.app.ext.hideSoftKeyboard
import com.draletor.app.app.ext.toast
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav

/**
 * Holds the form state in plain fields that live as long as the fragment, so initView must run
 * before any click or submit can read them.
 */
class ReportFragment : BaseVmFragment<CreateViewModel>() {

    /**
     * Parsed from the "fileid" argument in initView; it stays 0 when the argument is missing or
     * not a number.
     */
    var originID = 0L
    /**
     * Parsed from the "mType" argument the same way, with 0 as the fallback.
     */
    var contentType = 0
    /**
     * Stays 0 until one of the six option rows is tapped, and the submit handler refuses to send
     * while it is 0.
     */
    var causeType = 0 //6为其他，需要填写举报理由
    /**
     * Filled from et_submit only at submit time; for causes 1 to 5 the box was cleared on
     * selection, so it is normally "" then.
     */
    var content = ""   //如果是其他，需要补充的原因

    /**
     * The single limit used both by the counter text and by the trimming in afterTextChanged.
     */
    private val num = 200

    override fun layoutId(): Int = R.layout.fragment_report

    override fun initView(savedInstanceState: Bundle?) {
        val bundle = arguments
        if (bundle != null) {
            // Both values arrive as strings and are parsed here; the common web page's share popup
            // passes "" for both, which gives 0.
            contentType =  bundle.getString("mType")?.toIntOrNull() ?: 0
            originID =  bundle.getString("fileid")?.toLongOrNull() ?: 0
        }

        // The shared title bar is reused: its right-hand text becomes the submit button, made
        // visible and tinted with the same colour that marks a selected option.
        view!!.findViewById<TextView>(R.id.tv_bar_title).text = "举报"
        view!!.findViewById<TextView>(R.id.tv_bar_right).text = "提交"
        view!!.findViewById<TextView>(R.id.tv_bar_right).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_bar_right).setTextColor(resources.getColor(R.color.color_fbb554))

        // Leaves the screen without sending anything.
        view!!.findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
        }
        // Checks run in order: first that a cause is chosen, then, only for cause 6, that a reason
        // was typed. For example, cause 6 with an empty box shows a toast and sends no request.
        view!!.findViewById<TextView>(R.id.tv_bar_right).setOnClickListener {
            if(causeType == 0){
                toast("请选择举报原因")
                return@setOnClickListener
            }
            if (causeType == 6){
                if(StringUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_submit).text.toString())){
                    toast("请输入您的举报理由")
                    return@setOnClickListener
                }
            }
            // Read for every cause, not just 6, so any text left in the box is sent along.
            content = view!!.findViewById<EditText>(R.id.et_submit).text.toString()
            report()
        }
        // Each of the six row handlers follows one pattern: it sets causeType to its own number,
        // gives its row the btn_follow background and color_fbb554 text, and resets the other five
        // rows to search_hot_bg and colorBlack333, so exactly one row looks selected.
        view!!.findViewById<LinearLayout>(R.id.layout_report1).setOnClickListener {
            causeType = 1
            // Causes 1 to 5 hide the reason box and empty it, which fires the TextWatcher and
            // resets the counter to "0/200".
            view!!.findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
            view!!.findViewById<EditText>(R.id.et_submit).setText("")
            view!!.findViewById<LinearLayout>(R.id.layout_report1).setBackgroundResource(R.drawable.btn_follow)
            view!!.findViewById<LinearLayout>(R.id.layout_report2).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report3).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report4).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report5).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report6).setBackgroundResource(R.drawable.search_hot_bg)

            view!!.findViewById<TextView>(R.id.tv_report1).setTextColor(resources.getColor(R.color.color_fbb554))
            view!!.findViewById<TextView>(R.id.tv_report2).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report3).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report4).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report5).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report6).setTextColor(resources.getColor(R.color.colorBlack333))
        }
        // Same pattern as option 1, selecting cause 2.
        view!!.findViewById<LinearLayout>(R.id.layout_report2).setOnClickListener {
            causeType = 2
            view!!.findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
            view!!.findViewById<EditText>(R.id.et_submit).setText("")
            view!!.findViewById<LinearLayout>(R.id.layout_report1).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report2).setBackgroundResource(R.drawable.btn_follow)
            view!!.findViewById<LinearLayout>(R.id.layout_report3).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report4).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report5).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report6).setBackgroundResource(R.drawable.search_hot_bg)

            view!!.findViewById<TextView>(R.id.tv_report1).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report2).setTextColor(resources.getColor(R.color.color_fbb554))
            view!!.findViewById<TextView>(R.id.tv_report3).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report4).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report5).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report6).setTextColor(resources.getColor(R.color.colorBlack333))
        }
        // Same pattern, selecting cause 3.
        view!!.findViewById<LinearLayout>(R.id.layout_report3).setOnClickListener {
            causeType = 3
            view!!.findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
            view!!.findViewById<EditText>(R.id.et_submit).setText("")
            view!!.findViewById<LinearLayout>(R.id.layout_report1).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report2).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report3).setBackgroundResource(R.drawable.btn_follow)
            view!!.findViewById<LinearLayout>(R.id.layout_report4).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report5).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report6).setBackgroundResource(R.drawable.search_hot_bg)

            view!!.findViewById<TextView>(R.id.tv_report1).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report2).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report3).setTextColor(resources.getColor(R.color.color_fbb554))
            view!!.findViewById<TextView>(R.id.tv_report4).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report5).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report6).setTextColor(resources.getColor(R.color.colorBlack333))
        }
        // Same pattern, selecting cause 4.
        view!!.findViewById<LinearLayout>(R.id.layout_report4).setOnClickListener {
            causeType = 4
            view!!.findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
            view!!.findViewById<EditText>(R.id.et_submit).setText("")
            view!!.findViewById<LinearLayout>(R.id.layout_report1).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report2).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report3).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report4).setBackgroundResource(R.drawable.btn_follow)
            view!!.findViewById<LinearLayout>(R.id.layout_report5).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report6).setBackgroundResource(R.drawable.search_hot_bg)

            view!!.findViewById<TextView>(R.id.tv_report1).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report2).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report3).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report4).setTextColor(resources.getColor(R.color.color_fbb554))
            view!!.findViewById<TextView>(R.id.tv_report5).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report6).setTextColor(resources.getColor(R.color.colorBlack333))
        }
        // Same pattern, selecting cause 5.
        view!!.findViewById<LinearLayout>(R.id.layout_report5).setOnClickListener {
            causeType = 5
            view!!.findViewById<RelativeLayout>(R.id.layout_input).visibility = View.GONE
            view!!.findViewById<EditText>(R.id.et_submit).setText("")
            view!!.findViewById<LinearLayout>(R.id.layout_report1).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report2).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report3).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report4).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report5).setBackgroundResource(R.drawable.btn_follow)
            view!!.findViewById<LinearLayout>(R.id.layout_report6).setBackgroundResource(R.drawable.search_hot_bg)

            view!!.findViewById<TextView>(R.id.tv_report1).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report2).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report3).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report4).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report5).setTextColor(resources.getColor(R.color.color_fbb554))
            view!!.findViewById<TextView>(R.id.tv_report6).setTextColor(resources.getColor(R.color.colorBlack333))
        }
        // Unlike the other five, this handler shows the reason box and leaves its text in place,
        // so tapping option 6 again keeps what was typed.
        view!!.findViewById<LinearLayout>(R.id.layout_report6).setOnClickListener {
            causeType = 6
            view!!.findViewById<RelativeLayout>(R.id.layout_input).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.layout_report1).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report2).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report3).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report4).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report5).setBackgroundResource(R.drawable.search_hot_bg)
            view!!.findViewById<LinearLayout>(R.id.layout_report6).setBackgroundResource(R.drawable.btn_follow)

            view!!.findViewById<TextView>(R.id.tv_report1).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report2).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report3).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report4).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report5).setTextColor(resources.getColor(R.color.colorBlack333))
            view!!.findViewById<TextView>(R.id.tv_report6).setTextColor(resources.getColor(R.color.color_fbb554))
        }

        // Keeps the counter current and holds the box to num characters.
        view!!.findViewById<EditText>(R.id.et_submit).addTextChangedListener(object : TextWatcher {
            // Set by onTextChanged, which runs before afterTextChanged, so by the time the length
            // check reads it, it holds the current text.
            private var wordNum: CharSequence? = null
            private var selectionStart = 0
            private var selectionEnd = 0
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                wordNum = s
            }

            override fun afterTextChanged(s: Editable) {
                // Written before any trimming, so typing a 201st character briefly shows "201/200"
                // until the re-entered call below shows "200/200".
                view!!.findViewById<TextView>(R.id.tv_number).text = s.length.toString() + "/" + num
                selectionStart = view!!.findViewById<EditText>(R.id.et_submit).selectionStart
                selectionEnd = view!!.findViewById<EditText>(R.id.et_submit).selectionEnd
                //超出字数限制时删除多余的输入
                if (wordNum!!.length > num) {
                    // Removes the character just before the cursor through the selection end. For
                    // example, with 200 characters and the cursor at the end, typing one more
                    // gives selectionStart = selectionEnd = 201, and delete(200, 201) leaves 200
                    // characters.
                    s.delete(selectionStart - 1, selectionEnd)
                    val tempSelection = selectionEnd
                    // setText notifies this same watcher again, so the counter and the length
                    // check run once more on the shortened text.
                    view!!.findViewById<EditText>(R.id.et_submit).setText(s)
                    // Moves the cursor back to where it was, because setText otherwise puts it at
                    // the start.
                    view!!.findViewById<EditText>(R.id.et_submit).setSelection(tempSelection)
                }
            }
        })

    }

    /**
     * Sends the current fields in the order the view model expects; the result is not returned
     * here but arrives later through reportViewModel.
     */
    fun report(){
        mViewModel.report(contentType,causeType,originID,"",content)
    }

    /**
     * A null value means the request produced no result, and a non-null one carries success and
     * msg. On success the form toasts, closes the keyboard that et_submit may have opened, and
     * returns to the previous screen; on failure it toasts the server's msg and stays, so the user
     * can submit again.
     */
    override fun createObserver() {
        //举报结果观察
        mViewModel.reportViewModel.observe(this,{ list ->
            if(list != null) {
                if(list.success) {
                    toast("提交成功")
                    hideSoftKeyboard(requireActivity())
                    nav().navigateUp()
                }else{
                    toast(list.msg)
                }
            }else{
                toast("举报失败，清稍后重试！")
            }
        })

    }

    /**
     * Nothing to load, because all input comes from the arguments read in initView.
     */
    override fun lazyLoadData() {
    }

    /**
     * Left empty, so no loading indicator appears while a report is in flight.
     */
    override fun showLoading(message: String) {
    }

    /**
     * Left empty, to match showLoading.
     */
    override fun dismissLoading() {
    }

}
