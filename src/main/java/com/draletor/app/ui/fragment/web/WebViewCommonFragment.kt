/*
 * Shows a web page inside a fragment, with a top bar, a progress bar and a JavaScript bridge.
 * `initView` runs `onCreateView`, which reads the URL, title and flags from the arguments before
 * `initWebView` builds the WebView, writes cookies and loads the page, because the load needs
 * `mUrl` to be set. `ExplorerWebViewClient` and `ExplorerWebViewChromeClient` post messages to
 * `ProgressHandler`, which animates the bar and hides it; page finish also updates the title, may
 * request a score reward and dismisses the loading dialog. Page scripts call
 * `MyJavascriptInterface` to share or cancel the account, and `createObserver` reacts to the
 * view-model results.
 */
package com.draletor.app.ui.fragment.web

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.ZoomButtonsController
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ViewUtils
import com.device.id.DeviceIdUtils
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.App
import com.draletor.app.app.appViewModel
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.toast
import com.draletor.app.app.popup.SharePopup
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.web.model.jsbridge.JsBridgeBean
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.StringUtils
import com.draletor.app.utils.share.ShareTypeManager
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUILangHelper
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Des: 普通的webview页面
 */
class  WebViewCommonFragment :  BaseVmFragment<WebViewViewModel>() {
    /**
     * Scoped to this fragment; `ScoreEvent` sends requests through it and `createObserver`
     * observes its results.
     */
    private val requestCollectViewModel: RequestCollectViewModel by viewModels()
    protected var mTopBarLayout: QMUITopBarLayout? = null

    /**
     * These views are assigned in `onCreateView` and `initWebView` and are later dereferenced with
     * `!!`, so any use before `initView` has run throws.
     */
    var mWebViewContainer: MyQMUIWebViewContainer? = null
    var mProgressBar: ProgressBar? = null
    protected var  mWebView :MyQDWebView? = null

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_BIG_PIC = "EXTRA_BIG_PIC"
        /**url需要先解码时设置这个标记**/
        const val EXTRA_NEED_DECODE = "EXTRA_NEED_DECODE"
        /**0 显示 loading**/
        private const val PROGRESS_PROCESS = 0
        /**1 不显示 loading**/
        private const val PROGRESS_GONE = 1
        /** The app's own H5 pages (https, on h5.example or an h5.….example host): only these get the session cookie and open inside the article page. */
        fun isAppPage(url: String) = url.startsWith("https:") && Uri.parse(url).host?.matches(Regex("h5(\\.[\\w-]+)?\\.example")) == true

