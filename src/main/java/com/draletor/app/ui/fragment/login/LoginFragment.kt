/*
 * Runs phone-number login and WeChat or Weibo login for a Navigation destination, and reports the
 * result back through shared view models. The phone path asks for an image captcha, then for the
 * SMS code once the captcha passes, then logs in with the phone and code. The social path
 * authorizes through ShareSDK and sends the returned profile to the backend in onComplete. Every
 * action needs the agreement checkbox ticked first. Every exit goes through onBack, which can post
 * the EventEntity received in the arguments back to the previous screen.
 */
package com.draletor.app.ui.fragment.login

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.hideSoftKeyboard
import com.draletor.app.app.ext.showMessage
import com.draletor.app.app.ext.toast
import com.draletor.app.app.popup.CaptchaPop
import com.draletor.app.data.model.bean.CaptchaInfo
import com.draletor.app.databinding.FragmentLoginBinding
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.app.utils.AppUtility
import com.draletor.app.utils.MySpannableString
import com.draletor.app.utils.StringUtils
import com.draletor.app.utils.ToastUtils
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.app.viewmodel.state.LoginRegisterViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.parseState
import com.draletor.mvvm.util.CacheUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("NAME_SHADOWING", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class LoginFragment : BaseFragment<LoginRegisterViewModel, FragmentLoginBinding>(),
    PlatformActionListener {
    /**
     * Read from the "event_entity" argument; passed on to the phone-input screen and posted back
     * by onBack.
     */
    var eventEntity = EventEntity()
    /**
     * Mirrors the agreement checkbox; the login, send-code and social-login clicks all stop with a
     * toast while it is false.
     */
    var isAgree = false
    /**
     * Non-null while a captcha popup exists; set to null on close and after the SMS is sent, so
     * the next captcha builds a new one.
     */
    var captchaPopup: CaptchaPop? = null
    private val requestLoginRegisterViewModel: RequestLoginRegisterViewModel by viewModels()
    /**
     * Key of the most recent captcha; sendSms sends it with the typed answer so the server can
     * match them.
     */
    var key = ""
    /**
     * Kept after onComplete so a failed social login can pass it to the phone-input screen.
     */
    var unionid = ""
    /**
     * "2" for WeChat, "1" for Weibo; set before authorizing because onComplete and the phone-input
     * navigation both read it.
     */
    var type = ""
    override fun layoutId() = R.layout.fragment_login

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(requestLoginRegisterViewModel)
        mDatabind.viewmodel = mViewModel
        // When arguments exist, they must hold an EventEntity under "event_entity", because the
        // non-null cast fails on a missing value.
        arguments?.let { eventEntity = it.getSerializable("event_entity") as EventEntity }
        // The system back press goes through onBack(0), so the event is posted as on any other
        // exit and a non-1 index leaves the stored index unchanged.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBack(0)
                }

            })
        // The first span covers 《用户协议》 and the last covers 《隐私政策》; each opens its URL string
        // resource in the browser and is drawn without an underline.
        requireView().findViewById<TextView>(R.id.tv_xieyi).text =
            MySpannableString(requireContext(), "我已阅读并同意内行家的《用户协议》与《隐私政策》以及移动统一认证服务条款").first(
                "《用户协议》"
            ).apply {
                applySpan(this, object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                        AppUtility().openPhoneBrowser(
                            requireContext(),
                            getString(R.string.user_agreement)
                        )
                    }
                })
                // A zero highlight color removes the tap tint, and LinkMovementMethod is what
                // passes taps on to the ClickableSpans.
                requireView().findViewById<TextView>(R.id.tv_xieyi).highlightColor = 0
                requireView().findViewById<TextView>(R.id.tv_xieyi).movementMethod =
                    LinkMovementMethod.getInstance()
            }.textColor(R.color.color_fbb554).last("《隐私政策》").apply {
                applySpan(this, object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                        AppUtility().openPhoneBrowser(
                            requireContext(),
                            getString(R.string.user_private)
                        )
                    }
                })
                requireView().findViewById<TextView>(R.id.tv_xieyi).highlightColor = 0
                requireView().findViewById<TextView>(R.id.tv_xieyi).movementMethod =
                    LinkMovementMethod.getInstance()
            }.textColor(R.color.color_fbb554)
        // Checks run in this order: agreement, then phone, then SMS code, and the first failure
        // shows its toast and stops.
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
            if (!isAgree) {
                toast("请同意用户协议")
                return@setOnClickListener
            }
            //非空校验
            if (StringUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_phone).text.toString())) {
                toast("请输入手机号")
                return@setOnClickListener
            }
            //非空校验
            if (StringUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_verfycode).text.toString())) {
                toast("请输入验证码")
                return@setOnClickListener
            }
            val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
            val code = requireView().findViewById<EditText>(R.id.et_verfycode).text.toString()
            requestLoginRegisterViewModel.loginReq(phone, code, "", "")
            hideSoftKeyboard(activity)
        }
        // The SMS is not requested here; this only fetches an image captcha, and the SMS is sent
        // when the captcha popup is confirmed.
        requireView().findViewById<TextView>(R.id.tv_sendcode).setOnClickListener {
            if (!isAgree) {
                toast("请同意用户协议")
                return@setOnClickListener
            }
            if (StringUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_phone).text.toString())) {
                toast("请输入手机号")
                return@setOnClickListener
            }
            getCaptcha()
        }
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            onBack(1)
        }
        requireView().findViewById<CheckBox>(R.id.cb_reg_agree).setOnCheckedChangeListener { buttonView, isChecked ->
            isAgree = isChecked
        }
        requireView().findViewById<ImageFilterView>(R.id.iv_wx).setOnClickListener {
            if (!isAgree) {
                toast("请同意用户协议")
                return@setOnClickListener
            }
            type = "2"
            WeChat()
        }
        requireView().findViewById<ImageFilterView>(R.id.iv_weibo).setOnClickListener {
            if (!isAgree) {
                toast("请同意用户协议")
                return@setOnClickListener
            }
            type = "1"
            Sina()
        }

    }

    override fun createObserver() {
        // On success the popup closes and the button counts down; on failure the server message is
        // shown and the popup stays open for another try.
        requestLoginRegisterViewModel.getSmsCode.observe(viewLifecycleOwner) {
            parseState(it, {
                toast("发送成功")
                if (captchaPopup != null) {
                    captchaPopup?.dismiss()
                    captchaPopup = null
                }
                viewLifecycleOwner.lifecycleScope.launch {
                    // The do-while shows s and then decrements it, so the labels run 59, 58 … 0,
                    // one per second, about 60 seconds before the button works again.
                    var s = 59
                    requireView().findViewById<TextView>(R.id.tv_sendcode).isEnabled = false
                    do {
                        requireView().findViewById<TextView>(R.id.tv_sendcode)
                            .setText(getString(R.string.str_send_sms, s--))
                        delay(1000)
                    } while (s >= 0)
                    requireView().findViewById<TextView>(R.id.tv_sendcode).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tv_sendcode).setText("重新发送")
                }
            }, {
                showMessage(it.errorMsg)
            })
        }
        // On success the user, login flag and token are cached and the shared user info is
        // updated, then the fragment navigates up and a login-success event is posted.
        requestLoginRegisterViewModel.loginResult.observe(viewLifecycleOwner) {
            return@observe parseState(
                it, {
                    CacheUtil.setUser(it)
                    CacheUtil.setIsLogin(true)
                    CacheUtil.setToken(it.sessionToken)
                    appViewModel.userInfo.value = it
                    onBack(eventEntity.index)
                    eventViewModel.loginSuccessEvent.value = true

                }, {
                    toast(it.message!!)
                })

        }
        // Carries the social-login result. On failure the flow goes on to the phone-input screen
        // with the entity, unionid and auth type, which are needed to finish the account there.
        requestLoginRegisterViewModel.userInfoViewModel.observe(viewLifecycleOwner) {
            return@observe parseState(it, { it ->
                CacheUtil.setUser(it)
                CacheUtil.setIsLogin(true)
                CacheUtil.setToken(it.sessionToken)
                appViewModel.userInfo.value = it
                onBack(eventEntity.index)
                eventViewModel.loginSuccessEvent.value= true
            }, {
                nav().navigate(
                    R.id.action_loginFragment_to_input_phone,
                    Bundle().apply {
                        putSerializable("event_entity", eventEntity)
                        putString("unionid", unionid)
                        putString("authType", type)
                    })
            })

        }
        requestLoginRegisterViewModel.getCaptcha.observe(viewLifecycleOwner) {
            // A captcha response, from the first request or a refresh, goes to getCaptchaSuccess,
            // which stores its key.
            return@observe parseState(it, ::getCaptchaSuccess, { showMessage(it.errorMsg) })
        }

    }

    /**
     * Takes a data-URI style string and rasterizes the SVG it holds. Everything up to the first
     * comma is dropped; with no comma indexOf gives -1, so the index is 0 and the whole string is
     * decoded. The SVG's stated size is used, or 500 by 500 when it states none.
     */
    @Throws(SVGParseException::class)
    fun imageFromString(imageData: String): Bitmap {
        var mImageData = imageData
        // 计算逗号的位置
        val i = mImageData.indexOf(",")
        // 计算逗号后方的有效位置
        val index = i + 1
        // 截取base64的图片资源
        mImageData = mImageData.substring(index)
        //1、将图片通过Base64.decode()转化为byte[]
        val decodedBytes = Base64.decode(mImageData.toByteArray(), Base64.DEFAULT)
        // 2, 将byte[]传给SVG.getFromString，获取到相应的SVG
        val svg = SVG.getFromString(String(decodedBytes))
        // 3, 将SVG的参数通过renderToCanvas（）方法渲染到Canvas上
        var widthPx = 500f // default 500px
        var heightPx = 500f // default 500px
        // If the document width or height has been set, use it.
        if (svg.documentWidth != -1f) {
            widthPx = svg.documentWidth
        }
        if (svg.documentHeight != -1f) {
            heightPx = svg.documentHeight
        }
        // Fractional sizes are rounded up, so a 120.4 by 40 document gives a 121 by 40 bitmap.
        val rasterAsBitmap =
            Bitmap.createBitmap(Math.ceil(widthPx.toDouble()).toInt(), Math.ceil(heightPx.toDouble())
                .toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(rasterAsBitmap)
        // Fills with white before rendering, so transparent parts of the SVG come out white
        // instead of transparent.
        canvas.drawRGB(255, 255, 255)
        svg.renderToCanvas(canvas)
        return rasterAsBitmap
    }

    inner class ProxyClick {
        fun login() {

        }

        fun loginOtherPhone() {


        }

        fun registerCheck() {

        }

    }

    /**
     * Always navigates up first. A notice goes back only when the entity came from MainFragment.
     * Only index 1, which the toolbar back arrow passes, is written into the entity. Example: back
     * arrow → index set to 1 → entity posted; system back passes 0 → stored index kept.
     */
    fun onBack(index: Int) {
        nav().navigateUp()
        if (eventEntity.from == MainFragment::class.java.simpleName) {
            if (index == 1) {
                eventEntity.index = index
            }
            eventViewModel.eventEntity.value = eventEntity
        }
    }

    /**
     * Starts WeChat authorization with this fragment as the listener, so the result comes back in
     * onComplete, onError or onCancel.
     */
    private fun WeChat() {
        val wechat: Platform = ShareSDK.getPlatform(Wechat.NAME)
        ShareSDK.setEnableAuthTag(true)
        // Drops any stored authorization first, so each attempt authorizes again instead of
        // reusing an earlier account.
        wechat.removeAccount(true)
        wechat.platformActionListener = this
        wechat.isClientValid
        wechat.isAuthValid
        // Passing null asks for the authorized user's own profile, which comes back as the map in
        // onComplete.
        wechat.showUser(null)
    }

    /**
     * Same sequence as WeChat, for the "SinaWeibo" platform.
     */
    private fun Sina() {
        ShareSDK.setEnableAuthTag(true)
        val sina: Platform = ShareSDK.getPlatform("SinaWeibo")
        sina.removeAccount(true)
        sina.platformActionListener = this
        sina.isClientValid
        sina.isAuthValid
        sina.showUser(null)
    }

    override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
        // Weibo sends the user's id, name and avatar under its own keys.
        if (platform?.name == "SinaWeibo") hashMap?.let { m -> mapOf("id" to "unionid", "screen_name" to "nickname", "profile_image_url" to "headimgurl").forEach { (k, v) -> m[k]?.let { m[v] = it } } }
        // Profile fields are read with fallbacks: headimgurl and nickname default to "" and sex to
        // "0". Example: Weibo {id=42, screen_name=a} gives unionid "42" and nickname "a", and
        // headimgurl stays "".
        if (hashMap!!.containsKey("unionid")) {
            unionid = hashMap["unionid"].toString()
        }
        val headimgurl = if (hashMap.containsKey("headimgurl")) {
            hashMap["headimgurl"].toString()
        } else {
            ""
        }
        val nickName = if (hashMap.containsKey("nickname")) {
            hashMap["nickname"].toString()
        } else {
            ""
        }
        val sex = if (hashMap.containsKey("sex")) {
            hashMap["sex"].toString()
        } else {
            "0"
        }
        // Sends the profile and the type chosen by the clicked icon; the reply arrives through
        // userInfoViewModel.
        requestLoginRegisterViewModel.loginByOther(unionid, type, headimgurl, nickName, sex)

    }

    /**
     * lifecycleScope runs on the main dispatcher, so the toast is shown on the UI thread whichever
     * thread ShareSDK calls back on.
     */
    override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
        viewLifecycleOwner.lifecycleScope.launch {
            ToastUtils.showLong("登录失败")

        }

    }

    override fun onCancel(platform: Platform?, i: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            ToastUtils.showLong("取消登录")
        }

    }

    /**
     * Checks only that the phone field is not empty; the reply is handled by the getCaptcha
     * observer.
     */
    fun getCaptcha() {
        if (requireView().findViewById<EditText>(R.id.et_phone).text.isEmpty()) {
            toast("请输入手机号")
        } else {
            requestLoginRegisterViewModel.getCaptcha()
        }
    }

    /**
     * Stores the new key, then either redraws the open popup with the new image or builds and
     * shows a popup.
     */
    private fun getCaptchaSuccess(body: CaptchaInfo) {
        key = body.key
        captchaPopup?.let {
            captchaPopup!!.setYzmUI(body.data)
        } ?: run {
            showCaptchaPopup(body.data)
        }
    }

    /**
     * Runs when the popup is confirmed. The phone must be filled and the captcha answer typed; the
     * request carries the key of the last captcha shown.
     */
    fun sendSms(vertifyCode: String) {
        if (requireView().findViewById<EditText>(R.id.et_phone).text.isEmpty()) {
            toast("请输入手机号")
        } else if (vertifyCode.isEmpty()) {
            toast("请输入图形验证码")
        } else {
            requestLoginRegisterViewModel.sendSms(requireView().findViewById<EditText>(R.id.et_phone).text.toString(), key, vertifyCode)
        }
    }

    /**
     * Builds the popup only once per captchaPopup lifetime; later calls only re-show it if it was
     * dismissed.
     */
    fun showCaptchaPopup(imageData: String) {
        if (captchaPopup == null) {
            captchaPopup = CaptchaPop(requireContext(), object : CaptchaPop.OnClickBottomBtnListener {
                override fun onClickBottomBtn(type: Int, vertifyCode: String) {
                    // 0: close, 1: confirm and send the SMS, 2: load a new captcha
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
                    }
                }

            }, imageData)
            // The popup cannot be closed by tapping outside or pressing back, so it closes only
            // through its own buttons or after the SMS is sent.
            XPopup.Builder(context).dismissOnTouchOutside(false)
                .dismissOnBackPressed(false).isDestroyOnDismiss(true)
                .asCustom(captchaPopup)
        }
        // Rebuilds the XPopup settings before showing again, because the popup is set to be
        // destroyed when it is dismissed.
        if (captchaPopup!!.isDismiss) {
            XPopup.Builder(context).dismissOnTouchOutside(false)
                .dismissOnBackPressed(false).isDestroyOnDismiss(true)
                .asCustom(captchaPopup)
            captchaPopup!!.show()
        }
    }

}
