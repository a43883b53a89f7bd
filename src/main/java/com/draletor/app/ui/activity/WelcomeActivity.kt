/*
 * Runs the launch screen and chooses between two paths. While CacheUtil.isFirst is set, it shows
 * an agreement bottom sheet that cannot be dismissed. Agreeing initializes the third-party SDKs
 * through afteragree and shows the guide banner, and declining finishes the activity. On later
 * launches it shows the welcome image, initializes the SDKs at once and posts a runnable that
 * opens MainActivity after 2000 ms; onDestroy removes that runnable. ProxyClick.toMain clears the
 * first-use flag and opens MainActivity, while onNewIntent passes new intents to MobLink.
 */
package com.draletor.app.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.framework.loopshare.LoopShareResultListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.mob.MobSDK
import com.mob.moblink.MobLink
import com.mob.moblink.Scene
import com.mob.moblink.SceneRestorable
import com.mob.tools.utils.Hashon
import com.draletor.app.R
import com.draletor.app.app.base.BaseActivity
import com.draletor.app.app.weight.banner.WelcomeBannerAdapter
import com.draletor.app.app.weight.banner.WelcomeBannerViewHolder
import com.draletor.app.channel.viewmodel.ChannelViewModel
import com.draletor.app.databinding.ActivityWelcomeBinding
import com.draletor.app.utils.AppUtility
import com.draletor.app.utils.MySpannableString
import com.draletor.app.utils.SceneListener
import com.draletor.mvvm.ext.util.logd
import com.draletor.mvvm.ext.view.gone
import com.draletor.mvvm.ext.view.visible
import com.draletor.mvvm.util.CacheUtil
import com.tencent.bugly.Bugly
import com.umeng.commonsdk.UMConfigure
import com.zhpan.bannerview.BannerViewPager

/**
 * Implements SceneRestorable because onNewIntent passes this activity to MobLink.updateNewIntent.
 */
