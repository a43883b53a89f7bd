/*
 * Drives the login screens through the running app under Robolectric with native graphics, and
 * checks the results in toasts, dialogs, the cached session and the main pager's tab. Each test
 * starts logged out, reaches the login, one-key or input-phone screen by tapping, and reads the
 * SMS code and captcha answer from the test server, so the app's own request path runs. The
 * top-level extensions below the class do the taps, typing and waiting. shown polls until the
 * wanted fragment is current and has a view, so every step waits for navigation to finish before
 * it touches views.
 */
package com.draletor.app.login

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.popup.CaptchaPop
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.login.InputPhoneFragment
import com.draletor.app.ui.fragment.login.LoginFragment
import com.draletor.app.ui.fragment.login.VerifyCodeFragment
import com.draletor.mvvm.util.CacheUtil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Logging in from the app's screens: phone and SMS code, WeChat/Weibo with the bind-phone path, one-key screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginTest : LoggedOutTest() {
    @Test
    fun phoneLoginReturnsToTheTabTheCallerAsked() {
        val main = launchMain()
        val login = toLoginFromHome(main)

        // Even with an empty phone field, the agreement check comes first, so this toast is the
        // agreement prompt.
        main.click(R.id.tv_sendcode)
        assertEquals("请同意用户协议", latestToast())
        main.click(R.id.cb_reg_agree)
        main.click(R.id.tv_sendcode)
        assertEquals("请输入手机号", latestToast())
        main.type(R.id.et_phone, "13800000002")
        main.click(R.id.tv_sendcode)
        // The lambda is re-read on every poll, because the fragment sets captchaPopup only once
        // the popup opens.
        passCaptcha { login.captchaPopup }
        // Closing the popup sets login.captchaPopup back to null; the success toast is checked
        // only after that.
        waitUntil("popup closed") { login.captchaPopup == null }
        assertEquals("发送成功", latestToast())
        val send = main.findViewById<TextView>(R.id.tv_sendcode)
        // Right after a send, the button is disabled and its countdown text contains 59.
        assertTrue(!send.isEnabled && send.text.contains("59"))

        // The !! fails the test if the server holds no code for this number.
        main.type(R.id.et_verfycode, server.smsCode("13800000002")!!)
        main.click(R.id.tv_login)
        shown<MainFragment>(main)
        assertLoggedIn(1002)
        // Item 1 is the tab that toLoginFromHome asked to return to.
        assertEquals(1, main.findViewById<ViewPager2>(R.id.mainViewpager).currentItem)
    }

    @Test
    fun loginScreenRefusals() {
        val main = launchMain()
        val login = toLogin(main)
        main.click(R.id.cb_reg_agree)
        main.type(R.id.et_phone, "13800000003")
        main.click(R.id.tv_sendcode)
        // Agreement is ticked and the phone is valid, so the send goes straight to the captcha.
        waitUntil("captcha popup") { login.captchaPopup?.isShow == true }
        val pop = login.captchaPopup!!
        // the picture shows the server's SVG: its 100x40 size and background colour
        val image = { (pop.findViewById<ImageView>(R.id.popup_captcha).drawable as? BitmapDrawable)?.bitmap }
        waitUntil("captcha image") { image() != null }
        assertEquals(100, image()!!.width)
        // The colour literal is a Long, so it is turned into an Int to compare with getPixel's
        // signed ARGB value.
        assertEquals(0xFFEEF2F5.toInt(), image()!!.getPixel(1, 1))

        // Tapping the picture fetches a new captcha. A changed login.key is how the test knows the
        // new one arrived.
        val key = login.key
        pop.findViewById<View>(R.id.popup_captcha).performClick()
        waitUntil("new captcha") { login.key != key }
        pop.findViewById<EditText>(R.id.popup_yzm).setText("0000")
        pop.findViewById<View>(R.id.popup_submit).performClick()
        // A wrong captcha is reported in a dialog, not a toast. The popup stays open, and no SMS
        // code exists for the number.
        waitUntil("refusal said") { dialogMessage() == "图形验证码错误" }
        assertTrue(pop.isShow)
        assertEquals(null, server.smsCode("13800000003"))
        // Cancel closes the popup and clears the fragment's reference to it.
        pop.findViewById<View>(R.id.pop_cancel).performClick()
        assertFalse(pop.isShow)
        assertEquals(null, login.captchaPopup)

        // Login checks the phone's format before the code. With a 7-digit phone, the format toast
        // shows even though a code is typed.
        main.type(R.id.et_phone, "1380000")
        main.type(R.id.et_verfycode, "123456")
        main.click(R.id.tv_login)
        waitUntil("malformed phone refused") { latestToast() == "请输入正确的手机号" }
        // No SMS was sent to this number, so the server refuses the typed code and the session
        // stays empty.
        main.type(R.id.et_phone, "13800000003")
        main.click(R.id.tv_login)
        waitUntil("wrong code refused") { latestToast() == "短信验证码错误" }
        assertFalse(CacheUtil.isLogin())
        assertTrue(currentFragment(main) is LoginFragment)

        // With the server stopped, the captcha request fails and the app shows its network-error
        // dialog.
        server.stop()
        main.click(R.id.tv_sendcode)
        waitUntil("the failed captcha request said") { dialogMessage() == "网络连接错误，请稍后重试" }
    }

    @Test
    fun weChatLogin() {
        // This unionid logs straight in as uid 1003, without the bind-phone step that the Weibo
        // test goes through.
        ShareSDK.setUser(Wechat.NAME, hashMapOf("unionid" to "wx-union-1003", "nickname" to "木子", "headimgurl" to "", "sex" to "1"))
        val main = launchMain()
        toLogin(main)
        main.click(R.id.cb_reg_agree)
        main.click(R.id.iv_wx)
        shown<MainFragment>(main)
        assertLoggedIn(1003)
        // Entry came from the me tab through toLogin, so the pager lands on item 2.
        assertEquals(2, main.findViewById<ViewPager2>(R.id.mainViewpager).currentItem)
        waitUntil("me tab shows the user") { main.findViewById<TextView>(R.id.me_name).text == "木子" }
    }

    @Test
    fun weiboLoginBindsAPhone() {
        // This Weibo id leads to InputPhoneFragment, which carries the id as unionid for the phone
        // binding.
        ShareSDK.setUser("SinaWeibo", hashMapOf("id" to "wb-778", "screen_name" to "微博用户", "profile_image_url" to ""))
        val main = launchMain()
        toLoginFromHome(main)
        main.click(R.id.cb_reg_agree)
        main.click(R.id.iv_weibo)
        val input = shown<InputPhoneFragment>(main)
        assertEquals("wb-778", input.unionid)
        main.type(R.id.et_submit, "13800000004")
        // The button is found by its label inside the input fragment's own view.
        input.requireView().withText("获取验证码").performClick()
        passCaptcha { input.captchaPopup }
        val verify = shown<VerifyCodeFragment>(main)
        // The middle four digits of 13800000004 are masked: 138 + **** + 0004.
        assertEquals("短信验证码已发送至 +86138****0004", main.findViewById<TextView>(R.id.tv_phone_tips).text.toString())
        val resend = main.findViewById<TextView>(R.id.tv_send_code)
        assertTrue(!resend.isEnabled && resend.text.contains("59"))
        // The countdown advances with the clock. After sixty one-second steps the button is
        // enabled again and shows the resend text.
        repeat(60) { advance(1_000) }
        assertTrue(resend.isEnabled && resend.text.toString() == "重新发送")

        enterCode(verify, server.smsCode("13800000004")!!)
        shown<MainFragment>(main)
        assertLoggedIn(1004)
        // After binding, the user's weboOpenID holds the Weibo id.
        assertEquals("wb-778", appViewModel.userInfo.value!!.weboOpenID)
        // Polled, because the pager may switch only after MainFragment is already shown.
        waitUntil("the create tab asked for") { main.findViewById<ViewPager2>(R.id.mainViewpager).currentItem == 1 }
        // navigateUp returning false means MainFragment is the only entry left and the login
        // screens were popped.
        assertFalse("one main screen: back leaves the app", nav(main).navigateUp())
    }

    @Test
    fun oneKeyScreenOtherPhone() {
        val main = launchMain()
        // The one-key screen is opened directly; the 100 ms advance lets its view come up before
        // the taps.
        nav(main).navigate(R.id.oneKeyLoginFragment)
        advance(100)
        // Both WeChat and the other-phone link are refused until the agreement is ticked.
        main.click(R.id.iv_wx)
        assertEquals("请同意用户协议", latestToast())
        main.click(R.id.tv_phone_login_other)
        assertEquals("请同意用户协议", latestToast())
        enterCode(askCodeFromOneKey(main, "13800000002"), server.smsCode("13800000002")!!)
        shown<MainFragment>(main)
        assertLoggedIn(1002)
    }

    @Test
    fun codeScreenRefusesAWrongCodeAndBackLeavesTheUserOut() {
        val main = launchMain()
        nav(main).navigate(R.id.oneKeyLoginFragment)
        advance(100)
        val verify = askCodeFromOneKey(main, "13800000002")
        val code = server.smsCode("13800000002")!!
        // This code is sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        enterCode(verify, if (code == "000000") "111111" else "000000")
        waitUntil("wrong code said") { latestToast() == "短信验证码错误" }
        assertTrue(currentFragment(main) is VerifyCodeFragment)

        // Back from the code screen lands on main, not on the one-key or input screens, and the
        // user stays logged out in both the cache and the event view model.
        main.onBackPressedDispatcher.onBackPressed()
        shown<MainFragment>(main)
        assertFalse(CacheUtil.isLogin())
        assertFalse(eventViewModel.eventEntity.value!!.isLogin)
        assertFalse("one main screen: back leaves the app", nav(main).navigateUp())
    }

    /** On the one-key screen: agree, "other phone", enter [mobile], ask for the code and pass the captcha. */
    private fun askCodeFromOneKey(main: FragmentActivity, mobile: String): VerifyCodeFragment {
        main.click(R.id.cb_reg_agree)
        main.click(R.id.tv_phone_login_other)
        val input = shown<InputPhoneFragment>(main)
        main.type(R.id.et_submit, mobile)
        input.requireView().withText("获取验证码").performClick()
        passCaptcha { input.captchaPopup }
        // shown infers VerifyCodeFragment from the return type.
        return shown(main)
    }

    /** Home's create button, logged out: the login screen, asked to return to the create tab. */
    private fun toLoginFromHome(main: FragmentActivity): LoginFragment {
        // Waits until the home header's add button exists before tapping it.
        waitUntil("home page") { main.findViewById<View>(R.id.iv_home_head_add) != null }
        main.click(R.id.iv_home_head_add)
        return shown(main)
    }

    /**
     * The login must agree in four places: the login flag, the cached user's uid, the token
     * matching that user's session token, and the app view model's user.
     */
    private fun assertLoggedIn(uid: Long) {
        assertTrue(CacheUtil.isLogin())
        assertEquals(uid, CacheUtil.getUser()!!.uid)
        assertEquals(CacheUtil.getUser()!!.sessionToken, CacheUtil.getToken())
        assertEquals(uid, appViewModel.userInfo.value!!.uid)
    }
}

