/*
 * Lets a user sign in by typing an SMS code sent to a phone number, which comes in through the
 * fragment arguments along with unionid, authType and an EventEntity. Once the PassWordLayout is
 * full, loginReq runs. A successful result caches the user and calls onBack, which navigates to
 * the main screen and posts the entity. A resend countdown gates tv_send_code. Resending first
 * fetches an image captcha into CaptchaPop, and that popup's submit calls sendSms with the captcha
 * key stored by the getCaptcha observer, so a captcha result must arrive before any SMS request.
 */
package com.draletor.app.ui.fragment.login

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.hideSoftKeyboard
import com.draletor.app.app.ext.toast
import com.draletor.app.app.popup.CaptchaPop
import com.draletor.app.databinding.FragmentVerifyCodeBinding
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.app.ui.weight.passwrod.PassWordLayout
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.app.viewmodel.state.LoginRegisterViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.parseState
import com.draletor.mvvm.util.CacheUtil
import kotlinx.android.synthetic.main.fragment_verify_code.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 * 验证码界面
 */
class VerifyCodeFragment : BaseFragment<LoginRegisterViewModel, FragmentVerifyCodeBinding>() {

    private val requestLoginRegisterViewModel: RequestLoginRegisterViewModel by viewModels()

    private var eventEntity = EventEntity()
    var unionid: String? = ""
    var authType: String? = ""
    var phone: String? = ""
    /**
     * Captcha key copied from each getCaptcha result and sent with sendSms; it stays empty until
     * the first captcha arrives.
     */
    var key = ""

    /**
     * Non-null while a captcha popup exists. It is cleared on cancel and on a successful SMS send,
     * so the next captcha builds a fresh popup.
     */
    var captchaPopup: CaptchaPop? = null

