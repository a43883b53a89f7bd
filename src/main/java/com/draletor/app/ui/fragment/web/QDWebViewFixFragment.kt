/*
 * Shows a post, article or poster detail page (type code "0", "1" or "2") in a hybrid WebView and
 * ties it to native actions. The arguments, or a later detailsEvent bundle, supply the URL, the
 * type and a FollowFeedEntity. The URL is optionally decoded, the device id and session token are
 * set as cookies, and then the page loads. Load progress flows from both web clients through
 * sendProgressMessage into ProgressHandler. The page calls native code through
 * MyJavascriptInterface, and native code answers through callHandler. Like, collect and comment
 * results come back in createObserver, which refreshes the stat bean that sets the icons and
 * decides what the next tap does.
 */
package com.draletor.app.ui.fragment.web

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ZoomButtonsController
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ViewUtils
import com.bumptech.glide.Glide
import com.device.id.DeviceIdUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.draletor.app.R
import com.draletor.app.app.App
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.toast
import com.draletor.app.app.util.ScreenUtil
import com.draletor.app.data.model.bean.ImageViewInfo
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.web.model.ArticelStatBean
import com.draletor.app.ui.fragment.web.model.jsbridge.JsBridgeBean
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.CustomToAst
import com.draletor.app.utils.ImagePreviewLoader
import com.draletor.app.utils.SoftInputManager
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUILangHelper
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Fragment state is read both by UI callbacks and by JavaScript bridge methods. The bridge methods
 * switch to the UI thread before they touch it.
 */
class QDWebViewFixFragment : BaseVmFragment<WebViewViewModel>() {

    /**
     * Tag that names the floating like window. Every EasyFloat show, hide, isShow and dismiss call
     * in this class uses it, so they all act on the same float.
     */
    private val TAG_FLOAT_GOOD = "good"
    var builder: EasyFloat.Builder? = null

    /**
     * Created in onCreateView before initWebView, because both web clients read mDstProgressIndex
     * from it as soon as the page starts loading.
     */
    private lateinit var mProgressHandler: ProgressHandler
    /**
     * Type code compared as a string: "0", "1" and "2" pick the top bar buttons and float
     * visibility. It is passed with !! to view model calls and converted with toInt for comments,
     * so it must hold an integer string.
     */
    private var mType: String? = "0"
    private var mUrl: String? = null
    private var mTitle: String? = null
    /**
     * Item id as text. While it is null, the like, collect and stat requests are skipped.
     */
    private var mAID: String? = null
    /**
     * Numeric form of mAID, 0 when mAID is empty. A reply from the page (bridge action 1)
     * overwrites it, and a successful comment submit restores it from mAID.
     */
    var aId = 0L;
    var toUid: Long = 0//评论被回复人的id
    /**
     * Reply target set by the page for nested replies. It and toUid are reset to 0 after a
     * successful submit, so the next comment goes to the item itself.
     */
    var parentID: Long = 0
    var grandParentID: Long = 0

    /**
     * Views inside the floating window, looked up once when EasyFloat inflates its layout. Until
     * then they are null, which is why other code null-checks them.
     */
    var layout_normal: FrameLayout? = null
    var iv_good_submit: ImageView? = null

    /**
     * String form of the entity status. For types "1" and "2", "0" hides the like float and lets
     * the author delete the item.
     */
    private var status: String = ""
    /**
     * Last action code sent to checkLike: 4 when not yet praised, 5 when already praised, 6 when
     * not collected, 7 when collected. The clickStatus observer reads it back to choose the toast.
     */
    private var eventType = 0;
    private var mNeedDecodeUrl: Boolean = false
    /**
     * True when the entity has a non-empty bigPic. Then, for non-poster types, the top bar starts
     * hidden and the web container fills the space under it.
     */
    var mBigPic: Boolean = false
    private var mIsPageFinished: Boolean = false

    private val createProjectViewModel: CreateViewModel by viewModels()
    private val requestCollectViewModel: RequestCollectViewModel by viewModels()
    /**
     * Cached user, read once in onCreateView. It is used for the ownership checks, the score check
     * and the sessionToken cookie.
     */
    var userinfo: UserInfo? = null
    /**
     * Latest stat from the view model, null until the first reply. While it is null, both `==
     * true` checks fail, so a tap is sent as like (4) or collect (6).
     */
    var articelStatBean: ArticelStatBean? = null

    protected var softInputManager: SoftInputManager? = null

    protected lateinit var mTopBarLayout: QMUITopBarLayout
    lateinit var mWebViewContainer: MyQMUIWebViewContainer

    protected var mWebView: MyQDWebView? = null

    var mProgressBar: ProgressBar? = null
    var followFeedEntity: FollowFeedEntity? = null

    /**
     * Built on first use and then reused, so typed text stays between openings until cancel or a
     * successful submit clears it.
     */
    var qmuiBottomSheet: BottomSheetDialog? = null