// Shared by the login area's tests.

/** Starts logged out, and leaves no WeChat or Weibo user on the phone. */
abstract class LoggedOutTest : AppTest() {
    /**
     * Runs before each test, so every test starts without a session.
     */
    @Before
    fun loggedOut() = logout()

    /**
     * Clears both platform users, so a later test cannot log in with a user left over from an
     * earlier one.
     */
    @After
    fun noPlatformUsers() { ShareSDK.setUser(Wechat.NAME, null); ShareSDK.setUser("SinaWeibo", null) }
}

/**
 * Looks the id up across the whole activity, so the first view with that id gets the click.
 */
fun FragmentActivity.click(id: Int) = findViewById<View>(id).performClick()
fun FragmentActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * Depth-first search for a TextView whose text equals text exactly. A group tries its children in
 * order; runCatching turns a child's failure into null. first() throws NoSuchElementException when
 * no child matches, including an empty group, so the miss propagates up.
 */
fun View.withText(text: String): View = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { runCatching { getChildAt(it).withText(text) }.getOrNull() }.first()
    else -> throw NoSuchElementException(text)
}

/**
 * reified lets the is-check run at runtime. Requiring a view means callers can use requireView
 * straight away.
 */
inline fun <reified T : Fragment> AppTest.shown(main: FragmentActivity): T {
    waitUntil("${T::class.simpleName} shown") { currentFragment(main) is T && currentFragment(main).view != null }
    return currentFragment(main) as T
}