        /**
         * First turns off the built-in zoom buttons through the settings flag. It then uses
         * reflection to replace WebView's private zoom controller with one whose controls are
         * hidden. A missing field or a denied access is caught and printed, so in that case only
         * the settings flag takes effect.
         */
        fun setZoomControlGone(webView:WebView) {
            webView.settings.displayZoomControls = false
            try {
                val field = WebView::class.java.getDeclaredField("mZoomButtonsController")
                field.isAccessible = true
                val mZoomButtonsController = ZoomButtonsController(webView)
                mZoomButtonsController.zoomControls.visibility = View.GONE
                try {
                    field[webView] = mZoomButtonsController
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Set only by `handleUrl`; it stays null when the URL argument is missing or empty, and
     * `initWebView` asserts it is non-null.
     */
    private var mUrl: String? = null
    private var mTitle: String? = null
    var mBigPic = false
    private var mNeedDecodeUrl = false
    /**参数 info 传过来的动态数据，用于判断是否增加积分**/
    var followFeedEntity:FollowFeedEntity? = null

    /**
     * Cached user, read once in `onCreateView`; `ScoreEvent` compares its uid with the feed
     * author's uid.
     */
    var userinfo:UserInfo? = null
    /**
     * Created in `onCreateView` before `initWebView`, so the client callbacks that post progress
     * messages always find a handler.
     */
    private var mProgressHandler: ProgressHandler? = null
    //分享
    internal var sharePop: SharePopup? = null

    /**页面加载完成的标志**/
    private var mIsPageFinished = false


    override fun layoutId(): Int {
        return R.layout.fragment_webview_common
    }

    override fun lazyLoadData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        onCreateView()
    }
    /**
     * Arguments are parsed first, then the views are looked up, and only then is the WebView set
     * up; `initWebView` needs both `mUrl` and the container.
     */
    fun onCreateView() {
        userinfo = CacheUtil.getUser()
        if(arguments!=null){
            var  bundle = requireArguments()
            followFeedEntity = bundle.getParcelable("info")
            val  url = bundle.getString(EXTRA_URL)
            mTitle = bundle.getString(EXTRA_TITLE)
            mNeedDecodeUrl = bundle.getBoolean(EXTRA_NEED_DECODE, false)
            // Any non-empty value turns the flag on, for example "1"; if the key is absent or
            // empty the flag stays false.
            mBigPic = !TextUtils.isEmpty(bundle.getString(EXTRA_BIG_PIC))
            // With a null or empty URL, `handleUrl` is skipped and `mUrl` stays null.
            if (url != null && url.isNotEmpty()) {
                handleUrl(url)

            }
        }

        mProgressHandler = ProgressHandler()
        // Looked up from the fragment's root view, which must already be inflated from `layoutId`.
        mTopBarLayout = view?.findViewById(R.id.topbar)
        mWebViewContainer =  view?.findViewById(R.id.webview_container)
        mProgressBar = view?.findViewById(R.id.progress_bar)

        initTopbar()
        //BaseWebView 初始化
        initWebView()
    }

    protected fun initTopbar() {
        mTopBarLayout!!.addLeftBackImageButton().setOnClickListener { nav().navigateUp() }
        updateTitle(mTitle)
    }

    //显示title
    private fun updateTitle(title: String?) {
        // Null or empty titles are ignored, so the bar keeps its last text. Any non-empty page
        // title replaces the title passed in the arguments.
        if (title != null && title != ""){
            mTitle = title
            mTopBarLayout!!.setTitle(mTitle)
        }
    }

    protected fun initWebView() {


        mWebView = MyQDWebView(context)
        // Exposes the methods of `MyJavascriptInterface` to scripts on the loaded page.
        mWebView!!.addJavascriptObject(MyJavascriptInterface(requireContext()), null)
        val needDispatchSafeAreaInset = needDispatchSafeAreaInset()
        mWebViewContainer!!.addWebView(mWebView!!, needDispatchSafeAreaInset)

        val layoutParams = mWebViewContainer!!.layoutParams as FrameLayout.LayoutParams
        // With `mBigPic` the container has a zero top margin and does not fit system windows, so
        // the page draws under the top bar. Otherwise it is pushed down by the theme's top bar
        // height.
        mWebViewContainer!!.fitsSystemWindows = !mBigPic
        layoutParams.topMargin = if (mBigPic) 0 else QMUIResHelper.getAttrDimen(context, R.attr.qmui_topbar_height)
        mWebViewContainer!!.layoutParams = layoutParams

        // For URLs starting with the QMUI team prefix the download runnable runs at once; any
        // other URL first needs the user to confirm a dialog.
        mWebView!!.setDownloadListener { url, _, _, _, _ ->
            val doDownload = Runnable {
            }

            if (url.startsWith("http://qmuiteam.com") || url.startsWith("https://qmuiteam.com")) {
                doDownload.run()
            } else {
                QMUIDialog.MessageDialogBuilder(context)
                        .setMessage("确认下载此文件？")
                        .addAction(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .addAction(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                            doDownload.run()
                        }
                        .setSkinManager(QMUISkinManager.defaultInstance(context))
                        .show()
            }
        }
        // Each getter builds a new client instance, so both are read exactly once here.
        mWebView!!.webChromeClient = webViewChromeClient
        mWebView!!.webViewClient = webViewClient
        mWebView!!.requestFocus(View.FOCUS_DOWN)
        //禁止WebView上的加减号
        setZoomControlGone(mWebView!!)


        // Cookies are written before `loadUrl` so that the very first request already carries
        // them.
        writeH5Cookie(this.mUrl!!)

        mWebView!!.loadUrl(mUrl!!)

        // This loading dialog is dismissed in `onPageFinished` or when the page calls
        // `accountCancel`.
        showLoading()

    }



    /**
     * 处理link
     * @param url
     */
    private fun handleUrl(url: String) {
        // When the flag is set, the URL is decoded once as UTF-8, so for example "a%20b" becomes
        // "a b". If decoding throws, the raw string is kept.
        var url = url
        if (mNeedDecodeUrl) {
            try {
                url = URLDecoder.decode(url, "utf-8")
            } catch (ignore: UnsupportedEncodingException) {

            }

            mUrl = url
        } else {
            mUrl = url
        }
    }

    /**
     * Returns a new client each time it is read; `needDispatchSafeAreaInset()` is passed as the
     * client's first constructor flag.
     */
    protected val webViewClient: QMUIWebViewClient
        get() = ExplorerWebViewClient(needDispatchSafeAreaInset())

    /**
     * Packs the message type into `what`, the target progress into `arg1` and the animation
     * duration in milliseconds into `arg2`. The handler then runs it on the looper it was created
     * on, which is the thread that ran `onCreateView`.
     */
    private fun sendProgressMessage(progressType: Int, newProgress: Int, duration: Int) {
        val message = Message()
        message.what = progressType
        message.arg1 = newProgress
        message.arg2 = duration
        mProgressHandler!!.sendMessage(message)
    }

    /**
     * Runs on the thread that created it, so `mProgressBar` is touched only from that thread.
     */
    inner class ProgressHandler : Handler() {
        /**
         * The current target value; 0 means no load is being shown. Both clients read it to decide
         * whether to post an update.
         */
        var mDstProgressIndex: Int = 0
        private var mDuration: Int = 0
        private var mAnimator: ObjectAnimator? = null

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                PROGRESS_PROCESS -> {
                    mIsPageFinished = false
                    mDstProgressIndex = msg.arg1
                    mDuration = msg.arg2
                    mProgressBar!!.visibility = View.VISIBLE

                    // A running animation is cancelled so two animators do not compete; the new
                    // one animates from the bar's current value to the target.
                    if (mAnimator != null && mAnimator!!.isRunning) {
                        mAnimator!!.cancel()
                    }

                    mAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", mDstProgressIndex)
                    mAnimator!!.duration = mDuration.toLong()
                    mAnimator!!.addListener(object : AnimatorListenerAdapter() {
                        // Hiding is scheduled 500 ms after the bar reaches 100, so the full bar is
                        // visible briefly.
                        override fun onAnimationEnd(animation: Animator) {
                            if (mProgressBar!!.progress == 100) {
                                this@ProgressHandler.sendEmptyMessageDelayed(PROGRESS_GONE, 500)
                            }
                        }
                    })
                    mAnimator!!.start()

                }

                PROGRESS_GONE -> {
                    // The target is reset to 0 so that the next `onPageStarted` starts again at
                    // 30.
                    mDstProgressIndex = 0
                    mDuration = 0


                    // Progress is zeroed before cancelling, because cancelling fires
                    // `onAnimationEnd`; the progress-100 check there then fails and no second hide
                    // is posted. A typical load: start animates to 30 over 500 ms, progress 60
                    // animates to 60 over 100 ms, and finish hides the bar at once.
                    mProgressBar!!.progress = 0
                    mProgressBar!!.visibility = View.GONE

                    if (mAnimator != null && mAnimator!!.isRunning) {
                        mAnimator!!.cancel()
                    }
                    mAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", 0)
                    mAnimator!!.duration = 0
                    mAnimator!!.removeAllListeners()
                    mIsPageFinished = true
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebViewContainer!!.destroy()
        mWebView = null
    }

    /**
     * The anonymous subclass only delegates to its superclass, so it behaves like
     * `ExplorerWebViewChromeClient`.
     */
    protected val webViewChromeClient: WebChromeClient
        get() = object : ExplorerWebViewChromeClient(this) {

            override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                super.onShowCustomView(view, callback)
            }

            /**
             * 退出全屏时隐藏视图
             */
            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        }


    /**
     * 网页需要注入的Javascript 方法写下面
     */
    inner class MyJavascriptInterface constructor(context: Context) {
        @JavascriptInterface
        fun bridgeInit(obj: Any) {

        }

        @JavascriptInterface
        fun nativeShare(obj: Any) {
            // The payload's string form is parsed as JSON into `JsBridgeBean`. `type` picks the
            // channel: "1" is WeChat friends, "2" is Moments, "3" is Weibo with share code 14
            // instead of 4, and "5" opens the share popup; other values share nothing.
            var bean = GsonUtils.fromJson(obj.toString(), JsBridgeBean::class.java)
            val url = bean.url
            val title = bean.title
            val desc = bean.desc
            val shareImg = bean.shareImg
            val attribute = bean.type
            when (attribute) {
                "1" -> {
                    val wechat = ShareSDK.getPlatform(Wechat.NAME)
                    // Because the constructor parameter is not a property, `context` here resolves
                    // to the outer fragment's context.
                    ShareTypeManager(context as Activity, wechat, null).shareShow(4, title, desc, url, shareImg, "", context as Activity)
                }
                "2" -> {
                    val circle = ShareSDK.getPlatform(WechatMoments.NAME)
                    ShareTypeManager(context as Activity, circle, null).shareShow(4, title, desc, url, shareImg, "", context as Activity)
                }
                "3" -> {
                    val weibo = ShareSDK.getPlatform(SinaWeibo.NAME)
                    ShareTypeManager(context as Activity, weibo, null).shareShow(14, title, desc, url, shareImg, "", context as Activity)
                }
                "4" -> {//app
                }
                "5" -> {//link
                    // For the popup path, the file id, type, uid and create time are passed as
                    // empty strings.
                    ViewUtils.runOnUiThread { showSharePopup("","","",title,desc,shareImg,url,"") }
                  }
            }
            // Logs the raw payload for every call, whatever the type.
            Log.e("jsbridge_dev", "nativeShare" + obj)
        }

        //注销账号
        @JavascriptInterface
        fun accountCancel(obj: Any) {
            // The loading dialog is dismissed first. The view-model result comes back through
            // `cancelAccountViewModel`, which `createObserver` observes.
            ViewUtils.runOnUiThread {
                dismissLoading()
                // Only the account-cancel page that the settings open may cancel the account.
                if (mWebView?.url?.startsWith("https://h5.app.example/site/accountCancel") == true) mViewModel.cancelAccount()
            }
        }
    }

    /**
     * 供js 调用，分享页面内容到其他分享渠道
     */
    fun showSharePopup(fileid: String,mType:String,uid: String,title: String, text: String, imageurl: String,url:String,createtime:String) {
        // A new popup is built only when there is none or the previous one has been dismissed. It
        // is shown only while it reports dismissed, so an open popup is not shown a second time.
        if (sharePop == null || sharePop!!.isDismiss){
            sharePop = SharePopup(requireContext(), object : SharePopup.OnClickBottomBtnListener {
                override fun onClickBottomBtn(type: Int) {
                    // Type 8 opens the report screen with the file id and type; every click,
                    // including type 8, then dismisses the popup.
                    if(type == 8){
                        var bundle = Bundle()
                        bundle.putString("fileid",fileid)
                        bundle.putString("mType",mType)
                        nav().navigate(R.id.action_to_ReportFragment, bundle)
                    }

                    sharePop!!.dismiss()


                }
            }, fileid,mType,uid, title, text, imageurl, url,createtime)
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .asCustom(sharePop)
        }
        if(sharePop!!.isDismiss){
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .asCustom(sharePop)
            sharePop!!.show()
        }


    }


    /**
     * 扩展 WebViewClient
     */
    protected inner class ExplorerWebViewClient(needDispatchSafeAreaInset: Boolean) : QMUIWebViewClient(needDispatchSafeAreaInset, true) {

        /**
         * The page title fills the bar only when no title is set yet. The bar starts at 30 over
         * 500 ms only when the handler is idle (target 0), so a start during an active load does
         * not restart it.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (QMUILangHelper.isNullOrEmpty(mTitle)) {
                updateTitle(view.title)
            }
            if (mProgressHandler!!.mDstProgressIndex == 0) {
                sendProgressMessage(PROGRESS_PROCESS, 30, 500)
            }
        }


        /**
         * Makes the container visible and hides the bar immediately; PROGRESS_GONE ignores the 100
         * and 0 arguments.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            mWebViewContainer!!.visibility = View.VISIBLE
            sendProgressMessage(PROGRESS_GONE, 100, 0)
            if (QMUILangHelper.isNullOrEmpty(mTitle)) {
                updateTitle(view.title)
            }

            //增加积分
            ScoreEvent()
            dismissLoading()

        }
    }

    /**
     * Runs only for URLs containing "linkDetail". For example, author uid 7 and user uid 7 sends
     * no request, while author 7 and user 9 requests score type 2. A known author with no cached
     * user returns early. With no feed entity the uid is "", so the request is sent even when no
     * one is logged in.
     */
    private fun ScoreEvent() {
        if(mUrl!!.contains("linkDetail")){
            var  uid = ""
            if(followFeedEntity!=null) {
                if (followFeedEntity!!.userInfo != null) {
                    uid = followFeedEntity!!.userInfo!!.uid.toString()
                }
            }
              if(!StringUtils.isEmpty(uid)){
                  if(userinfo==null) return
                  if(uid== userinfo!!.uid.toString()) return
              }
              requestCollectViewModel.scoreEvent(2)

        }
    }

    /**
     * A nested class holding the fragment reference, which lets it reach the fragment's private
     * handler and methods.
     */
    open class ExplorerWebViewChromeClient(private val mFragment: WebViewCommonFragment) : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Only progress beyond the current target is forwarded, animated over 100 ms. With a
            // target of 30, a value of 10 is ignored and 45 animates to 45.
            if (newProgress > mFragment.mProgressHandler!!.mDstProgressIndex) {
                mFragment.sendProgressMessage(PROGRESS_PROCESS, newProgress, 100)
            }
        }


        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // Uses `view.title` rather than the `title` parameter; `updateTitle` skips it when it
            // is empty.
            mFragment.updateTitle(view.title)
        }

        /**
         * 进入全屏时回调
         * @param view
         * @param callback
         */
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Calls `onCustomViewHidden` at once, so full-screen requests such as video are
            // declined and content stays in the page.
            callback.onCustomViewHidden()
        }

        /**
         * 退出全屏时隐藏视图
         */
        override fun onHideCustomView() {}
    }

