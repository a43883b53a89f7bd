/*
 * Robolectric tests for the library. They check that SignInterceptor signs a form request the way
 * a server would recompute it, and that EventLiveData gives an observer only values set after it
 * subscribed. They also check that both request forms report a server failure and the data, and
 * that the base activity and fragment run their hooks and show and dismiss the loading dialog.
 * setUp sets appContext before each test because CacheUtil opens its preferences through it.
 */
package com.draletor.mvvm

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import android.os.Bundle
import com.draletor.mvvm.base.activity.BaseVmActivity
import com.draletor.mvvm.base.appContext
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.callback.livedata.event.EventLiveData
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.network.ApiResponse
import com.draletor.mvvm.network.AppException
import com.draletor.mvvm.network.interceptor.SignInterceptor
import com.draletor.mvvm.state.ResultState
import com.draletor.mvvm.util.CacheUtil
import com.draletor.mvvm.util.Sha1
import com.google.gson.Gson
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MvvmLibraryTest {

    @Before
    fun setUp() {
        appContext = RuntimeEnvironment.getApplication()
    }

    /** Sends [request] through SignInterceptor and returns what would go on the wire. */
    private fun signed(request: Request): Request {
        // A second interceptor after SignInterceptor captures the rewritten request and answers
        // 200 with an empty body, so nothing reaches the network. The !! fails the test if the
        // chain never got this far.
        var sent: Request? = null
        OkHttpClient.Builder().addInterceptor(SignInterceptor()).addInterceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }.build().newCall(request).execute().close()
        return sent!!
    }

    @Test
    fun formValuesSurviveSigningAndMatchTheServerCheck() {
        CacheUtil.setToken("session-1")
        // The value mixes &, =, +, a space and non-ASCII text, so a signing step that re-encodes
        // the form would change it and fail the equality below.
        val value = "a&b=c+d e 中文"
        val sent = signed(Request.Builder().url("http://127.0.0.1:8765/api/search")
            .post(FormBody.Builder().add("keyword", value).add("source", "3").build()).build())
        // The cast requires the signed request to still carry a FormBody.
        val body = sent.body as FormBody
        val fields = (0 until body.size).associate { body.name(it) to body.value(it) }
        assertEquals(value, fields["keyword"])
        assertEquals("3", fields["source"])
        // The server's check: fields but sign, then the signed headers, encoded, sorted, joined.
        val signMap = fields.filterKeys { it != "sign" }.toMutableMap()
        listOf("nonce", "timestamp", "authtoken", "sessionToken", "version", "appVersion")
            .forEach { h -> sent.header(h)?.let { signMap[h] = it } }
        assertEquals("session-1", signMap["sessionToken"])
        // URLEncoder writes a space as "+" and a literal "+" as "%2B", so replacing "+" afterwards
        // only affects spaces. For example, "c+d e" becomes "c%2Bd+e" and then "c%2Bd%20e".
        val pre = signMap.toSortedMap().entries
            .joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8").replace("+", "%20")}" }
        assertEquals(Sha1.getSha1(pre), fields["sign"])
        // Pins getSha1 to a fixed expected digest of "abc", so a change in byte encoding or hex
        // formatting fails here.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1.getSha1("abc"))
    }

    @Test
    fun eventLiveDataGivesOnlyLaterValues() {
        // The owner is already RESUMED, so observe delivers values at once.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle() = registry
        }
        val event = EventLiveData<Int>()
        event.value = 1
        val seen = mutableListOf<Int>()
        event.observe(owner) { seen.add(it) }
        event.value = 2
        // 1 was set before observing; a plain LiveData would replay it, so this list proves only
        // later values arrive.
        assertEquals(listOf(2), seen)
    }

    @Test
    fun requestReportsServerFailureAndData() {
        val vm = BaseViewModel()
        // Gson fills the raw ApiResponse. The callback form should pass this failure to error with
        // code 10007 and the message "sent".
        val failed = Gson().fromJson("""{"success":false,"code":10007,"msg":"sent","info":null}""", ApiResponse::class.java)
        var error: AppException? = null
        vm.request({ failed as ApiResponse<Any> }, { }, { error = it })
        val state = MutableLiveData<ResultState<String>>()
        val states = mutableListOf<ResultState<String>>()
        // observeForever records every state in the order it is set.
        state.observeForever { states.add(it) }
        val ok = Gson().fromJson("""{"success":true,"msg":"","info":"x"}""", ApiResponse::class.java)
        @Suppress("UNCHECKED_CAST")
        vm.request({ ok as ApiResponse<String> }, state, true)
        // The requests move to Dispatchers.IO and come back through the main looper. Sleeping and
        // then draining the looper, 20 times over, gives both requests time to finish.
        repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(10007, error!!.errCode)
        assertEquals("sent", error!!.errorMsg)
        assertTrue(states[0] is ResultState.Loading)
        assertEquals("x", (states[1] as ResultState.Success).data)
    }

    /**
     * Records each hook and loading call, so the test can check their order.
     */
    class HostActivity : BaseVmActivity<BaseViewModel>() {
        val calls = mutableListOf<String>()
        override fun layoutId() = android.R.layout.list_content
        override fun initView(savedInstanceState: Bundle?) { calls.add("initView") }
        override fun createObserver() { calls.add("createObserver") }
        override fun showLoading(message: String) { calls.add("show $message") }
        override fun dismissLoading() { calls.add("dismiss") }
    }

    class PageFragment : BaseVmFragment<BaseViewModel>() {
        val calls = mutableListOf<String>()
        override fun layoutId() = android.R.layout.simple_list_item_1
        override fun initView(savedInstanceState: Bundle?) { calls.add("initView") }
        override fun createObserver() { calls.add("createObserver") }
        override fun initData() { calls.add("initData") }
        override fun lazyLoadData() { calls.add("lazyLoadData") }
        override fun showLoading(message: String) { calls.add("show $message") }
        override fun dismissLoading() { calls.add("dismiss") }
    }

    @Test
    fun baseScreensRunTheirHooksAndLoadingEvents() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        assertEquals(listOf("initView", "createObserver"), activity.calls)
        val fragment = PageFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // After pausing and resuming again, the list below must still hold lazyLoadData exactly
        // once, after initData.
        fragment.onPause(); fragment.onResume()
        assertEquals(listOf("initView", "createObserver", "initData", "lazyLoadData"), fragment.calls)
        val ok = Gson().fromJson("""{"success":true,"msg":"","info":"x"}""", ApiResponse::class.java)
        @Suppress("UNCHECKED_CAST")
        fragment.mViewModel.request({ ok as ApiResponse<String> }, {}, {}, true, "wait")
        activity.mViewModel.request({ ok as ApiResponse<String> }, {}, {}, true, "wait")
        repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // drop skips the hook entries. Each screen lists exactly one show and one dismiss although
        // both requests ran, so a screen reacts only to its own view model.
        assertEquals(listOf("show wait", "dismiss"), fragment.calls.drop(4))
        assertEquals(listOf("show wait", "dismiss"), activity.calls.drop(2))
    }
}
