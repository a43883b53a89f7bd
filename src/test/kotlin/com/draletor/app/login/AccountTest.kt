/*
 * Checks account screens starting logged out. Registration covers the clear and show-password
 * controls, the mismatch toast, and the cached login. On the binding screen, the tests change the
 * bound phone through the captcha and SMS code, including a refused number. They also bind and
 * unbind WeChat and Weibo. Each result is checked in the UI, in the cached user, and through a
 * fresh login against the server. The two top-level helpers log in with a platform account through
 * the app's view model and fill a code screen.
 */
package com.draletor.app.login

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.login.ChangePhoneFragment
import com.draletor.app.ui.fragment.login.ChangePhoneVerifyCodeFragment
import com.draletor.app.ui.fragment.login.RegisterFrgment
import com.draletor.app.ui.fragment.me.BindingFragment
import com.draletor.app.ui.fragment.me.SettingFragment
import com.draletor.mvvm.util.CacheUtil
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.state.ResultState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Register, and the account binding screen: phone change, WeChat/Weibo bind and unbind. */
class AccountTest : LoggedOutTest() {
    @Test
    fun register() {
        val main = launchMain()
        nav(main).navigate(R.id.registerFragment)
        val db = shown<RegisterFrgment>(main).mDatabind
        db.registerUsername.setText("新朋友")
        advance(50)
        // The clear button follows the username: shown while it has text, hidden once it is
        // cleared.
        assertEquals(View.VISIBLE, db.registerClear.visibility)
        db.registerClear.performClick()
        advance(50)
        assertEquals("", db.registerUsername.text.toString())
        assertEquals(View.GONE, db.registerClear.visibility)
        db.registerUsername.setText("新朋友")
        db.registerPwd.setText("secret1")
        db.registerPwd1.setText("secret2")
        advance(50)
        assertEquals(View.VISIBLE, db.registerKey.visibility)
        // The eye toggle reveals only the first password; the second stays masked.
        db.registerKey.performClick()
        advance(50)
        assertTrue(db.registerPwd.transformationMethod is HideReturnsTransformationMethod)
        assertTrue(db.registerPwd1.transformationMethod is PasswordTransformationMethod)
        db.registerSub.performClick()
        // Mismatched passwords are refused with a toast. Fixing the second lets the same form
        // register and land on the main screen, with the nickname cached and in the app view
        // model.
        assertEquals("密码不一致", latestToast())

        db.registerPwd1.setText("secret1")
        db.registerSub.performClick()
        shown<MainFragment>(main)
        assertTrue(CacheUtil.isLogin())
        assertEquals("新朋友", CacheUtil.getUser()!!.nickName)
        assertEquals("新朋友", appViewModel.userInfo.value!!.nickName)
    }

    @Test
    fun changeBoundPhone() {
        login("13800000001")
        val main = launchMain()
        val binding = toBinding(main)
        // The bound number is shown with its middle four digits hidden.
        assertEquals("138****0001", main.findViewById<TextView>(R.id.binding_phone).text.toString())
        main.click(R.id.layout_phone)
        val change = shown<ChangePhoneFragment>(main)
        assertEquals("修改手机号", main.findViewById<TextView>(R.id.tv_phone).text.toString())
        main.type(R.id.et_phone, "13900000009")
        main.click(R.id.tv_phone_login)
        passCaptcha { change.captchaPopup }
        enterCode(shown<ChangePhoneVerifyCodeFragment>(main), server.smsCode("13900000009")!!)
        // Success returns to the same binding screen instance, not a new one.
        waitUntil("back on account binding") { currentFragment(main) === binding }
        assertEquals("绑定成功", latestToast())
        assertEquals("139****0009", main.findViewById<TextView>(R.id.binding_phone).text.toString())
        assertEquals("13900000009", CacheUtil.getUser()!!.mobile)
        logout()
        // The new number logs in to the same account, uid 1001.
        assertEquals(1001L, login("13900000009").uid)
    }