    override fun layoutId(): Int = R.layout.fragment_verify_code

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(requestLoginRegisterViewModel)
        mDatabind.viewmodel = mViewModel
        if (arguments != null) {
            // Replaces the default EventEntity with the caller's one, whose index is used after a
            // successful login.
            eventEntity = arguments?.getSerializable("event_entity") as EventEntity
            unionid = arguments?.getString("unionid")
            authType = arguments?.getString("authType")
            phone = arguments?.getString("phone_num")
            // The number shown is masked by hidePhone, for example 13812345678 appears as
            // 138****5678.
            tv_phone_tips.text = "短信验证码已发送至 +86${phone?.let { hidePhone(it) }}"
        }
        // System back calls onBack(2), which navigates to the main fragment and posts an event
        // rather than just popping. The callback is tied to the view lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBack(2)
                }
            })

        oa_pwl_deal_new.setPwdChangeListener(object : PassWordLayout.pwdChangeListener {
            override fun onChange(pwd: String?) {

            }

            override fun onNull() {

            }

            // Called when every code cell is filled. The phone is read again from the arguments,
            // and missing unionid or authType values are sent as empty strings.
            override fun onFinished(pwd: String?) {
                if (arguments?.getString("phone_num") != null && pwd != null) {
                    requestLoginRegisterViewModel.loginReq(
                        arguments?.getString("phone_num")!!,
                        pwd, unionid ?: "", authType ?: ""
                    )
                }
            }

        })

        // The toolbar back button only navigates up and posts no event, unlike the system back
        // handler above.
        img_bar_back.setOnClickListener {
            nav().navigateUp()
        }

        // Shows 59, then 58, down to 0, one per second, for 60 updates. After that the button is
        // re-enabled. The coroutine is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            tv_send_code.isEnabled = false
            var countdown = 59
            do {
                tv_send_code.text = getString(R.string.str_send_sms, countdown--)
                delay(1000)
            } while (countdown >= 0)
            tv_send_code.isEnabled = true
            tv_send_code.text = "重新发送"
        }

        tv_send_code.setOnClickListener {
            getCaptcha()
        }
    }

    override fun createObserver() {
        // On success the user, login flag and token are cached and the app-wide user is updated
        // before onBack, so onBack reads isLogin as true.
        requestLoginRegisterViewModel.loginResult.observe(viewLifecycleOwner) { resultState ->
            parseState(resultState, { userInfo ->

                CacheUtil.setUser(userInfo)
                CacheUtil.setIsLogin(true)
                CacheUtil.setToken(userInfo.sessionToken)
                appViewModel.userInfo.value = userInfo

                onBack(eventEntity.index)

            }, { error ->
                toast(error.errorMsg)
            })
        }

        // A successful send closes and drops the captcha popup. A failure only toasts, so the user
        // can retry in the same popup.
        requestLoginRegisterViewModel.getSmsCode.observe(viewLifecycleOwner) { resultState ->
            parseState(resultState, { _ ->
                toast("发送成功")
                captchaPopup?.let { popup ->
                    popup.dismiss()
                    captchaPopup = null
                }
            }, { error ->
                toast(error.errorMsg)
            })
        }

        // A popup that already exists gets only its image refreshed, for example after a refresh
        // tap. Otherwise a new popup is built and shown.
        requestLoginRegisterViewModel.getCaptcha.observe(viewLifecycleOwner) { resultState ->
            parseState(resultState, { info ->
                key = info.key
                captchaPopup?.let { popup ->
                    popup.setYzmUI(info.data)
                } ?: run {
                    showCaptchaPopup(info.data)
                }
            }, { error ->
                toast(error.errorMsg)
            })
        }
    }

    /**
     * Expects phone to be non-null, as initView sets it from the arguments.
     */
    fun getCaptcha() {
        if (phone!!.isEmpty()) {
            toast("手机号为空")
        } else {
            requestLoginRegisterViewModel.getCaptcha()
        }
    }

    /**
     * Validates the phone and the typed captcha, then pairs the captcha with the key from the
     * latest getCaptcha result.
     */
    fun sendSms(vertifyCode: String) {
        if (phone!!.isEmpty()) {
            toast("请输入手机号")
        } else if (vertifyCode.isEmpty()) {
            toast("请输入图形验证码")
        } else {
            requestLoginRegisterViewModel.sendSms(phone!!, key, vertifyCode)
        }
    }

    @Throws(SVGParseException::class)
    fun imageFromString(imageData: String): Bitmap {
        // Everything up to and including the first comma is dropped, as in a data URI prefix. With
        // no comma, indexOf gives -1 and the whole string is decoded.
        val startIndex = imageData.indexOf(",")
        val base64Data = imageData.substring(startIndex + 1)
        val svgBytes: ByteArray = Base64.decode(base64Data.toByteArray(), Base64.DEFAULT)
        val svg = SVG.getFromString(String(svgBytes, Charsets.UTF_8))
        // An SVG without a document size falls back to 500 by 500.
        val width: Float =
            if (svg.documentWidth != -1f) svg.documentWidth else 500f
        val height: Float =
            if (svg.documentHeight != -1f) svg.documentHeight else 500f
        // Sizes are rounded up, so a width of 120.4 gives a 121-pixel bitmap.
        val newBM: Bitmap = Bitmap.createBitmap(
            ceil(width.toDouble()).toInt(),
            ceil(height.toDouble()).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val bmcanvas = Canvas(newBM)
        // Fills the bitmap with opaque white so transparent SVG areas do not render as black or
        // see-through.
        bmcanvas.drawRGB(255, 255, 255)
        svg.renderToCanvas(bmcanvas)
        return newBM
    }

    /**
     * Navigates first, then posts the entity with isLogin (whether a login happened) so the main
     * screen can act on the given index.
     */
    fun onBack(index: Int) {
        // Navigation happens first, and the index and the login state read from CacheUtil are set
        // on the entity before it is posted.
        nav().navigate(R.id.action_verifyCodeFragment_to_mainFragment)
        eventEntity.index = index
        eventEntity.isLogin = CacheUtil.isLogin()
        eventViewModel.eventEntity.value = eventEntity
    }

    /**
     * Masks indices 3 through 6 with asterisks. Empty strings and strings of six characters or
     * fewer are returned unchanged.
     */
    fun hidePhone(pNumber: String): String {
        var phone = pNumber

        if (!TextUtils.isEmpty(pNumber)) {
            if (pNumber.length > 6) {
                val sbuffer = StringBuilder()
                for ((i, c) in pNumber.withIndex()) {
                    if (i in 3..6) {
                        sbuffer.append('*')
                    } else {
                        sbuffer.append(c)
                    }
                }
                phone = sbuffer.toString()
            }
        }
        return phone
    }


    fun showCaptchaPopup(imageData: String) {
        if (captchaPopup == null) {

            // Listener types: 0 cancels and drops the popup, 1 hides the keyboard and submits the
            // code, 2 requests a new captcha image.
            captchaPopup = CaptchaPop(requireContext(), object : CaptchaPop.OnClickBottomBtnListener {
                override fun onClickBottomBtn(type: Int, vertifyCode: String) {
                    when (type) {
                        0 -> {
                            captchaPopup!!.dismiss()
                            captchaPopup = null
                        }
                        1 -> {
                            hideSoftKeyboard(requireActivity())
                            sendSms(vertifyCode)
                        }
                        2 -> {
                            requestLoginRegisterViewModel.getCaptcha()
                        }
                        else -> {
                        }
                    }
                }
            }, imageData)

            // The popup can only be closed through its own buttons, and it is destroyed on
            // dismiss.
            XPopup.Builder(context)
                .dismissOnTouchOutside(false) // 点击外部不关闭
                .dismissOnBackPressed(false) // 点击返回键不关闭
                .isDestroyOnDismiss(true)
                .asCustom(captchaPopup)
        }

        // Shows the popup only when it reports being dismissed, reapplying the builder settings
        // first.
        if (captchaPopup!!.isDismiss) {
            XPopup.Builder(context)
                .dismissOnTouchOutside(false) // 点击外部不关闭
                .dismissOnBackPressed(false) // 点击返回键不关闭
                .isDestroyOnDismiss(true)
                .asCustom(captchaPopup)
            captchaPopup!!.show()
        }
    }
}
