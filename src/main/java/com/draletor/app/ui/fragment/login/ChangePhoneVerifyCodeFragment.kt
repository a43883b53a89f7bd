/*
 * Lets the user confirm a new phone number by entering the SMS code sent to it, and binds that
 * number to the account. initView reads the number from the "phone_num" argument, shows it masked,
 * starts a resend countdown and submits the code once the code input reports it is complete.
 * Resending goes through a picture captcha: getCaptcha requests an image, its observer opens or
 * refreshes CaptchaPop, and the popup's send button calls sendSms with the stored key and the
 * typed text. The observers in createObserver update the cached user and leave the screen on a
 * successful bind, and close the popup once the SMS is sent.
 */
package com.draletor.app.ui.fragment.login

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.hideSoftKeyboard
import com.draletor.app.app.ext.toast
import com.draletor.app.app.popup.CaptchaPop
import com.draletor.app.databinding.FragmentVerifyCodeBinding
import com.draletor.app.ui.weight.passwrod.PassWordLayout
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.app.viewmodel.state.LoginRegisterViewModel
import com.draletor.mvvm.ext.parseState
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 更换手机号验证码
 */
class ChangePhoneVerifyCodeFragment : BaseFragment<LoginRegisterViewModel, FragmentVerifyCodeBinding>() {