/**
 * Waits for all three tabs to be added, selects index 2 (me), then advances 100 ms so the page can
 * show.
 */
fun AppTest.meTab(main: FragmentActivity) {
    val tabs = main.findViewById<TabLayout>(R.id.tab_layout2)
    waitUntil("three tabs") { tabs.tabCount == 3 }
    tabs.getTabAt(2)!!.select()
    advance(100)
}

/** Me tab (logged out) -> settings icon -> login screen. */
fun AppTest.toLogin(main: FragmentActivity): LoginFragment {
    meTab(main)
    main.click(R.id.iv_setting)
    return shown(main)
}

/** Types the captcha the popup shows and submits it; waits until the server has sent the SMS code. */
fun AppTest.passCaptcha(popup: () -> CaptchaPop?) {
    waitUntil("captcha popup") { popup()?.isShow == true }
    val pop = popup()!!
    // The server's current captcha answer is typed, so the check always passes.
    pop.findViewById<EditText>(R.id.popup_yzm).setText(server.captchaCode())
    pop.findViewById<View>(R.id.popup_submit).performClick()
    // The popup hiding is the only signal that the captcha was accepted.
    waitUntil("captcha passed") { !pop.isShow }
}

/**
 * Reads the standard message view of the latest dialog. It is null if no dialog has opened or the
 * dialog has no such view.
 */
fun dialogMessage(): String? =
    ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
