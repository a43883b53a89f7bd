/*
 * Collects a phone number, gets a captcha image from the server, and then asks for an SMS code
 * before moving on to the verify-code screen. The getCaptcha button calls the request view model.
 * The captcha result stores key and either refreshes the popup or opens a new one. The popup's
 * confirm button passes the typed code to sendSms, which sends it with that key. A successful SMS
 * result closes the popup and navigates forward with unionid, authType, the phone number and
 * eventEntity taken from the arguments.
 */
package com.draletor.app.ui.fragment.login

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.Base64
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.ext.hideSoftKeyboard
import com.draletor.app.app.ext.toast
import com.draletor.app.app.popup.CaptchaPop
import com.draletor.app.databinding.FragmentInputPhoneBinding
import com.draletor.app.ext.DisplayUtil
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.app.viewmodel.state.LoginRegisterViewModel
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.parseState
import kotlinx.android.synthetic.main.fragment_input_phone.*

class InputPhoneFragment :
    BaseFragment<LoginRegisterViewModel, FragmentInputPhoneBinding>() {


    // Null means no popup is open. It is reset to null after every dismiss so that the next
    // captcha result builds a new popup, because the popup is destroyed on dismiss.
    var captchaPopup: CaptchaPop? = null;
    private val requestLoginRegisterViewModel: RequestLoginRegisterViewModel by viewModels()
    // Empty until the first captcha response arrives. It is overwritten on each refresh, so the
    // typed code is always checked against the latest image.
    var key = "";


    var unionid: String? = ""

    var authType: String? = ""
    var eventEntity: EventEntity = EventEntity()

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(requestLoginRegisterViewModel)
        mDatabind.viewmodel = mViewModel
        mDatabind.click = ProxyClick()

        arguments?.run {
            // When arguments exist they must contain event_entity, because a missing entry makes
            // the cast to non-null EventEntity fail.
            eventEntity = getSerializable("event_entity") as EventEntity
            unionid = getString("unionid")
            authType = getString("authType")
        }

        // The callback is bound to viewLifecycleOwner, so it goes away with the view. System back
        // and the toolbar arrow both just navigate up.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBack(0)
                }
            })

        img_bar_back.setOnClickListener {
            onBack(1)
        }

    }

    override fun createObserver() {

        requestLoginRegisterViewModel.getSmsCode.observe(viewLifecycleOwner) {
            parseState(it,
                onSuccess = {
                    toast("发送成功")
                    captchaPopup?.run {
                        dismiss();
                        captchaPopup = null;
                    }
                    nav().navigate(
                        R.id.action_inputPhoneFragment_to_verifyCodeFragment, bundleOf(
                            "unionid" to unionid,
                            "authType" to authType,
                            "phone_num" to et_submit.text.toString(),
                            "event_entity" to eventEntity,
                         ),
                    )
                },
                onError = {
                    toast(it.errorMsg)
                    if (it.errCode == 10007) {
                        nav().navigateAction(
                            R.id.action_inputPhoneFragment_to_verifyCodeFragment, bundleOf(
                                "unionid" to unionid,
                                "authType" to authType,
                                "phone_num" to et_submit.text.toString(),
                                "event_entity" to eventEntity,
                            )
                        )
                    }
                }
            )
        }

        requestLoginRegisterViewModel.getCaptcha.observe(viewLifecycleOwner) {
            parseState(it, onSuccess = { result ->
                key = result.key;
                if (captchaPopup != null) {
                    captchaPopup?.setYzmUI(result.data)
                } else {
                    showCaptchaPopup(result.data)
                }
            }, onError = {
                toast(it.errorMsg)
            })
        }

    }


    inner class ProxyClick {
        fun getCaptcha() {
            // Only emptiness is checked here, and the number's format is not validated before a
            // captcha is requested.
            if (et_submit.text.isEmpty()) {
                toast("请输入手机号");
            } else {
                requestLoginRegisterViewModel.getCaptcha();
            }
        }

    }

    fun sendSms(vertifyCode: String) {
        if (et_submit.text.isEmpty()) {
            toast("请输入手机号");
        } else if (vertifyCode.isEmpty()) {
            toast("请输入图形验证码");
        } else {
            requestLoginRegisterViewModel.sendSms(et_submit.text.toString(), key, vertifyCode);
        }
    }


    // Drops everything up to and including the first comma, or nothing if there is no comma, since
    // indexOf then returns -1. It then Base64-decodes the rest into SVG text and renders it onto a
    // white ARGB_8888 bitmap. An SVG without a width or height (-1) falls back to 89 by 30 dp. A
    // width of 88.4 becomes 89 pixels through the ceil.
    @Throws(SVGParseException::class)
    fun imageFromString(imageData: String): Bitmap {
        val index = imageData.indexOf(',');
        var src = imageData.substring(index + 1);
        val decodedData: String = String(Base64.decode(src.toByteArray(), Base64.DEFAULT))

        //将文件转为SVG文件
        val svg = SVG.getFromString(decodedData)

        val documentWidth =
            if (svg.documentWidth == -1f) DisplayUtil.dip2px(requireContext(), 89f) else svg.documentWidth
        val documentHeight =
            if (svg.documentHeight == -1f) DisplayUtil.dip2px(requireContext(), 30f) else svg.documentHeight

        //创建图片位图
        val bitmap = Bitmap.createBitmap(
            Math.ceil(documentWidth.toDouble()).toInt(),
            Math.ceil(documentHeight.toDouble()).toInt(),
            Bitmap.Config.ARGB_8888
        )

        //画布
        val canvas = Canvas(bitmap)
        // Fills the bitmap white first so that transparent areas of the SVG come out white and not
        // transparent.
        canvas.drawRGB(255, 255, 255)

        // 在画布上渲染SVG
        svg.renderToCanvas(canvas)
        return bitmap
    }

    override fun layoutId() = R.layout.fragment_input_phone

    fun onBack(index: Int) {
        nav().navigateUp()
    }

    /**
     * 图形验证码弹窗
     */
    fun showCaptchaPopup(imageData: String) {
        if (captchaPopup == null) {
            captchaPopup = CaptchaPop(requireContext(),
                object : CaptchaPop.OnClickBottomBtnListener {
                    override fun onClickBottomBtn(type: Int, vertifyCode: String) {
                        // Type 0 closes the popup and clears the reference. Type 1 hides the
                        // keyboard and sends the SMS request. Type 2 asks for a new captcha, whose
                        // result reaches the open popup through setYzmUI.
                        when (type) {
                            0 -> {
                                captchaPopup!!.dismiss();
                                captchaPopup = null;
                            }
                            1 -> {
                                hideSoftKeyboard(requireActivity())
                                sendSms(vertifyCode);


                            }
                            2 -> {
                                requestLoginRegisterViewModel.getCaptcha();
                            }
                            else -> {

                            }
                        }

                    }

                }, imageData
            )
            // This only configures a new popup, and showing it is left to the check below.
            XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(captchaPopup);
        }

        // The popup is shown only when it is not already visible. A reference that is still held
        // but dismissed is set up again with the same options before show.
        if (captchaPopup!!.isDismiss()) {
            XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(captchaPopup);
            captchaPopup!!.show();
        }
    }


}
