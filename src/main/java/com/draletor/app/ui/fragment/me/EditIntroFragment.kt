/*
 * Lets the user edit a profile introduction on a screen that reuses the nickname layout, with
 * input capped at 25 characters and a live counter. lazyLoadData publishes the cached user to
 * appViewModel.userInfo, and the observer copies its introduce into the field. The right bar
 * button sends the trimmed text through requestMeViewModel.changeUserInfo. The result observer
 * closes the loading dialog, then either saves the returned introduce and navigates back, or
 * toasts the server message.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.toast
import com.draletor.app.viewmodel.request.RequestMeViewModel
import com.draletor.app.viewmodel.state.MeViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil

class EditIntroFragment : BaseVmFragment<MeViewModel>() {
    private val requestMeViewModel: RequestMeViewModel by viewModels()

    /**
     * Limit shown in the counter and checked by the watcher; the LengthFilter below uses the
     * literal 25, so both must change together.
     */
    private val num: Int = 25

    override fun showLoading(message: String) {
        showLoadingExt()
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    override fun layoutId(): Int = R.layout.fragment_editnickname

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.tv_bar_title).text = "修改简介"
        view!!.findViewById<EditText>(R.id.et_nickname).hint =
            "请输入个人擅长、个人作品、从业经验、获奖情况"
        // The filter truncates typed or pasted input at 25 characters, so the length check in
        // afterTextChanged is a second guard.
        view!!.findViewById<EditText>(R.id.et_nickname).filters = arrayOf(object : InputFilter.LengthFilter(25) {})
        view!!.findViewById<TextView>(R.id.nickname_number).text = "0/$num"
        view!!.findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
        }
        view!!.findViewById<TextView>(R.id.tv_bar_right).setOnClickListener {
            // Only an empty field is rejected; trimming happens after this check.
            if (view!!.findViewById<EditText>(R.id.et_nickname)
                    .text.toString() == null || view!!.findViewById<EditText>(R.id.et_nickname).text.toString().length <= 0
            ) {
                toast("请输入简介")
            } else {
                showLoading("提交中")
                var inputString = view!!.findViewById<EditText>(R.id.et_nickname).getText().toString()
                // 4 is the field code this screen sends; the nickname screen sends 2 through the
                // same call.
                requestMeViewModel.changeUserInfo(4, inputString.trim().toString())
            }
        }
        view!!.findViewById<EditText>(R.id.et_nickname).addTextChangedListener(object : TextWatcher {
            // Filled by onTextChanged with the whole current text and read in afterTextChanged for
            // the length check.
            private var wordNum: CharSequence? = null//记录输入的内容
            private var selectionStart = 0
            private var selectionEnd = 0

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                wordNum = charSequence
            }

            override fun afterTextChanged(editable: Editable) {

                // The counter is rewritten on every change, including text set by the observer,
                // for example "12/25".
                view!!.findViewById<TextView>(R.id.nickname_number).text = "${editable.length}/$num"
                selectionStart = view!!.findViewById<EditText>(R.id.et_nickname)?.getSelectionStart()!!
                selectionEnd = view!!.findViewById<EditText>(R.id.et_nickname)?.getSelectionEnd()!!
                // Over the limit, the character before the cursor is dropped. For example, 26
                // characters with the cursor at 26 gives delete(25, 26), leaving 25. setText then
                // re-enters this watcher, which skips this branch.
                if (wordNum!!.length > num) {
                    //删除多余输入的字（不会显示出来）
                    editable?.delete(selectionStart - 1, selectionEnd)
                    var tempSelection = selectionEnd
                    view!!.findViewById<EditText>(R.id.et_nickname)?.setText(editable)
                    view!!.findViewById<EditText>(R.id.et_nickname)?.setSelection(tempSelection)//恢复光标位置
                }
            }
        })
    }

    override fun lazyLoadData() {
        // Publishing here triggers the userInfo observer, which fills the field.
        var user = CacheUtil.getUser()
        appViewModel.userInfo.value = user
    }

    override fun createObserver() {
        appViewModel.userInfo.observeInFragment(this, Observer {
            it?.let {
                // Setting the text runs the watcher, so the counter shows the saved introduction's
                // length.
                view!!.findViewById<EditText>(R.id.et_nickname).setText(it.introduce)
            }
        })
        // Every result first closes the dialog opened by the submit click; a null result does
        // nothing more.
        requestMeViewModel.changeuserinfoViewModel.observe(this) { result ->
            // 请求完成，关闭弹窗
            dismissLoading()
            //请求成功，保存用户信息
            if (result != null) {
                if (result.success) {
                    // Only introduce is copied onto the cached user, which is republished for
                    // observers and written back to the cache before leaving.
                    var user = CacheUtil.getUser()
                    user!!.introduce = result.info.introduce
                    appViewModel.userInfo.value = user
                    CacheUtil.setUser(user)
                    toast("提交成功")
                    nav().navigateUp()
                } else {
                    //请求失败，弹窗失败原因
                    toast(result.msg)
                }

            }

        }
    }


}
