/*
 * Shows a login screen where the other-phone, WeChat and Weibo buttons do nothing until the
 * agreement checkbox is ticked. An EventEntity read from the arguments is passed to the
 * phone-input screen and reported back on exit. When the login request succeeds, the user and
 * session token are cached and published to appViewModel before leaving. onBack navigates up and,
 * only when the entity came from MainFragment, posts it to eventViewModel. imageFromString renders
 * a base64-encoded SVG into a bitmap.
 */
package com.draletor.app.ui.fragment.login

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.Base64
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.hideSoftKeyboard
import com.draletor.app.app.ext.showMessage
import com.draletor.app.app.ext.toast
import com.draletor.app.databinding.FragmentOnkeyloginBinding
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.app.viewmodel.state.LoginRegisterViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.parseState
import com.draletor.mvvm.util.CacheUtil
import java.nio.charset.StandardCharsets

class OneKeyLoginFragment : BaseFragment<LoginRegisterViewModel,FragmentOnkeyloginBinding>(){
    /**
     * Follows the agreement checkbox through its change listener, and each gated click handler
     * checks it first.
     */
    var isAgree:Boolean = false
    private val requestLoginRegisterViewModel:RequestLoginRegisterViewModel by viewModels()

    var key:String = ""
    /**
     * Default used when the fragment has no arguments; otherwise initView replaces it with the
     * passed entity.
     */
    var eventEntity:EventEntity = EventEntity()

    override fun layoutId() = R.layout.fragment_onkeylogin

    inner class ProxyClick {
        fun login() {
        }

        fun registerCheck(){
        }

        fun loginOtherPhone() {
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        //状态页配置
        addLoadingObserve(requestLoginRegisterViewModel)
        mDatabind.viewmodel =  mViewModel

        if (arguments != null) {
            eventEntity = arguments?.getSerializable("event_entity") as EventEntity
        }

        // 捕获返回键
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object:OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                // System back passes 0, so onBack leaves the entity's index unchanged; the toolbar
                // back button passes 1 instead.
                onBack(0)
            }
        })

        requireView().findViewById<TextView>(R.id.tv_phone_login_other).setOnClickListener {
            if (!isAgree){
                toast("请同意用户协议")
                return@setOnClickListener
            }
            hideSoftKeyboard(activity)
            // The same entity is forwarded so the phone-input screen can report to the same
            // origin.
            nav().navigate(R.id.action_oneKeyLoginFragment_to_input_phone,bundleOf("event_entity" to eventEntity))
        }

        //返回键
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            onBack(1)
        }

        //同意注册协议
        requireView().findViewById<CheckBox>(R.id.cb_reg_agree).setOnCheckedChangeListener { cb, checked ->  isAgree = checked }

        //微信、微博登录
        requireView().findViewById<ImageFilterView>(R.id.iv_wx).setOnClickListener{
            if (!isAgree){
                toast("请同意用户协议")
                return@setOnClickListener
            }
        }
        requireView().findViewById<ImageFilterView>(R.id.iv_weibo).setOnClickListener{
            if (!isAgree){
                toast("请同意用户协议")
                return@setOnClickListener
            }
        }
    }

    override fun createObserver() {
        requestLoginRegisterViewModel.userInfoViewModel.observe(viewLifecycleOwner){
            //请求是否成功，成功或者失败调用对应的方法
            parseState(it, { data ->
                //请求成功
                CacheUtil.setUser(data)
                // The login flag and token are cached alongside the user so later reads see a
                // complete session.
                CacheUtil.setIsLogin(true)
                CacheUtil.setToken(data.sessionToken)

                //保存用户信息
                appViewModel.userInfo.value = data

                // Leaves with the entity's own index, so the index is only rewritten if it is
                // already 1.
                onBack(eventEntity.index)
            }, { errorMsg ->
                //请求失败
                showMessage(errorMsg.errorMsg)
            })
        }
    }

    //处理shape渲染svg
    @Throws(SVGParseException::class)
    fun imageFromString(imageData: String): Bitmap {
        // For input like "xxx,PHN2Zy…", everything after the first comma is decoded; with no
        // comma, indexOf returns -1 and substring(0) keeps the whole string.
        val index = imageData.indexOf(",")
        val data:String = imageData.substring(index+1)
        val base64Data: ByteArray = data.toByteArray()
        val decodedData = Base64.decode(base64Data, Base64.DEFAULT)
        val svg: SVG = SVG.getFromString(String(decodedData, StandardCharsets.UTF_8))
        // AndroidSVG reports -1 when the document declares no size, so a 500-pixel default is
        // used.
        val width = if (svg.documentWidth != -1f) svg.documentWidth else 500f
        val height = if (svg.documentHeight != -1f) svg.documentHeight else 500f
        // Sizes are rounded up, so a width of 120.4 gives a 121-pixel bitmap and no part is
        // clipped.
        val newBM: Bitmap =
            Bitmap.createBitmap(Math.ceil(width.toDouble()).toInt(), Math.ceil(height.toDouble()).toInt(), Bitmap.Config.ARGB_8888)
        val bmcanvas = Canvas(newBM)
        // Fills the bitmap with white first, so transparent areas of the SVG render as white.
        bmcanvas!!.drawRGB(255, 255, 255)
        svg.renderToCanvas(bmcanvas)
        return newBM
    }

    fun onBack(index:Int){
        // Navigation happens before the event is posted, so observers receive it after this screen
        // is popped.
        nav().navigateUp()
        if (eventEntity!!.from == MainFragment::class.java.simpleName){
            // Only index 1 overwrites the stored index; 0 from system back keeps whatever the
            // caller set.
            if (index == 1){
                eventEntity.index = index
            }

            eventViewModel.eventEntity.value = eventEntity
        }
    }
}