    /**
     * Always true; the same value goes to the container and to each new `ExplorerWebViewClient`.
     */
    protected fun needDispatchSafeAreaInset(): Boolean {
        return true
    }

    override fun createObserver() {
        // On success the login flag, cached user and token are cleared, the shared user info is
        // set to null and the screen navigates up; on failure the message from the result is
        // shown.
        mViewModel.cancelAccountViewModel.observe(this, Observer {
            dismissLoading()
            it?.let {
                if (it.success) {
                    toast("账户已注销")
                    CacheUtil.setIsLogin(false)
                    CacheUtil.setUser(null)
                    CacheUtil.setToken("")
                    appViewModel.userInfo.value = null
                    nav().navigateUp()
                } else {
                    toast(it.msg)
                }
            }
        })
        requestCollectViewModel.apply {
            // Every non-null result triggers a user refresh event; the toast appears only when the
            // score is not "0".
            scoreEventViewModel.observe(this@WebViewCommonFragment, { ret ->
                ret?.let {
                    eventViewModel.userRefreshEvent.value = true
                    if(ret.score=="0")return@observe
                    toast("获取"+ret.score+"积分奖励")

                }
            })
        }
    }



    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    fun writeH5Cookie(url: String) {

        // Cookie handling: the sync manager is initialised first so that the pre-Lollipop `sync`
        // branch below can use it.
        CookieSyncManager.createInstance(requireContext())
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Removes all stored cookies for every site before the two cookies for this URL are set.
        cookieManager.removeAllCookie()
        val user = CacheUtil.getUser()

        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)
        // The session token is sent only when a user is cached and `isAppPage` accepts the URL.
        // For example, an https page on an h5 host gets the token, while http or any other host
        // gets an empty `sessionToken` cookie.
        val sessionToken = if (user != null && isAppPage(url)) user.sessionToken else ""
        cookieManager.setCookie(url, "deviceID=$deviceId")
        cookieManager.setCookie(url, "sessionToken=$sessionToken")

        // On Lollipop and later, `flush` persists the cookies; older versions sync them through
        // `CookieSyncManager`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush()
        } else {
            CookieSyncManager.createInstance(requireContext())
            CookieSyncManager.getInstance().sync()
        }
    }
}