    /**
     * Called from initView, not by the framework as Android's onCreateView. The arguments are
     * parsed first because initWebView loads mUrl and needs the cookie already written. The
     * progress handler must exist before the web view, and initFlowView runs after initTopbar
     * because it adds buttons to the top bar.
     */
    fun onCreateView() {
        userinfo = CacheUtil.getUser()
        val bundle = arguments
        if (bundle != null) {
            val url = bundle.getString(EXTRA_URL)
            if (bundle.containsKey(EXTRA_TYPE)) {
                mType = bundle.getString(EXTRA_TYPE)
            }
            if (bundle.containsKey("info")) {
                followFeedEntity = bundle.getParcelable<FollowFeedEntity>("info")
                mAID = followFeedEntity!!.fileID.toString()
                mTitle = followFeedEntity!!.title
                status = followFeedEntity!!.status.toString()
                mBigPic = !TextUtils.isEmpty(followFeedEntity!!.bigPic)
            }
            // For example, mAID "123" gives 123, and null or "" gives 0. A non-numeric id would
            // make toLong throw.
            aId = if (TextUtils.isEmpty(mAID)) 0 else mAID!!.toLong()
            mNeedDecodeUrl = bundle.getBoolean(EXTRA_NEED_DECODE, false)
            if (url != null && url.isNotEmpty()) {
                handleUrl(url)
                writeH5Cookie(url)
            }
        }
        mProgressHandler = ProgressHandler()
        mTopBarLayout = requireView().findViewById(R.id.topbar)
        mWebViewContainer = requireView().findViewById(R.id.webview_container)
        mProgressBar = requireView().findViewById(R.id.progress_bar)
        // Type "2" always shows the top bar. Other types show it only without a big picture;
        // otherwise it keeps its layout visibility until onScrollWebContent reveals it.
        if (mType == "2") {
            mTopBarLayout.visibility = View.VISIBLE
        } else {
            if (!mBigPic) {
                mTopBarLayout.visibility = View.VISIBLE
            }
        }
        initTopbar()
        initWebView()
        //初始化悬浮窗
        initFlowView()
        //收藏
        requireView().findViewById<ImageView>(R.id.iv_collect).setOnClickListener {
            // Tapping collect on an item the stat marks as collected sends 7 (remove); otherwise
            // it sends 6. With no mAID the tap does nothing.
            if (null != mAID) {
                if (articelStatBean?.isCollect == true) {//已经收藏
                    eventType = 7
                    mViewModel.checkLike(mType!!, mAID!!, eventType)
                } else {//未收藏
                    eventType = 6
                    mViewModel.checkLike(mType!!, mAID!!, eventType)
                }
            }
        }
        //分享
        requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("mType", mType)
            bundle.putParcelable("info", followFeedEntity)
            nav().navigate(R.id.action_to_shareFragment, bundle);
        }

    }

    /**
     * Asks for a score reward only on URLs containing one of the three path fragments. It returns
     * early when the author uid is known and either no one is logged in or the viewer is the
     * author: author 42 and viewer 42 gives no request. With no author info, uid is "" and the
     * request is sent. It is called with 2 when a page finishes and with 5 after a comment.
     */
    private fun ScoreEvent(scorvalue: Int) {
        if (mUrl!!.contains("creativeTrends") || mUrl!!.contains("creativeArticle") || mUrl!!.contains(
                "detailArticle"
            )
        ) {
            val uid = if (followFeedEntity?.userInfo != null) followFeedEntity!!.userInfo!!.uid.toString() else ""
            if (!StringUtils.isEmpty(uid)) {
                if (userinfo == null || uid == userinfo!!.uid.toString()) {
                    return
                }
            }
            requestCollectViewModel.scoreEvent(scorvalue)
        }
    }

    /**
     * 内容详情的悬浮窗
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    EasyFloat.show(TAG_FLOAT_GOOD)
                }
            }
        }
    }

    /**
     * The setLayout callback runs when EasyFloat inflates the float. The views and their
     * visibility are set only on the first inflation, but the like click listener is set on every
     * call. The rest of the method adds top bar buttons by type and ownership, and wires the
     * comment icon.
     */
    private fun initFlowView() {
        builder = EasyFloat.with(requireActivity()).setTag(TAG_FLOAT_GOOD)
        builder?.setLayout(R.layout.view_float) { view ->
            if (iv_good_submit == null) {
                iv_good_submit = view.findViewById(R.id.iv_good_submit)
                layout_normal = view.findViewById(R.id.layout_normal)
                // Type "0" always shows the like button. Types "1" and "2" hide it while status is
                // "0".
                if (mType == "0") {
                    //天下贴详情（√）
                    layout_normal!!.visibility = View.VISIBLE
                } else if (mType == "1") {
                    //作品详情(文章)（√）
                    if (status == "0") {
                        //未公开不显示点赞
                        layout_normal!!.visibility = View.GONE
                    } else {
                        layout_normal!!.visibility = View.VISIBLE
                    }
                } else if (mType == "2") {
                    //海报详情(√）
                    if (status == "0") {
                        //未公开不显示点赞
                        layout_normal!!.visibility = View.GONE
                    } else {
                        layout_normal!!.visibility = View.VISIBLE
                    }
                }
            }
            layout_normal!!.setOnClickListener {
                if (null != mAID) {
                    // Same toggle as collect: an item already praised sends 5, otherwise 4. The
                    // clickStatus observer refetches the stat afterwards, so the next tap flips
                    // direction.
                    if (articelStatBean?.isPraise == true) {//已经点赞
                        eventType = 5
                        mViewModel.checkLike(mType!!, mAID!!, eventType)
                    } else {//未点赞
                        eventType = 4
                        mViewModel.checkLike(mType!!, mAID!!, eventType)
                    }
                }
            }
        }

        //设置贴附方向
        builder?.setSidePattern(SidePattern.RESULT_HORIZONTAL)

        //设置显示区域
        builder?.setLocation(
            0, Math.round(
                ScreenUtil.getScreenHeightPx(
                    requireActivity()
                ) * 0.7f
            )
        )

        //设置是否可拖动
        builder?.setDragEnable(false)
        builder?.registerCallbacks(FloatWindowCallbacks())

        // Shows the float only when no float with this tag is already visible, so it is not shown
        // twice.
        if (!EasyFloat.isShow(TAG_FLOAT_GOOD)) {
            builder!!.show()
        }

        // Viewer uid, "" for a guest, so the ownership checks below never match a guest.
        val uid = if (userinfo != null) {
            userinfo!!.uid.toString()
        } else {
            ""
        }

        // Posts get only a "more" button that opens the share screen with the type and entity.
        if (mType == "0") {
            mTopBarLayout.addRightImageButton(
                R.mipmap.ic_details_more,
                2
            ).setOnClickListener {
                val bundle = Bundle()
                bundle.putString("mType", mType)
                bundle.putParcelable("info", followFeedEntity)
                nav().navigate(R.id.action_to_shareFragment, bundle);
            }
        } else if (mType == "1") {
            //作品
            if (status == "0" && followFeedEntity!!.userInfo != null && followFeedEntity!!.userInfo!!.uid.toString() == uid) {
                mTopBarLayout.addRightImageButton(
                    R.mipmap.ic_details_del,
                    2
                ).setOnClickListener {
                    createProjectViewModel.deleteOffical(aId)
                }
                requireView().findViewById<ConstraintLayout>(R.id.layout_submit).visibility =
                    View.GONE
                // layout_normal may not be inflated yet. In that case the float's own setLayout
                // callback applies its type and status rule instead.
                if (layout_normal != null) layout_normal!!.visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layout_submit).visibility =
                    View.VISIBLE;
                if (layout_normal != null) layout_normal!!.visibility = View.VISIBLE
                mTopBarLayout.addRightImageButton(
                    R.mipmap.ic_details_more,
                    2
                ).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("mType", mType)
                    bundle.putParcelable("info", followFeedEntity)
                    nav().navigate(R.id.action_to_shareFragment, bundle);
                }
            }
        } else if (mType == "2") {
            //海报
            if (status == "0" && followFeedEntity!!.userInfo != null && followFeedEntity!!.userInfo!!.uid.toString() == uid) {
                mTopBarLayout.addRightImageButton(
                    R.mipmap.ic_details_del,
                    2
                ).setOnClickListener {
                    createProjectViewModel.changeCreativeStatus(aId, -1)
                }
                requireView().findViewById<ConstraintLayout>(R.id.layout_submit).visibility =
                    View.GONE
                if (layout_normal != null) layout_normal!!.visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layout_submit).visibility =
                    View.VISIBLE;
                if (layout_normal != null) layout_normal!!.visibility = View.VISIBLE
                mTopBarLayout.addRightImageButton(
                    R.mipmap.ic_details_more,
                    2
                ).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("mType", mType)
                    bundle.putParcelable("info", followFeedEntity)
                    nav().navigate(R.id.action_to_shareFragment, bundle);
                }
            }
        }
        //评论详情点击事件
        requireView().findViewById<ImageView>(R.id.iv_message).setOnClickListener {
            //点击查看评论
            val info = CacheUtil.getUser()
            // Sends the current user as JSON, or "" for a guest, to the page's onGoToCommentN2H
            // handler. What happens next is left to the page.
            val uInfo = if (null != info) Gson().toJson(info) else ""
            mWebView?.callHandler("onGoToCommentN2H", arrayOf<Any>(uInfo)) { _: JSONObject? ->
                //返回js处理信息
            }
        }
    }

    /**
     * The back button navigates up. The title is set from the entity title when one was given, and
     * tapping the comment field opens the input sheet.
     */
    protected fun initTopbar() {
        mTopBarLayout.addLeftBackImageButton().setOnClickListener {
            nav().navigateUp()
        }
        updateTitle(mTitle)
        requireView().findViewById<TextView>(R.id.et_message).setOnClickListener {
            showInputDialog()
        }
    }

    /**
     * 评论点击事件
     */
    fun showInputDialog() {
        //这里的布局文件是我们自定义的底部弹窗。
        if (qmuiBottomSheet == null) {
            qmuiBottomSheet = BottomSheetDialog(
                requireContext(),
                R.style.BottomSheetEdit
            )
            qmuiBottomSheet?.setContentView(R.layout.layout_input)
            qmuiBottomSheet?.apply {
                val tvCancel = findViewById<TextView>(R.id.tv_cancel)
                //弹窗取消事件
                tvCancel?.setOnClickListener {
                    val etContent = findViewById<EditText>(R.id.et_input_comment)
                    etContent?.setText("")
                    // Clearing the text before cancel means a cancelled draft is not shown when
                    // the sheet opens again.
                    cancel()
                }
                val etContent = findViewById<EditText>(R.id.et_input_comment)
                etContent?.addTextChangedListener(InputTextWatcher(this, this@QDWebViewFixFragment))
                //底部弹窗提交事件
                val tvSubmit = findViewById<TextView>(R.id.tv_submit)
                tvSubmit?.setOnClickListener {
                    val content: String =
                        findViewById<EditText>(R.id.et_input_comment)?.getText().toString()
                    // Empty input only shows a toast. A guest gets the keyboard hidden, the sheet
                    // closed and a login screen. Otherwise the comment is sent with the current
                    // reply target (toUid, parentID, grandParentID, aId) and the type as an Int.
                    if (content.isNotEmpty() && content.length > 0) {
                        if (!CacheUtil.isLogin()) {
                            QMUIKeyboardHelper.hideKeyboard(etContent)
                            cancel()
                            // Login navigation is launched in the view lifecycle scope, so it is
                            // dropped if the view is already gone.
                            viewLifecycleOwner.lifecycleScope.launch {
                                this@QDWebViewFixFragment.navigateToLogin()
                            }
                        } else {
                            mViewModel.submitComment(aId.toString(),toUid,parentID,grandParentID,content,mType!!.toInt())
                            QMUIKeyboardHelper.hideKeyboard(findViewById(R.id.et_input_comment))
                        }
                    } else {
                        toast("请输入评论内容")
                    }
                }
            }

            qmuiBottomSheet?.show()

            //设置自动弹出键盘
            QMUIKeyboardHelper.showKeyboard(
                qmuiBottomSheet?.findViewById<EditText>(R.id.et_input_comment),
                true
            )
        } else {
            qmuiBottomSheet?.show()
            //设置自动弹出键盘
            QMUIKeyboardHelper.showKeyboard(
                qmuiBottomSheet?.findViewById<EditText>(R.id.et_input_comment),
                true
            )
        }
    }

    /**
     * Ignores null or empty titles so a page without a title keeps the current one. Storing the
     * title in mTitle makes the onPageStarted and onPageFinished fallbacks skip later pages, while
     * onReceivedTitle still updates it every time.
     */
    private fun updateTitle(title: String?) {
        if (title == null || title == "") {
            return
        }
        mTitle = title
        mTopBarLayout.setTitle(mTitle)
    }

    protected fun initWebView() {
        // Registers the bridge object with a null namespace, adds the web view to the container
        // with the safe-area flag, and forwards scroll changes to onScrollWebContent.
        val webView = MyQDWebView(context)
        mWebView = webView

        webView.addJavascriptObject(
            MyJavascriptInterface(requireContext()),
            null
        );
        val needDispatchSafeAreaInset = needDispatchSafeAreaInset()
        mWebViewContainer.addWebView(webView, needDispatchSafeAreaInset)
        mWebViewContainer.setCustomOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollWebContent(
                scrollX,
                scrollY,
                oldScrollX,
                oldScrollY
            )
        }
        // Non-poster pages with a big picture get no top margin and no system-window fitting, so
        // content runs under the hidden top bar. Every other case is pushed down by the top bar
        // height.
        if (mType != "2") {
            val params = mWebViewContainer.layoutParams as FrameLayout.LayoutParams
            mWebViewContainer.fitsSystemWindows = !mBigPic
            params.topMargin =
                if (mBigPic) 0 else QMUIResHelper.getAttrDimen(
                    context,
                    R.attr.qmui_topbar_height
                )
            mWebViewContainer.layoutParams = params
        } else {
            val params = mWebViewContainer.layoutParams as FrameLayout.LayoutParams
            mWebViewContainer.fitsSystemWindows = true
            params.topMargin =
                QMUIResHelper.getAttrDimen(context, R.attr.qmui_topbar_height)
            mWebViewContainer.layoutParams = params
        }
        webView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String, userAgent: String,
                contentDisposition: String, mimetype: String, contentLength: Long
            ) {
                // Downloads whose URL starts with either of these two prefixes go straight to
                // doDownload. Any other URL first asks for confirmation.
                if (url.startsWith("http://qmuiteam.com") || url.startsWith("https://qmuiteam.com")) {
                    doDownload(url)
                } else {
                    QMUIDialog.MessageDialogBuilder(context)
                        .setMessage("确认下载此文件？")
                        .addAction(R.string.cancel) { dialog, index -> dialog.dismiss() }
                        .addAction(R.string.ok) { dialog, index ->
                            dialog.dismiss()
                            doDownload(url)
                        }
                        .setSkinManager(QMUISkinManager.defaultInstance(context))
                        .show()
                }
            }

            private fun doDownload(url: String) {

            }
        })
        // The clients are attached before loadUrl so the first page's start, progress and finish
        // events reach the progress bar and title logic.
        webView.webChromeClient = getWebViewChromeClient()
        webView.webViewClient = getWebViewClient()
        webView.requestFocus(View.FOCUS_DOWN)
        setZoomControlGone(webView)
        webView.loadUrl(mUrl!!)
    }

    /**
     * When the decode flag is set, the path is URL-decoded as UTF-8, so "a%20b" becomes "a b". If
     * decoding throws, the raw path is kept. Either way the result is stored in mUrl.
     */
    private fun handleUrl(path: String) {
        var path = path
        if (mNeedDecodeUrl) {
            try {
                path = URLDecoder.decode(path, "utf-8")
            } catch (e: UnsupportedEncodingException) {
            }

            this.mUrl = path
        } else {
            this.mUrl = path
        }
    }

    protected fun getWebViewClient(): QMUIWebViewClient {
        return ExplorerWebViewClient(needDispatchSafeAreaInset())
    }


    /**
     * arg1 is the target progress and arg2 the animation length in milliseconds. The message is
     * queued rather than handled inline, so handler updates run one at a time in order.
     */
    private fun sendProgressMessage(what: Int, newProgress: Int, delay: Int) {
        val message = Message()
        message.what = what
        message.arg1 = newProgress
        message.arg2 = delay
        mProgressHandler.sendMessage(message)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * A nested class, not inner, so it reaches the fragment through the mFragment reference.
     */
    open class ExplorerWebViewChromeClient(fragment: QDWebViewFixFragment) :
        WebChromeClient() {
        private val mFragment: QDWebViewFixFragment = fragment

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            // Only a value above the current target is forwarded, so the bar never animates
            // backwards. With the target at 30 after onPageStarted, progress 10 is ignored and 45
            // animates to 45 over 100 ms.
            if (newProgress > mFragment.mProgressHandler.mDstProgressIndex) {
                mFragment.sendProgressMessage(PROGRESS_PROCESS, newProgress, 100)
            }
            Log.e("progress url", view.url + newProgress)
            Log.e("progress url", view.title + newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // Uses the web view's current title rather than the parameter.
            mFragment.updateTitle(view.title)
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Calls onCustomViewHidden at once, which declines a page's full-screen request (for
            // example video) and keeps playback inline.
            callback.onCustomViewHidden()
        }

        override fun onHideCustomView() {
        }
    }

    /**
     * Inner class, so it uses the fragment's handler, title and view model directly.
     */
    protected inner class ExplorerWebViewClient(needDispatchSafeAreaInset: Boolean) :
        QMUIWebViewClient(needDispatchSafeAreaInset, true) {

        override fun shouldOverrideUrlLoading(view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val uri = request.url
            val url = uri.toString()
            // App pages accepted by WebViewCommonFragment.isAppPage load in this web view. Every
            // branch returns true, so the WebView never navigates by itself. Links that are
            // neither app pages nor http(s) are consumed and dropped.
            if (WebViewCommonFragment.isAppPage(url)) {
                view.loadUrl(url)
                return true
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                // An outside page opens in the browser, away from this page's bridge and user info.
                view.context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return true
            } else return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (QMUILangHelper.isNullOrEmpty(mTitle)) {
                updateTitle(view.title)
            }
            // A target of 0 means nothing is animating, as after PROGRESS_GONE. The bar then gets
            // a quick jump to 30 over 500 ms.
            if (mProgressHandler.mDstProgressIndex == 0) {
                sendProgressMessage(PROGRESS_PROCESS, 30, 500)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Reveals the container, resets and hides the bar, falls back to the page title, asks
            // for the page-view score (2) and closes any loading dialog.
            mWebViewContainer.visibility = View.VISIBLE
            sendProgressMessage(PROGRESS_GONE, 100, 0)
            if (QMUILangHelper.isNullOrEmpty(mTitle)) {
                updateTitle(view.title)
            }
            ScoreEvent(2)
            dismissLoading()
        }
    }

    protected fun configWebView(webViewContainer: QMUIWebViewContainer?, webView: QMUIWebView) {
        webView.setCallback {
            QMUIDialog.MessageDialogBuilder(context)
                .setMessage("Do not support to change css env")
                .addAction(
                    QMUIDialogAction(
                        context,
                        R.string.ok,
                        QMUIDialogAction.ActionListener { dialog, which -> dialog.dismiss() })
                )
                .setSkinManager(QMUISkinManager.defaultInstance(context))
                .show()
        }
    }


    protected fun getWebViewChromeClient(): WebChromeClient {
        // Adds top bar handling after the parent declines a full-screen view. For non-poster
        // pages, the bar is hidden and made transparent with a big picture, and shown otherwise.
        return object : ExplorerWebViewChromeClient(this) {
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                super.onShowCustomView(view, callback)
                if (mType != "2") {
                    if (mBigPic) {
                        mTopBarLayout.setBackgroundAlpha(0)
                        mTopBarLayout.visibility = View.GONE
                    } else {
                        mTopBarLayout.visibility = View.VISIBLE
                    }
                }

            }

            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        }
    }

    protected fun needDispatchSafeAreaInset(): Boolean {
        // The same value goes to both the container and ExplorerWebViewClient, so they agree on
        // safe-area handling.
        return true
    }

    var location = IntArray(2)

    /**
     * For non-poster big-picture pages, the top bar appears once scrollY passes 10 px, and its
     * background alpha is computed from scrollY over 0 to 20 dp. Separately, a jump of more than
     * SCROLLLIMIT pixels in either direction hides the float. For example, 100 to 130 hides it,
     * while 100 to 110 does not.
     */
    protected fun onScrollWebContent(
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        if (mType != "2") {
            if (mBigPic) {
                if (scrollY > 10) {
                    mTopBarLayout.visibility = View.VISIBLE
                } else {
                    mTopBarLayout.visibility = View.GONE
                }
                mTopBarLayout.computeAndSetBackgroundAlpha(
                    scrollY, 0, QMUIDisplayHelper.dp2px(
                        context, 20
                    )
                )
            }
        }

        if (oldScrollY > scrollY && oldScrollY - scrollY > SCROLLLIMIT) {
            EasyFloat.hide(TAG_FLOAT_GOOD)
        } else if (oldScrollY < scrollY && scrollY - oldScrollY > SCROLLLIMIT) {
            EasyFloat.hide(TAG_FLOAT_GOOD)
        }
        // Reposting on every scroll event means only the last one counts, so the float comes back
        // 200 ms after scrolling stops.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.sendEmptyMessageDelayed(1, 200)
    }

    val SCROLL_UP = 1
    val SCROLL_DOWN = 16

    /**
     * Pixel change between two scroll events above which the float is hidden.
     */
    private val SCROLLLIMIT = 20

    /**
     * Runs the setup in onCreateView, which needs the view to exist because it calls requireView.
     */
    override fun initView(savedInstanceState: Bundle?) {
        onCreateView()
    }

    /**
     * Loads the like and collect state when an item id is known. The result arrives in the
     * articelStatValue observer.
     */
    override fun lazyLoadData() {
        if (null != mAID) {
            mViewModel.getArticleStat(mType!!, mAID!!)
        }
    }

    override fun createObserver() {
        //点赞（点赞结果）
        mViewModel.clickStatus.observe(this, { success: Boolean ->
            if (success) {
                // Only adding actions (4 and 6) get a toast; removals succeed silently. Each
                // success refetches the stat so the icons and the next tap's direction update.
                if (eventType == 4) {
                    toast("点赞成功")
                } else if (eventType == 6) {
                    toast("收藏成功")
                }
                //更新数据文章是否已经收藏/点赞
                if (null != mAID) {
                    mViewModel.getArticleStat(mType!!, mAID!!)
                }
            }
        })

        mViewModel.articelStatValue.observe(this) { articelStatBean ->
            this.articelStatBean = articelStatBean
            // Sets the collect icon. The like icon is set only after the float has inflated
            // iv_good_submit; otherwise it keeps its layout image until the next stat.
            if (null != articelStatBean) {
                if (articelStatBean.isCollect) {
                    Glide
                        .with(requireView().findViewById<ImageView>(R.id.iv_collect))
                        .load(R.mipmap.icon_collected)
                        .into(requireView().findViewById<ImageView>(R.id.iv_collect))
                } else {
                    Glide
                        .with(requireView().findViewById<ImageView>(R.id.iv_collect))
                        .load(R.mipmap.icon_collect)
                        .into(requireView().findViewById<ImageView>(R.id.iv_collect))
                }
                if (null != iv_good_submit) {
                    if (articelStatBean.isPraise) {
                        Glide.with(iv_good_submit!!)
                            .load(R.mipmap.icon_support_selected)
                            .into(iv_good_submit!!)
                    } else {
                        Glide.with(iv_good_submit!!)
                            .load(R.mipmap.icon_support_normal)
                            .into(iv_good_submit!!)
                    }
                }
            }
        }

        mViewModel.submmitStatus.observe(this) {
            // The sheet closes whether or not the submit succeeded. On success, the text is
            // cleared and the reply target goes back to the item itself. The page is then told
            // through onCommentOptRespN2H with the user JSON, and the comment score (5) is
            // requested.
            qmuiBottomSheet?.cancel()
            if (null != it && it.success) {
                toast("提交成功")
                qmuiBottomSheet?.findViewById<EditText>(R.id.et_input_comment)?.setText("")
                aId = if (TextUtils.isEmpty(mAID)) 0 else mAID!!.toLong()
                parentID = 0
                grandParentID = 0
                toUid = 0
                val info = CacheUtil.getUser()
                val uInfo = if (null != info) Gson().toJson(info) else ""
                mWebView?.callHandler("onCommentOptRespN2H", arrayOf<Any>(uInfo)) { _: JSONObject? ->
                    //返回js处理信息
                }
                ScoreEvent(5)
            }
        }

        // Loading is dismissed in both branches. Success leaves the page and sets
        // createRefreshEvent so other screens can reload; failure shows the server's message.
        createProjectViewModel.changecreativestatusData.observe(this) {
            if (it != null) {
                if (it.success) {
                    dismissLoading()
                    toast("删除成功")
                    nav().navigateUp()
                    eventViewModel.createRefreshEvent.value = true
                } else {
                    dismissLoading()
                    toast(it.msg)
                }
            }
        }

        requestCollectViewModel.scoreEventViewModel.observe(this) {
            if (null != it) {
                // The user refresh is requested for any non-null result. A score of "0" ends
                // there, and any other value is shown as a toast.
                eventViewModel.userRefreshEvent.value = true
                if (it.score == "0") {
                    return@observe
                } else {
                    toast("获取${it.score}积分奖励")
                }
            }
        }
        //收到任务详情链接
        eventViewModel.detailsEvent.observeInFragment(this) {
            if (it == null) {
                return@observeInFragment
            }
            val url = it.getString(EXTRA_URL)
            if (it.containsKey(EXTRA_TYPE)) {
                mType = it.getString(EXTRA_TYPE)
            }
            if (it.containsKey("info")) {
                followFeedEntity = it.getParcelable<FollowFeedEntity>("info")
                mAID = followFeedEntity!!.fileID.toString()
                mTitle = followFeedEntity!!.title
                status = followFeedEntity!!.status.toString()
                mBigPic = !TextUtils.isEmpty(followFeedEntity!!.bigPic)
            }
            aId = if (TextUtils.isEmpty(mAID)) 0 else mAID!!.toLong()
            mNeedDecodeUrl = it.getBoolean(EXTRA_NEED_DECODE, false)
            if (url != null && url.isNotEmpty()) {
                handleUrl(url)
                //重定向再次写入Cookie
                writeH5Cookie(url)
                mWebView!!.loadUrl(mUrl!!)
            }
        }
        //评论更多
        eventViewModel.moreCommentEvent.observeInFragment(this) {
            // Sends the same onCommentOptRespN2H message as a successful submit, with the current
            // user JSON or "".
            val info = CacheUtil.getUser()
            val uInfo = if (null != info) Gson().toJson(info) else ""
            mWebView?.callHandler("onCommentOptRespN2H", arrayOf<Any>(uInfo)) { _: JSONObject? ->
                //返回js处理信息
            }
        }
        //登录成功，刷新h5页面用户信息
        eventViewModel.loginSuccessEvent.observeInFragment(this) {
            // Pushes the freshly cached user to the page through sendUserInfoN2H, or "" if none is
            // cached.
            val info = CacheUtil.getUser()
            val uInfo = if (null != info) Gson().toJson(info) else ""
            mWebView?.callHandler("sendUserInfoN2H", arrayOf<Any>(uInfo)) { _: JSONObject? ->
                //返回js处理信息
            }
        }
    }

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    override fun onPause() {
        super.onPause()
        // The float is tied to the activity, so it is hidden while this fragment is paused and
        // shown again in onResume.
        EasyFloat.hide(TAG_FLOAT_GOOD)
    }

    override fun onResume() {
        super.onResume()
        if (!EasyFloat.isShow(TAG_FLOAT_GOOD)) {
            EasyFloat.show(TAG_FLOAT_GOOD)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the float for good, destroys the container and its web view, and drops the
        // reference so later callHandler calls with ?. do nothing.
        EasyFloat.dismiss(TAG_FLOAT_GOOD)
        mWebViewContainer.destroy();
        mWebView = null
    }

    /**
     * Bridge callbacks arrive off the UI thread, so navigation to the comment list is posted to
     * it, with the bean passed as a Serializable.
     */
    private fun showMoreComment(jsBridgeBean: JsBridgeBean) {
        ViewUtils.runOnUiThread {
            //查看更多评论
            val controller = nav()
            val bundle = Bundle()
            bundle.putSerializable("jsBridgeComment", jsBridgeBean)
            controller.navigate(R.id.action_webFragment_to_commentMoreFragment, bundle)
        }
    }

    interface OnScrollStatusListener {
        /**
         * 滑动到顶部时的回调
         */
        fun onPageTop()

        /**
         * 滑动到底部时的回调
         */
        fun onPageEnd()

        /**
         * 向上滑动的回调
         */
        fun onScrollUp()

        /**
         * 向下滑动的回调
         */
        fun onPageDown()

        /**
         * 停止滑动的回调
         */
        fun onScrollStop()
    }

    private fun easyFloat(grivity: Int) {
        when (grivity) {
            Gravity.LEFT -> {
                EasyFloat.getFloatView()?.findViewById<FrameLayout>(R.id.layout_normal)
                    ?.let { it.x = ScreenUtil.getScreenWidthPx(requireContext()) + 20f }

            }
            Gravity.RIGHT -> {
                EasyFloat.getFloatView()?.findViewById<FrameLayout>(R.id.layout_normal)
                    ?.let { it.x = -20f }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it; onCreateView
     * creates it on the main thread. mDstProgressIndex is the current animation target, and both
     * web clients read it to decide whether to send more progress.
     */
    inner class ProgressHandler : Handler() {
        private var mAnimator: ObjectAnimator? = null
        var mDstProgressIndex: Int = 0

        private var mDuration: Int = 0

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                PROGRESS_PROCESS -> {
                    mIsPageFinished = false
                    mDstProgressIndex = msg.arg1
                    mDuration = msg.arg2
                    mProgressBar!!.visibility = View.VISIBLE
                    // A running animation is cancelled before the new one starts, so the bar moves
                    // from where it is now to the new target.
                    if (mAnimator != null && mAnimator!!.isRunning) {
                        mAnimator!!.cancel()
                    }
                    mAnimator =
                        ObjectAnimator.ofInt(mProgressBar, "progress", mDstProgressIndex)
                    mAnimator!!.duration = mDuration.toLong()
                    mAnimator!!.addListener(ProgressAnimationEndListener(this@QDWebViewFixFragment, this))
                    mAnimator!!.start()
                }

                // Resets the target to 0, zeroes and hides the bar, and stops any running
                // animation. The new animator has its listeners removed, so
                // ProgressAnimationEndListener does not fire for it.
                PROGRESS_GONE -> {
                    mDstProgressIndex = 0
                    mDuration = 0
                    mProgressBar!!.progress = mDstProgressIndex
                    mProgressBar!!.visibility = View.GONE
                    if (mAnimator != null && mAnimator!!.isRunning) {
                        mAnimator!!.cancel()
                    }
                    mAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", mDstProgressIndex)
                    mAnimator!!.duration = mDuration.toLong()
                    mAnimator!!.removeAllListeners()
                    mIsPageFinished = true
                }
            }
        }
    }

    inner class MyJavascriptInterface(context: Context) {

        /**
         * 评论的动作
         * @param obj JsBridgeBean
         */
        @JavascriptInterface
        fun onCommentOptH2N(obj: Any) {
            val resultParams = GsonUtils.fromJson(obj.toString(), JsBridgeBean::class.java)
            // Action 1 stores the reply target from the page and opens the comment sheet, and
            // action 4 opens the full comment list. Actions 2 and 3 only show a toast, and any
            // other value is ignored.
            ViewUtils.runOnUiThread { when (resultParams.action) {
                1 -> {
                    toUid = resultParams.toUid
                    grandParentID = resultParams.grandParentID
                    parentID = resultParams.parentID
                    aId = resultParams.aid
                    showInputDialog()
                }
                2 -> {
                    toast("2修改评论")
                }
                3 -> {
                    toast("3删除评论")
                }
                4 -> {
                    showMoreComment(resultParams)
                }
            } }
        }

        /**
         * 查看个人中心
         * @param obj JsBridgeBean
         */
        @JavascriptInterface
        fun nativePersionCenter(obj: Any) {
            val resultParams = GsonUtils.fromJson(obj.toString(), JsBridgeBean::class.java)
            ViewUtils.runOnUiThread {
                // A userStatus of 0 opens the user's zone with the uid; any other status shows a
                // toast instead.
                if (resultParams.userStatus == 0) {
                    val bundle = Bundle()
                    bundle.putSerializable("uid", resultParams.uid)
                    nav().navigate(R.id.action_to_ZoneFragment, bundle)
                } else {
                    CustomToAst.ShowToast(requireContext(), "用户已注销")
                }
            }
        }

        /**
         * 查看话题
         * @param obj JsBridgeBean
         */
        @JavascriptInterface
        fun nativeOpenTopic(obj: Any) {
            val resultParams = GsonUtils.fromJson(obj.toString(), JsBridgeBean::class.java)
            ViewUtils.runOnUiThread {
                //跳转话题详情
                val bundle = Bundle()
                bundle.putString("topicid", resultParams.topicID)
                nav().navigate(R.id.action_to_TopicDetailsFragment, bundle);
            }
        }

        /**
         * 是否登录不登录就去登录页
         * @param obj JsBridgeBean
         */
        @JavascriptInterface
        fun getUserInfoH2N(obj: Any) {
            val resultParams = GsonUtils.fromJson(obj.toString(), JsBridgeBean::class.java)
            ViewUtils.runOnUiThread {
                // Opens the login screen only when the page sends type "1"; other types do
                // nothing.
                if (resultParams!!.type == "1") {
                    //跳转登录页
                    nav().navigate(R.id.action_to_loginFragment)
                }
            }
        }

        /**
         * 图片点击
         * @param obj JsBridgeBean
         */
        @JavascriptInterface
        fun onDetailShowImageH2N(obj: Any) {
            val resultParams = GsonUtils.fromJson(obj.toString(), JsBridgeBean::class.java)
            ViewUtils.runOnUiThread {
                // Builds one preview entry per image path and opens the viewer at the page's
                // index. For example, three images with index 1 open on the second one. The
                // preview loader is set again before every preview.
                val list: MutableList<ImageViewInfo> = ArrayList()
                val images = resultParams.images
                val size = images!!.size
                if (size > 0) {
                    var i = 0
                    while (i < size) {
                        val url = images[i].path
                        list.add(ImageViewInfo(url))
                        i++
                    }
                }
                ZoomMediaLoader.getInstance().init(ImagePreviewLoader())
                GPreviewBuilder.from(requireActivity())
                    .setData(list)
                    .setCurrentIndex(resultParams.index)
                    .setSingleFling(true)
                    .setDrag(false)
                    .setType(GPreviewBuilder.IndicatorType.Number)
                    .start()
            }
        }

        /**
         * 跳转内容详情
         * @param obj JsBridgeBean
         */
        @JavascriptInterface
        fun nativeOpenLink(obj: Any) {
            val resultParams = GsonUtils.fromJson(obj.toString(), JsBridgeBean::class.java)
            ViewUtils.runOnUiThread {
                // Switches this same web view to another item. The type and ids come from the
                // page, and the URL is the fixed prefix plus the page's relative url. It is then
                // decoded if mNeedDecodeUrl is set, its cookies are written, and it loads.
                // followFeedEntity, status and mTitle keep their earlier values.
                mType = resultParams.type
                mAID = resultParams.id
                aId = if (TextUtils.isEmpty(mAID)) 0 else mAID!!.toLong()
                mUrl = "https://h5.example" + resultParams.url
                if (mUrl != null && mUrl?.length!! > 0) {
                    handleUrl(mUrl!!)
                    writeH5Cookie(mUrl!!)
                    mWebView!!.loadUrl(mUrl!!)
                }
            }

        }

        @JavascriptInterface
        fun bridgeInit(obj: Any) {
        }

        @JavascriptInterface
        fun nativeFollowStatus(obj: Any) {
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_webview_explorer
    }


    companion object {
        /**
         * Bundle keys used both by fragment arguments and by the detailsEvent bundle.
         */
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val EXTRA_NEED_DECODE = "EXTRA_NEED_DECODE"
        /**
         * what codes for ProgressHandler: 0 animates the bar toward a target, 1 resets and hides
         * it.
         */
        private const val PROGRESS_PROCESS = 0
        private const val PROGRESS_GONE = 1

        /**
         * First turns off zoom controls through the settings. It then uses reflection to replace
         * WebView's private mZoomButtonsController field with a controller whose controls are
         * hidden. Where that field does not exist, NoSuchFieldException is caught and only the
         * settings flag applies.
         */
        fun setZoomControlGone(webView: WebView) {
            webView.settings.displayZoomControls = false
            try {
                val mZoomButtonsField =
                    WebView::class.java.getDeclaredField("mZoomButtonsController")
                mZoomButtonsField.isAccessible = true
                val mZoomButtonsController = ZoomButtonsController(webView)
                mZoomButtonsController.zoomControls.visibility = View.GONE
                try {
                    mZoomButtonsField.set(webView, mZoomButtonsController)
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
     * Clears every stored cookie, then sets deviceID and sessionToken for the URL with path /. A
     * guest gets an empty sessionToken. Callers run it before loadUrl so the first request carries
     * both cookies.
     */
    fun writeH5Cookie(url: String) {
        CookieSyncManager.createInstance(requireContext())
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeAllCookie()
        val deviceId: String = DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true)
        val sessionToken = if (userinfo == null) "" else userinfo!!.sessionToken
        cookieManager.setCookie(url, "deviceID=$deviceId; path=/")
        cookieManager.setCookie(url, "sessionToken=$sessionToken; path=/")
        // On Lollipop and later, flush writes the cookies to storage; older versions use
        // CookieSyncManager.sync instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush()
        } else {
            CookieSyncManager.createInstance(requireContext())
            CookieSyncManager.getInstance().sync()
        }
    }
}
