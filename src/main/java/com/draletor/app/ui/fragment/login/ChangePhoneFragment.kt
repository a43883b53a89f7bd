/*
 * Runs a change-phone screen: the user enters a number and taps the send button, the fragment
 * requests an image captcha and shows it in a popup, and it then sends an SMS code request with
 * the captcha key and the typed answer. Results come back through two LiveData observers on the
 * request view model. A captcha result stores the key and then opens or refreshes the popup. An
 * SMS result closes the popup and navigates to the verification-code screen, passing the number as
 * "phone_num". The captchaPopup field is shared by these paths, and back presses, the toolbar icon
 * and a global change-phone event all navigate up.
 */
package com.draletor.app.ui.fragment.login

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.hideSoftKeyboard
import com.draletor.app.app.ext.toast
import com.draletor.app.app.popup.CaptchaPop
import com.draletor.app.databinding.FragmentInputPhoneBinding
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.app.viewmodel.state.LoginRegisterViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.parseState

class ChangePhoneFragment : BaseFragment<LoginRegisterViewModel, FragmentInputPhoneBinding>() {
    private val requestLoginRegisterViewModel: RequestLoginRegisterViewModel by viewModels()
    /**
     * Null until the first captcha arrives, and set back to null when the popup is closed or the
     * SMS request succeeds, so the next captcha builds a new popup.
     */
    var captchaPopup: CaptchaPop? = null


    var phone: String? = ""

    /**
     * Holds the key from the latest captcha response, which sendSms pairs with the typed answer.
     */
    var key = ""

    /**
     * Only starts the request; the image is handled by the getCaptcha observer in createObserver.
     */
    fun getCaptcha() {

        if (requireView().findViewById<EditText>(R.id.et_phone).text.isEmpty()) {
            "请输入手机号".toast()
        } else {
            requestLoginRegisterViewModel.getCaptcha()
        }

    }



    /**
     * Checks the phone field first and then the captcha answer, showing a toast only for the first
     * one that is missing.
     */
    fun sendSms(vertifyCode: String) {

        if (requireView().findViewById<EditText>(R.id.et_phone).text.isEmpty()) {
            "请输入手机号".toast()
        } else if (vertifyCode.isEmpty()) {

            "请输入图形验证码".toast()
        } else {
            requestLoginRegisterViewModel.sendSms(requireView().findViewById<EditText>(R.id.et_phone).text.toString(), key, vertifyCode)
        }
    }

    /**
     * 显示图像验证码弹窗
     */
    fun showCaptchaPopup(imageData:String) {
        // The listener's type codes work as follows: 0 closes and forgets the popup, 1 hides the
        // keyboard and submits the answer, and 2 asks for a new image.
        if (captchaPopup == null) {
            captchaPopup = CaptchaPop(requireContext(), object : CaptchaPop.OnClickBottomBtnListener {
                override fun onClickBottomBtn(type: Int, vertifyCode: String) {
                    when (type) {
                        0 -> {
                            //关闭
                            captchaPopup!!.dismiss()
                            captchaPopup = null
                        }
                        1 -> {
                            hideSoftKeyboard(requireActivity())
                            sendSms(vertifyCode)


                        }
                        2 -> {
                            //刷新验证码
                            requestLoginRegisterViewModel.getCaptcha()
                        }


                    }
                }
            },imageData)
            // This call only attaches the popup to XPopup; it is shown by the isDismiss branch
            // below.
            XPopup.Builder(context).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                    .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                    .asCustom(captchaPopup)
        }
        // Shows the popup only when it is not already on screen, reapplying the same XPopup
        // options first.
        if (captchaPopup!!.isDismiss) {
            XPopup.Builder(context).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                    .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                    .asCustom(captchaPopup)
            captchaPopup!!.show()
        }
    }

    override fun createObserver() {

        // Both outcomes navigate to the same destination, but error code 10007 uses navigateAction
        // instead of navigate after the error toast.
        requestLoginRegisterViewModel.getSmsCode.observe(viewLifecycleOwner, Observer { resultState ->
            parseState(resultState, {

                "发送成功".toast()
                if (captchaPopup != null){
                    captchaPopup!!.dismiss()
                    captchaPopup =null

                }
                nav().navigate(R.id.action_changePhoneFragment_to_changePhoneVerifyCodeFragment, Bundle().apply { putString("phone_num", requireView().findViewById<EditText>(R.id.et_phone).text.toString()) })
            }, {
                it.errorMsg.toast()

                //错误码10007时仍进入验证码页面
                if (it.errCode == 10007){
                    nav().navigateAction(R.id.action_changePhoneFragment_to_changePhoneVerifyCodeFragment, Bundle().apply { putString("phone_num", requireView().findViewById<EditText>(R.id.et_phone).text.toString()) })
                }

            })
        })
        requestLoginRegisterViewModel.getCaptcha.observe(viewLifecycleOwner, Observer { resultState ->
            parseState(resultState, {
                // The key is stored before the image is updated, so a later submit sends the key
                // for the image on screen.
                key =it.key
                // A refresh from an open popup only swaps the image through setYzmUI and does not
                // build a second popup.
                if (captchaPopup != null) {
                    captchaPopup!!.setYzmUI(it.data)
                } else {
                    showCaptchaPopup(it.data)
                }

            }, {
                it.errorMsg.toast()
            })
        })


        /**
         * 收到全局的修改手机号事件后返回上一页
         */
        eventViewModel.changephoneEvent.observeInFragment(this) {
            nav().navigateUp()
        }
    }

    /**
     * 返回上一页
     */
    fun onBack(index: Int) {

        // The index argument is not used, so the hardware back button and the toolbar icon behave
        // the same.
        nav().navigateUp()

    }

    override fun layoutId(): Int = R.layout.fragment_changephone

    override fun initView(savedInstanceState: Bundle?) {

        arguments?.let {

            phone = it.getString("phone")
        }
        requireView().findViewById<TextView>(R.id.tv_phone).setText("修改手机号")

        //点击物理返回键
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            // The callback is registered with viewLifecycleOwner, so it is removed together with
            // this view.
            override fun handleOnBackPressed() {
                onBack(0)
            }
        })
        //导航栏左侧返回键
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            onBack(1)
        }
        requireView().findViewById<TextView>(R.id.tv_phone_login).setOnClickListener {
            // Repeats the empty-number check from getCaptcha, so the toast appears without calling
            // the view model.
            if (requireView().findViewById<EditText>(R.id.et_phone).text.isEmpty()){
                "请输入手机号".toast()
            }else{
                getCaptcha()
            }
        }

    }
}