    @Test
    fun changePhoneRefusalsAndCodeAlreadySent() {
        login("13800000001")
        val main = launchMain()
        toBinding(main)
        main.click(R.id.layout_phone)
        val change = shown<ChangePhoneFragment>(main)
        main.type(R.id.et_phone, "13800000002")
        main.click(R.id.tv_phone_login)
        passCaptcha { change.captchaPopup }
        shown<ChangePhoneVerifyCodeFragment>(main)
        // 13800000002 already belongs to another user, yet the server still sends a code to it.
        val code = server.smsCode("13800000002")!!

        // back, and a second request within the minute: the server says the code was sent, the app goes on to the code screen
        main.click(R.id.img_bar_back)
        shown<ChangePhoneFragment>(main)
        main.click(R.id.tv_phone_login)
        // Here the captcha is filled by hand, in the popup kept by the same change screen, after
        // waiting for it to show.
        waitUntil("captcha popup") { change.captchaPopup?.isShow == true }
        change.captchaPopup!!.findViewById<EditText>(R.id.popup_yzm).setText(server.captchaCode())
        change.captchaPopup!!.findViewById<View>(R.id.popup_submit).performClick()
        waitUntil("code already sent said") { latestToast() == "验证码已发送，请查收短信" }
        // No new code was sent; the one from the first request is still the one to enter.
        assertEquals(code, server.smsCode("13800000002"))
        enterCode(shown<ChangePhoneVerifyCodeFragment>(main), code)
        waitUntil("number in use said") { latestToast() == "该手机号已被使用" }
        // The refusal comes only at the code step, and the cached number stays the old one.
        assertEquals("13800000001", CacheUtil.getUser()!!.mobile)
    }

    @Test
    fun bindAndUnbindWeChatAndWeibo() {
        login("13800000001")
        val main = launchMain()
        toBinding(main)
        assertTrue(switchOff(main, R.id.iv_weixin_left) && switchOff(main, R.id.iv_weibo_left))

        // The unionid set here is what the bind stores, as the cached user below shows.
        ShareSDK.setUser(Wechat.NAME, hashMapOf("unionid" to "wx-1001", "nickname" to "小编"))
        main.click(R.id.layout_weixin)
        waitUntil("WeChat bound") { latestToast() == "绑定成功" }
        assertFalse(switchOff(main, R.id.iv_weixin_left))
        assertEquals("wx-1001", CacheUtil.getUser()!!.wechatUnionID)

        ShareSDK.setUser("SinaWeibo", hashMapOf("id" to "wb-1001", "screen_name" to "小编"))
        main.click(R.id.layout_weibo)
        // The Weibo bind is waited for through the cached openid rather than a toast.
        waitUntil("Weibo bound") { CacheUtil.getUser()!!.weboOpenID == "wb-1001" }
        assertFalse(switchOff(main, R.id.iv_weibo_left))

        main.click(R.id.layout_weixin)
        waitUntil("WeChat unbound") { latestToast() == "解绑成功" }
        assertTrue(switchOff(main, R.id.iv_weixin_left))
        // Unbinding leaves the cached unionid empty rather than null.
        assertEquals("", CacheUtil.getUser()!!.wechatUnionID)

        // what the server holds: the Weibo account now logs in as this user, the WeChat one no longer binds anyone
        logout()
        assertEquals(1001L, loginByOther("wb-1001", "1"))
        assertEquals(null, loginByOther("wx-1001", "2"))
    }

    /**
     * A platform counts as off when its left icon is visible.
     */
    private fun switchOff(main: FragmentActivity, left: Int) = main.findViewById<View>(left).visibility == View.VISIBLE

    /** Me tab -> settings -> account binding. */
    private fun toBinding(main: FragmentActivity): BindingFragment {
        meTab(main)
        main.click(R.id.iv_setting)
        shown<SettingFragment>(main)
        main.click(R.id.layout_binding)
        return shown(main)
    }
}

/** The uid the server logs in for this platform account through the app's view model, null when refused. */
fun AppTest.loginByOther(code: String, type: String): Long? {
    // A fresh view model tied to no screen, so only the request and its result state matter.
    val vm = RequestLoginRegisterViewModel()
    vm.loginByOther(code, type, "", "", "0")
    var state: ResultState<UserInfo>? = null
    // Loading or any other state keeps the wait going; only Success or Error ends it.
    waitUntil("loginByOther") { state = vm.userInfoViewModel.value; state is ResultState.Success || state is ResultState.Error }
    // An Error gives null, as does a Success without data.
    return (state as? ResultState.Success)?.data?.uid
}

/**
 * The code box's first child is the EditText, and the whole code is set in one call.
 */
fun enterCode(screen: androidx.fragment.app.Fragment, code: String) =
    ((screen.requireView().findViewById<ViewGroup>(R.id.oa_pwl_deal_new)).getChildAt(0) as EditText).setText(code)
