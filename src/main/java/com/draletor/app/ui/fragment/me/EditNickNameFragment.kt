/*
 * Lets the user edit the profile nickname, capped at 15 characters by a text watcher alone, with a
 * live counter. lazyLoadData publishes the cached user to appViewModel.userInfo, and the observer
 * writes its nickName into the field. The right bar button sends the trimmed text through
 * requestMeViewModel.changeUserInfo. The result observer closes the loading dialog, then either
 * stores the returned nickName and navigates back, or toasts the server message.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import android.text.Editable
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

class EditNickNameFragment : BaseVmFragment<MeViewModel>() {
    private val requestMeViewModel: RequestMeViewModel by viewModels()

    /**
     * Limit used by the counter label and the watcher; no InputFilter is installed, so the watcher
     * alone enforces it.
     */
    private val num: Int = 15

    override fun showLoading(message: String) {
        showLoadingExt()
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    override fun layoutId(): Int = R.layout.fragment_editnickname

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.tv_bar_title).text = "修改昵称"

        view!!.findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
        }
        view!!.findViewById<TextView>(R.id.tv_bar_right).setOnClickListener {
            // Only an empty field is rejected; trimming happens after this check.
            if (view!!.findViewById<EditText>(R.id.et_nickname)
                    .text.toString() == null || view!!.findViewById<EditText>(R.id.et_nickname).text.toString().length <= 0
            ) {
                toast("请输入昵称")
            } else {
                showLoading("提交中")
                var inputString = view!!.findViewById<EditText>(R.id.et_nickname).getText().toString()
                // 2 is the field code this screen sends; the introduction screen sends 4 through
                // the same call.
                requestMeViewModel.changeUserInfo(2, inputString.trim().toString())
            }
        }
        view!!.findViewById<EditText>(R.id.et_nickname).addTextChangedListener(object : TextWatcher {
            // Holds the full current text from onTextChanged, compared against num in
            // afterTextChanged.
            private var wordNum: CharSequence? = null//记录输入的内容
            private var selectionStart = 0
            private var selectionEnd = 0

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                wordNum = charSequence
            }

            override fun afterTextChanged(editable: Editable) {

                // Updated on every change, including the observer's setText, for example "9/15".
                view!!.findViewById<TextView>(R.id.nickname_number).text = "${editable.length}/$num"
                selectionStart = view!!.findViewById<EditText>(R.id.et_nickname)?.getSelectionStart()!!
                selectionEnd = view!!.findViewById<EditText>(R.id.et_nickname)?.getSelectionEnd()!!
                // Over the limit, the character before the cursor is dropped. For example, 16
                // characters with the cursor at 16 gives delete(15, 16), leaving 15. A longer saved
                // nickname set by the observer has the cursor at 0: it is cut to 15. setText
                // re-enters this watcher, which then skips this branch.
                if (wordNum!!.length > num) {
                    //删除多余输入的字（不会显示出来）
                    if (selectionStart == 0) editable.delete(num, editable.length) else editable?.delete(selectionStart - 1, selectionEnd)
                    var tempSelection = selectionEnd
                    view!!.findViewById<EditText>(R.id.et_nickname)?.setText(editable)
                    view!!.findViewById<EditText>(R.id.et_nickname)?.setSelection(tempSelection)//恢复光标位置
                }
            }
        })
    }

    override fun lazyLoadData() {
        // Publishing the cached user triggers the observer registered in createObserver.
        var user = CacheUtil.getUser()
        appViewModel.userInfo.value = user
    }

    override fun createObserver() {
        appViewModel.userInfo.observeInFragment(this, Observer {
            it?.let {
                // Setting the saved nickname runs the watcher, which updates the counter and trims
                // it if it is over 15.
                view!!.findViewById<EditText>(R.id.et_nickname).setText(it.nickName)
            }
        })
        // Each result closes the loading dialog first, so success and failure both dismiss it; a
        // null result does nothing further.
        requestMeViewModel.changeuserinfoViewModel.observe(this) { result ->
            // 请求完成，关闭弹窗
            dismissLoading()
            //请求成功，保存用户信息
            if (result != null) {
                if (result.success) {
                    // Only nickName is copied onto a freshly read cached user, which is
                    // republished to appViewModel and saved back before navigating up.
                    var user = CacheUtil.getUser()
                    user!!.nickName = result.info.nickName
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
