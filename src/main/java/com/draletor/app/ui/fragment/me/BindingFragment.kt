/*
 * Shows the account-binding settings screen: the masked phone number, plus on/off toggles for
 * linking WeChat and Weibo. lazyLoadData loads the cached user and publishes it to
 * appViewModel.userInfo, and the observer there paints both toggles and sets the bind flags.
 * Tapping a toggle records the platform code in type, then either requests an unbind or starts
 * ShareSDK authorization. The ShareSDK callback onComplete sends the bind request, and the
 * bindOtherData and unbindOtherData observers update the cached user and the toggle. type,
 * unionid, user and the two flags are shared across these steps, so type must be set by the click
 * before any callback or response arrives.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.ext.toast
import com.draletor.app.utils.StringUtils
import com.draletor.app.utils.ToastUtils
import com.draletor.app.viewmodel.request.RequestLoginRegisterViewModel
import com.draletor.app.viewmodel.state.MeViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.util.CacheUtil

import java.util.HashMap

import kotlinx.coroutines.launch

class BindingFragment : BaseVmFragment<MeViewModel>(), PlatformActionListener {
    /**
     * Loaded from CacheUtil in lazyLoadData; the bind and unbind observers write the new platform
     * id into it and save it back with CacheUtil.setUser.
     */
    var user: UserInfo? = null
    private val requestLoginRegisterViewModel: RequestLoginRegisterViewModel by viewModels()
    /**
     * Mirrors whether each platform is linked; set by the userInfo observer and the bind/unbind
     * observers, and read by the click handlers to choose between unbinding and authorizing.
     */
    var bindweixin: Boolean? = false
    var bindweibo: Boolean? = false

    /**
     * Holds the id taken from the last ShareSDK result; on a successful bind it is copied into the
     * matching user field.
     */
    var unionid: String? = ""
    /**
     * "1" means Weibo and "2" means WeChat; onComplete, bindOtherData and unbindOtherData all read
     * it to decide which platform a result belongs to.
     */
    var type: String? = ""
    override fun layoutId(): Int {
        return R.layout.fragment_accountbinding
    }
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_bar_title).text = "账号与绑定设置"
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener { nav().navigateUp() }

        requireView().findViewById<TextView>(R.id.tv_logout).setOnClickListener { nav().navigateAction(R.id.action_to_webviewcommonFragment,
            Bundle().apply {
                // Account cancellation is a web page, opened in the shared webview fragment
                // through the EXTRA_URL argument.
                putString("EXTRA_URL", "https://h5.app.example/site/accountCancel")
            }) }
        //绑定手机号
        requireView().findViewById<RelativeLayout>(R.id.layout_phone).setOnClickListener {
            // Passes the current mobile number to the change-phone screen under the key "phone".
            nav().navigate(R.id.action_to_changePhoneFragment, Bundle().apply {
                putString("phone", user!!.mobile)
            })
        }
        requireView().findViewById<RelativeLayout>(R.id.layout_weixin).setOnClickListener {
            // Set before branching so the same code reaches both the unbind request and, on the
            // authorize path, onComplete.
            type="2"
           if(bindweixin!!)
           {
               requestLoginRegisterViewModel.unbindOther("2")
           }else{
               WeChat()
           }

        }
        requireView().findViewById<RelativeLayout>(R.id.layout_weibo).setOnClickListener {
            type="1"
            if(bindweibo!!)
            {
                requestLoginRegisterViewModel.unbindOther("1")
            }else{
                Sina()
            }
        }
    }
    override fun lazyLoadData() {
        // Publishing the cached user to appViewModel.userInfo triggers the observer in
        // createObserver, which fills in the phone number and both toggles.
        user= CacheUtil.getUser()
        appViewModel.userInfo.value= user
    }

    override fun createObserver() {
            //接收用户资料信息
            appViewModel.userInfo.observeInFragment(this,{
                if(null!=it){
                    requireView().findViewById<TextView>(R.id.binding_phone).text=hidePhone(it.mobile)
                    if(StringUtils.isNotNull(it.wechatUnionID)){
                        bindweixin=true
                        requireView().findViewById<RelativeLayout>(R.id.layout_weixin).setBackgroundResource(R.drawable.btn_switch_s)
                        requireView().findViewById<ImageView>(R.id.iv_weixin_left).visibility=View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_weixin_right).visibility=View.VISIBLE
                    }else{
                        bindweixin=false
                        requireView().findViewById<RelativeLayout>(R.id.layout_weixin).setBackgroundResource(R.drawable.btn_switch_n)
                        requireView().findViewById<ImageView>(R.id.iv_weixin_left).visibility=View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_weixin_right).visibility=View.GONE
                    }
                    if(StringUtils.isNotNull(it.weboOpenID)){
                        bindweibo=true
                        requireView().findViewById<RelativeLayout>(R.id.layout_weibo).setBackgroundResource(R.drawable.btn_switch_s)
                        requireView().findViewById<ImageView>(R.id.iv_weibo_left).visibility=View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_weibo_right).visibility=View.VISIBLE
                    }else{
                        bindweibo=false
                        requireView().findViewById<RelativeLayout>(R.id.layout_weibo).setBackgroundResource(R.drawable.btn_switch_n)
                        requireView().findViewById<ImageView>(R.id.iv_weibo_left).visibility=View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_weibo_right).visibility=View.GONE
                    }
                }

            })
            // Only a success result is acted on; a missing or failed response leaves the toggle
            // and cached user unchanged. On success the id from onComplete is stored in the field
            // picked by type, saved, and the toggle switched on.
            requestLoginRegisterViewModel.bindOtherData.observe(this, { it ->
                val isSuccess = it?.let {
                    it.success
                } ?: false
                if (isSuccess) {
                    toast("绑定成功")
                    if(type=="1"){
                        user!!.weboOpenID=unionid!!
                        CacheUtil.setUser(user)
                        bindweibo=true
                        requireView().findViewById<RelativeLayout>(R.id.layout_weibo).setBackgroundResource(R.drawable.btn_switch_s)
                        requireView().findViewById<ImageView>(R.id.iv_weibo_left).visibility=View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_weibo_right).visibility=View.VISIBLE
                    }else  if(type=="2"){
                        user!!.wechatUnionID=unionid!!
                        CacheUtil.setUser(user)
                        bindweixin=true
                        requireView().findViewById<RelativeLayout>(R.id.layout_weixin).setBackgroundResource(R.drawable.btn_switch_s)
                        requireView().findViewById<ImageView>(R.id.iv_weixin_left).visibility=View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_weixin_right).visibility=View.VISIBLE
                    }
                }

            })
            // On success the platform's id field is set to an empty string, the user is saved, and
            // the toggle is switched off. Otherwise nothing changes.
            requestLoginRegisterViewModel.unbindOtherData.observe(this) {
                val isSuccess = it?.let {
                    it.success
                } ?: false
                if (isSuccess) {
                    toast("解绑成功")
                    if(type=="1"){
                        user!!.weboOpenID=""
                        CacheUtil.setUser(user)
                        bindweibo=false
                        requireView().findViewById<RelativeLayout>(R.id.layout_weibo).setBackgroundResource(R.drawable.btn_switch_n)
                        requireView().findViewById<ImageView>(R.id.iv_weibo_left).visibility=View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_weibo_right).visibility=View.GONE
                    }else  if(type=="2"){
                        user!!.wechatUnionID=""
                        CacheUtil.setUser(user)
                        bindweixin=false
                        requireView().findViewById<RelativeLayout>(R.id.layout_weixin).setBackgroundResource(R.drawable.btn_switch_n)
                        requireView().findViewById<ImageView>(R.id.iv_weixin_left).visibility=View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_weixin_right).visibility=View.GONE
                    }

                }

            }


    }
    private fun WeChat() {
                // removeAccount(true) drops any earlier authorization so the user is asked again.
                // The listener routes the outcome to onComplete, onError or onCancel. The
                // isClientValid and isAuthValid results are discarded, and showUser(null) starts
                // authorization and fetches the signed-in user's profile.
                val auth=  ShareSDK.getPlatform(Wechat.NAME)
                ShareSDK.setEnableAuthTag(true)
                auth.removeAccount(true);//移除授权状态和本地缓存，下次授权会重新授权
                auth.setPlatformActionListener(this); //设置分享事件回调

                auth.isClientValid();//判断应用是否安装客户端
                auth.isAuthValid();//判断是否已经存在授权状态，可以根据自己项目逻辑，变成授权按钮
                auth.showUser(null);//授权并获取用户信息
            }
    private fun Sina() {
        //添加授权标识
        ShareSDK.setEnableAuthTag(true)
        // Runs the same authorization sequence as WeChat, but the platform is looked up by its
        // name string.
        val auth= ShareSDK.getPlatform("SinaWeibo")
        auth.removeAccount(true);//移除授权状态和本地缓存，下次授权会重新授权
        auth.setPlatformActionListener(this); //设置分享事件回调

        auth.isClientValid();//判断应用是否安装客户端
        auth.isAuthValid();//判断是否已经存在授权状态，可以根据自己项目逻辑，变成授权按钮
        auth.showUser(null);//授权并获取用户信息
    }

    override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
        // Weibo sends the user's id, name and avatar under its own keys.
        if (platform?.name == "SinaWeibo") result?.let { m -> mapOf("id" to "unionid", "screen_name" to "nickname", "profile_image_url" to "headimgurl").forEach { (k, v) -> m[k]?.let { m[v] = it } } }
        // If the result has no "unionid" key, unionid keeps its previous value, which starts as
        // "".
        if(result!!.containsKey("unionid")){
           unionid=result["unionid"].toString()
       }
        // Defaults to an empty nickname when the platform returned none.
        var nickname=""
        if(result.containsKey("nickname")){
            nickname=result["nickname"].toString()
        }
        // Sends the id, platform code and nickname; the answer arrives through bindOtherData.
        requestLoginRegisterViewModel.bindOther(unionid.toString(),type.toString(),nickname)
    }

    override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
        // The ShareSDK callback posts the toast through the view lifecycle scope, whose dispatcher
        // runs it on the main thread.
        viewLifecycleOwner.lifecycleScope.launch {
            ToastUtils.showLong("绑定失败")
        }
    }

    override fun onCancel(platform: Platform?, action: Int) {
        // Posts the toast through the view lifecycle scope, the same way as onError.
        viewLifecycleOwner.lifecycleScope.launch {
            ToastUtils.showLong("取消绑定")
        }
    }
    //电话号码中间加*
    fun hidePhone(pNumber: String): String {
        // For numbers longer than six characters, indices 3 to 6 become '*'. For example,
        // "13812345678" becomes "138****5678" and "1234567" becomes "123****". Empty or shorter
        // input is returned unchanged.
        if(!TextUtils.isEmpty(pNumber)){
            if(pNumber.length>6){
                var temstr=""
                for ((index, zi: Char) in pNumber.withIndex()){
                    temstr=if (index>=3&&index<=6){
                        "${temstr}${"*"}"
                    }else{
                        "$temstr$zi"
                    }
                }
                return temstr
            }else{
                return pNumber
            }
        }else{
            return pNumber
        }

    }

    /**
     * Left empty, so no loading indicator is shown for requests from this screen.
     */
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

}
