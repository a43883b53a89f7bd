package com.draletor.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.draletor.app.app.appViewModel
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.activity.WelcomeActivity
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.state.ResultState
import com.draletor.mvvm.util.CacheUtil
import com.draletor.server.Server
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.tools.DoubleUtils
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the app's tests: each test gets a fresh server replacement (seed data) that every request
 * of the app goes to, and helpers to start the app, wait for the network and act as a user.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: Server

    @Before
    fun startServer() {
        server = Server.start(0)
        System.setProperty("draletor.server", server.url())
        userPause()
    }

    /**
     * A user's pause: navigateAction ignores a tap within 500 ms of its last, the picture picker one within 800 ms,
     * by the wall clock, which the test's clock doesn't move. Waiting for the app or moving its clock counts as one.
     */
    fun userPause() {
        Class.forName("com.draletor.mvvm.ext.NavigationExtKt").getDeclaredField("lastNavTime").run { isAccessible = true; setLong(null, 0L) }
        DoubleUtils::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(null, 0L) }
    }

    @After
    fun stopServer() = server.stop()

    /** Logged out, as after the settings' logout. */
    fun logout() {
        CacheUtil.setUser(null); CacheUtil.setIsLogin(false); CacheUtil.setToken("")
        appViewModel.userInfo.value = null
    }

    /** Runs the main looper until [done] holds; background requests finish meanwhile. */
    fun waitUntil(what: String, timeoutMs: Long = 60_000, done: () -> Boolean) {
        userPause()
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Moves the app's clock on, running what was posted for that time. */
    fun advance(ms: Long) {
        userPause()
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)
    }

    /** A later start (consent given before): the splash, then MainActivity with its tabs from the server. */
    fun launchMain(): MainActivity {
        CacheUtil.isFirst = false
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        advance(2_100)
        val main = startedActivity(welcome, MainActivity::class.java)
        waitUntil("main tabs") { main.findViewById<TabLayout>(R.id.tab_layout2)?.tabCount ?: 0 > 0 }
        return main
    }

    /** Builds and starts the activity that [from] asked for. */
    fun <T : Activity> startedActivity(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        check(intent.component?.className == type.name) { "started ${intent.component} instead of $type" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun nav(activity: FragmentActivity): NavController = Navigation.findNavController(activity, R.id.host_fragment)

    /** The destination fragment the nav host shows now. */
    fun currentFragment(activity: FragmentActivity): Fragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment ?: host.childFragmentManager.fragments.last()
    }

    /** Logs in as the owner of [mobile] through the app's own login view model, stored as the login screen does. */
    fun login(mobile: String = "13800000001"): UserInfo {
        val vm = RequestLoginRegisterViewModel()
        vm.getCaptcha()
        val captcha = result("captcha") { vm.getCaptcha.value }
        vm.sendSms(mobile, captcha.key, server.captchaCode())
        result("sms") { vm.getSmsCode.value }
        vm.loginReq(mobile, server.smsCode(mobile), "", "")
        val user = result("login") { vm.loginResult.value }
        CacheUtil.setUser(user)
        CacheUtil.setIsLogin(true)
        CacheUtil.setToken(user.sessionToken)
        appViewModel.userInfo.value = user
        return user
    }

    private fun <T> result(what: String, state: () -> ResultState<T>?): T {
        var data: T? = null
        waitUntil(what) {
            when (val s = state()) {
                is ResultState.Success -> { data = s.data; true }
                is ResultState.Error -> throw AssertionError("$what failed: ${s.error.errorMsg}")
                else -> false
            }
        }
        return data!!
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    /** The texts of the visible TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