class WelcomeActivity : BaseActivity<ChannelViewModel, ActivityWelcomeBinding>(),
    SceneRestorable {
    /**
     * 同意协议弹窗
     */
    var qmuiBottomSheet: BottomSheetDialog? = null
    private lateinit var mViewPager: BannerViewPager<Int, WelcomeBannerViewHolder>
    /**
     * Three guide images; the list size also sets the last page, index 2, which is where the join
     * button appears.
     */
    private var resList = arrayOf(R.mipmap.bg_guide1, R.mipmap.bg_guide2, R.mipmap.bg_guide3)
    /**
     * Kept so onDestroy can cancel the pending launch. It stays null on the first-use path, where
     * nothing is posted.
     */
    private var launchMainRunnable: Runnable? = null

    override fun layoutId() = R.layout.activity_welcome


    override fun initView(savedInstanceState: Bundle?) {
        //从已有任务栈被带到前台时直接关闭
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            // Returning here skips all setup, so mViewPager is never assigned. onDestroy touches
            // it only when launchMainRunnable is non-null, and it is null on this path.
            return
        }
        //初始化状态栏
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        // Gives ProxyClick to the data binding; toMain is not called anywhere else in this class.
        mDatabind.setClick(ProxyClick())
        mViewPager = findViewById(R.id.banner_view)

        // isFirst is cleared only in ProxyClick.toMain, so a user who agrees but leaves before
        // that sees the agreement sheet again on the next launch.
        if (CacheUtil.isFirst) {
            //是否第一次使用App,并判断是否同意用户协议
            showUseApp()
        } else {
            mViewPager.gone()
            findViewById<ConstraintLayout>(R.id.welcome_image).visible()

            val launchMain = Runnable {
                startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                finish()
                overridePendingTransition(
                    android.R.anim.fade_in, android.R.anim.fade_out
                )
            }
            launchMainRunnable = launchMain
            // Posting on the view delays the launch by 2000 ms. MainActivity then fades in unless
            // onDestroy has already removed the callback.
            mViewPager.postDelayed(launchMain, 2000L)
            // Consent was given on an earlier launch, so the SDKs start at once here; on first use
            // the same call waits for the agree button.
            afteragree()
        }

        ImmersionBar.with(this)
            .transparentBar()
            .init()

    }

    /**
     * 加载轮播图页面
     */
    fun loadWelcomeBanner() {
        mViewPager.visible()
        findViewById<ConstraintLayout>(R.id.welcome_image).gone()
        // The adapter and the lifecycle must be set before create, which builds the pages from
        // resList.
        mViewPager.setAdapter(WelcomeBannerAdapter())
        mViewPager.setLifecycleRegistry(lifecycle)
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // With three images the join button shows only at position 2 and hides again if
                // the user swipes back.
                if (position == resList.size - 1) {
                    findViewById<Button>(R.id.welcomeJoin).visible()
                } else {
                    findViewById<Button>(R.id.welcomeJoin).gone()
                }

            }
        })
        mViewPager.create(resList.toList())

    }

    fun showUseApp() {
        // The dialog is built once and kept in the field; later calls only show it again.
        if (qmuiBottomSheet == null) {
            qmuiBottomSheet = BottomSheetDialog(this, R.style.BottomSheetDialog)
            qmuiBottomSheet!!.let {
                // Not cancelable, so back presses and outside taps cannot close it; the only ways
                // out are the two buttons.
                it.setCancelable(false)
                it.setContentView(R.layout.dialog_agreement)
                val bottomSheetInternal: FrameLayout =
                    it.findViewById(R.id.design_bottom_sheet)!!
                val behavior: BottomSheetBehavior<FrameLayout> =
                    BottomSheetBehavior.from(bottomSheetInternal)
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            // Every drag resets the sheet to expanded, so it cannot be swiped down
                            // or hidden.
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }

                })

                // Agreeing starts the SDKs before it shows the banner and then closes the sheet.
                // No delayed launch is posted on this path, so leaving the screen depends on
                // toMain.
                it.findViewById<TextView>(R.id.agreement_agree)?.also { btn ->
                    btn.setOnClickListener { _ ->
                        afteragree()
                        loadWelcomeBanner()
                        it.cancel()
                    }
                }
                it.findViewById<TextView>(R.id.agreement_unagree)?.also { btn ->
                    btn.setOnClickListener {
                        // Declining closes the screen without starting any SDK, and isFirst stays
                        // true.
                        finish()
                    }
                }

                it.findViewById<TextView>(R.id.agreement_intro)!!.also {

                    //设置内容
                    val string = MySpannableString(
                        this,
                        "欢迎您使用内行家App，为了加强对您个人信息的保护，在您使用内行家App服务前，请认真阅读《用户服务协议》和《隐私政策》的全部内容，以了解用户权利义务和个人信息处理规则。"
                    ).first("《用户服务协议》")
                    // Makes the service-agreement title tappable; a tap passes the user_agreement
                    // string resource to AppUtility.openPhoneBrowser.
                    string.applySpan(string, object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = false
                        }

                        override fun onClick(p0: View) {
                            AppUtility().openPhoneBrowser(
                                this@WelcomeActivity,
                                resources.getString(R.string.user_agreement)
                            )
                        }

                    })
                    it.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
                    // LinkMovementMethod makes taps on a ClickableSpan reach its onClick, and the
                    // transparent highlight hides the press color.
                    it.setMovementMethod(LinkMovementMethod.getInstance())

                    // textColor is applied to the first selection before last moves to the
                    // privacy-policy title, and again on string2 below, so both titles get the
                    // same color.
                    var string2 = string.textColor(R.color.color_fbb554)
                        .last("《隐私政策》")
                    string2.applySpan(string2, object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = false
                        }

                        override fun onClick(p0: View) {
                            AppUtility().openPhoneBrowser(
                                this@WelcomeActivity,
                                resources.getString(R.string.user_private)
                            )
                        }
                    })
                    it.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明

                    it.setMovementMethod(LinkMovementMethod.getInstance())

                    string2 = string2.textColor(R.color.color_fbb554)
                    // The text is set only after both spans and both colors are in place.
                    it.text = string2

                }
            }
        }
        qmuiBottomSheet!!.show()
    }

    override fun onDestroy() {
        // Removes the pending launch so MainActivity is not started after this screen is gone.
        // Clearing the field drops the runnable's reference to the activity.
        launchMainRunnable?.let { mViewPager.removeCallbacks(it) }
        launchMainRunnable = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent, which is what MobLink receives.
        setIntent(intent)
        MobLink.updateNewIntent(getIntent(), this)

    }

    /** SceneRestorable接口，场景还原成功后的回调 */
    override fun onReturnSceneData(scene: Scene?) {

    }

    inner class ProxyClick {
        fun toMain() {
            // isFirst is cleared here, not when the user agrees, so only launches after reaching
            // the main screen take the timed path.
            CacheUtil.isFirst = false
            startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
            finish()
            overridePendingTransition(
                android.R.anim.fade_in, android.R.anim.fade_out
            )
        }
    }

    private fun toFragment() {
    }

    /**
     * Starts the analytics, Mob, share and crash-reporting libraries. Its two callers are initView
     * on later launches and the agree button, so none of these start before the user agrees.
     */
    fun afteragree() {

        UMConfigure.setLogEnabled(false);

        // preInit runs before init, and both use the same key and channel resources.
        UMConfigure.preInit(this, resources.getString(R.string.umeng), resources.getString(R.string.channel));

        UMConfigure.init(
            this, resources.getString(R.string.umeng), resources.getString(R.string.channel),
            UMConfigure.DEVICE_TYPE_PHONE, null
        );
        //提交用户隐私授权结果
        //设置是否已获得用户授权
        MobSDK.submitPolicyGrantResult(true, null)

        //注册MobLink数据还原接口
        MobLink.setRestoreSceneListener(SceneListener())//Mob短链接

        //注册ShareSDK
        ShareSDK.prepareLoopShare(object : LoopShareResultListener<Any?> {
            // Both callbacks only log. Hashon turns the result map into a string for the log line.
            override fun onResult(result: Any?) {
                Log.e(
                    "WWW",
                    "LoopShareResultListener onResult " + Hashon().fromHashMap(result as HashMap<Any, Any>)
                )
            }

            override fun onError(t: Throwable) {
                Log.e("WWW", "LoopShareResultListener onError " + t)
            }
        })
        // Logged right after the listener is registered, not when a result arrives.
        Log.e("WWW", " ShareSDK.prepareLoopShare() successed ")

        /***** Bugly崩溃捕获初始化 *****/
        Bugly.init(
            this,
            "BUGLY_APP_ID",
            false
        )
        "".logd()
    }


}