    /**
     * Request model whose LiveData results for the bind, captcha and SMS calls are handled in
     * createObserver.
     */
    private val requestLoginRegisterViewModel by viewModels<RequestLoginRegisterViewModel>()
    override fun layoutId(): Int = R.layout.fragment_verify_code
    /**
     * Null whenever no popup is live; showCaptchaPopup creates it, and the cancel button or a
     * successful SMS send clears it.
     */
    var captchaPopup: CaptchaPop? = null//验证码
    var phone: String? = ""
    /**
     * Captcha key from the latest getCaptcha response; sendSms passes it with the typed text, so a
     * captcha must have loaded before an SMS can be requested.
     */
    var key: String = ""
    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(requestLoginRegisterViewModel)
        mDatabind.viewmodel = mViewModel
        if (arguments != null) {
            phone = arguments?.getString("phone_num")
            // The masked number is shown after a fixed +86 prefix.
            requireView().findViewById<TextView>(R.id.tv_phone_tips).text = "短信验证码已发送至 +86" + phone?.let { hidePhone(it) }
        }
        // Both the entered code and the argument number must be non-null before bindPhone is
        // called.
        requireView().findViewById<PassWordLayout>(R.id.oa_pwl_deal_new).setPwdChangeListener(object :PassWordLayout.pwdChangeListener{
            override fun onFinished(pwd: String?) {
                if (arguments?.getString("phone_num")!=null && pwd!=null){
                    requestLoginRegisterViewModel.bindPhone(arguments?.getString("phone_num")!!, pwd!!)
                }
            }

            override fun onChange(pwd: String) {
            }

            override fun onNull() {
            }
        })
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
          nav().navigateUp()
        }
        // Runs in the view's lifecycle scope, so the countdown stops if the view is destroyed; the
        // button stays disabled while the text counts 59 down to 0, one step per second, about 60
        // seconds in all.
        viewLifecycleOwner.lifecycleScope.launch {
            requireView().findViewById<TextView>(R.id.tv_send_code).isEnabled = false
            for (item in 59 downTo 0) {
                requireView().findViewById<TextView>(R.id.tv_send_code).text = getString(R.string.str_send_sms,item)
                delay(1000)
            }
            requireView().findViewById<TextView>(R.id.tv_send_code).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_send_code).text = "重新发送"
        }
        // Resending starts by fetching a captcha, not by sending the SMS directly.
        requireView().findViewById<TextView>(R.id.tv_send_code).setOnClickListener {
            getCaptcha()
        }

    }

    override fun createObserver() {
        // On success the cached user's mobile is replaced with the new number, republished through
        // appViewModel and signalled through changephoneEvent before leaving the screen; on
        // failure only the server message is shown.
        requestLoginRegisterViewModel.bindPhoneData.observe(this, Observer {
            it?.let {
                if (it.success) {
                    toast("绑定成功")
                    var hashMap = CacheUtil.getUser()!!
                    hashMap.mobile = phone!!
                    CacheUtil.setUser(hashMap)
                    appViewModel.userInfo.value=hashMap
                    eventViewModel?.changephoneEvent?.value = true
                    nav().navigateUp()
                }else{
                    toast(it.msg)
                }
            }
        })
        requestLoginRegisterViewModel.getSmsCode.observe(viewLifecycleOwner) { resultState ->
            parseState(resultState, {
                toast("发送成功")
                // The popup is closed only after the SMS request succeeds; on failure it stays
                // open for another attempt.
                if (captchaPopup != null){
                    captchaPopup?.dismiss()
                    captchaPopup = null
                }
            }, {
                toast(it.errorMsg)
            })
        }
        requestLoginRegisterViewModel.getCaptcha.observe(viewLifecycleOwner) { resultState ->
            parseState(resultState, {
                // If a popup already exists, as after a refresh, only its image is replaced;
                // otherwise a new popup is built and shown.
                key = it.key
                if (captchaPopup != null){
                    captchaPopup!!.setYzmUI(it.data)
                }else{
                    showCaptchaPopup(it.data)
                }
            }, {
                toast(it.errorMsg)
            })
        }
    }

    /**
     * Replaces the characters at indices 3 to 6 with '*' when the number is longer than six
     * characters, e.g. 13812345678 becomes 138****5678; shorter or empty input is returned
     * unchanged.
     */
    fun hidePhone(pNumber: String): String {
        var hidePhone = pNumber
        if (!TextUtils.isEmpty(pNumber) && pNumber.length > 6) {
            val s = StringBuilder()
            var index = 0
            for (b in pNumber) {
                if (index >= 3 && index <= 6) {
                    s.append('*')
                } else {
                    s.append(b)
                }
                index++
            }
            hidePhone = s.toString()
        }
        return hidePhone
    }
    fun getCaptcha(){
        if (phone!!.isEmpty()) {
            toast("手机号为空")
            return
        }
        requestLoginRegisterViewModel.getCaptcha()
    }
    /**
     * The number and the typed captcha must both be non-empty; each check shows its own message
     * and returns without making a request.
     */
    fun sendSms(vertifyCode:String){
        if (phone!!.isEmpty()) {
            toast("请输入手机号")
            return
        }
        if (vertifyCode.isEmpty()) {
            toast("请输入图形验证码")
            return
        }
        requestLoginRegisterViewModel.sendSms(phone!!,key,vertifyCode)
    }
    /**
     * The popup object is built only when none exists; later calls reuse it.
     */
    fun showCaptchaPopup(imageData: String) {
        if (captchaPopup == null) {
            captchaPopup = CaptchaPop(requireContext()!!, object : CaptchaPop.OnClickBottomBtnListener {
                override fun onClickBottomBtn(type: Int, vertifyCode: String) {
                    when (type) {
                        0 -> {//取消
                            captchaPopup!!.dismiss()
                            captchaPopup = null
                        }
                        1 -> {//发送验证码
                            hideSoftKeyboard(requireActivity())
                            sendSms(vertifyCode)
                        }
                        // The new image comes back through the getCaptcha observer, which calls
                        // setYzmUI on this same popup.
                        2 -> {//刷新验证码
                            requestLoginRegisterViewModel.getCaptcha()
                        }
                    }
                }
            }, imageData)
            XPopup.Builder(context).dismissOnTouchOutside(false).dismissOnBackPressed(false).isDestroyOnDismiss(true)
                    .asCustom(captchaPopup as BasePopupView)
        }
        // Because the popup is built with isDestroyOnDismiss(true), a dismissed popup is attached
        // to a fresh XPopup builder before show is called again.
        if (captchaPopup!!.isDismiss) {
            XPopup.Builder(context).dismissOnTouchOutside(false).dismissOnBackPressed(false).isDestroyOnDismiss(true)
                    .asCustom(captchaPopup as BasePopupView)
            captchaPopup!!.show()
        }
    }
}
