/*
 * Runs the settings screen for the signed-in user. It shows the nickname, avatar, sex and cache
 * size, and lets the user log out, change sex or avatar, clear the cache, or open the nickname,
 * intro and binding editors. Every update path ends by setting appViewModel.userInfo, which
 * createObserver draws: the cached user, the server fetch and the change replies. Changes go
 * through requestMeViewModel.changeUserInfo with a field code, 3 for sex and 1 for avatar. A
 * successful reply is written back to CacheUtil and announced on EventBus with a MeRefreshEvent.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.ext.AuthorPop
import com.draletor.app.app.ext.loadCircle
import com.draletor.app.app.ext.toast
import com.draletor.app.glide.GlideEngine
import com.draletor.app.ui.fragment.me.event.MeRefreshEvent
import com.draletor.app.utils.FileCacheUtils
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.request.RequestMeViewModel
import com.draletor.app.viewmodel.state.MeViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.parseState
import com.draletor.mvvm.util.CacheUtil
import org.greenrobot.eventbus.EventBus

class SettingFragment : BaseVmFragment<MeViewModel>() {

    //申请权限pop实体
    private var authorPopup: AuthorPop?=null
    /**
     * Scoped to the fragment rather than its view, so its LiveData values outlive a view that is
     * built again.
     */
    private val requestMeViewModel: RequestMeViewModel by viewModels()
    /**
     * This screen shows no progress indicator, so both loading hooks have empty bodies.
     */
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    override fun layoutId() = R.layout.fragment_setting
    /**
     * Path of the last picked image: the compressed path if there is one, else the cropped path,
     * else the real path.
     */
    var imagePath:String?=null
    var result: List<LocalMedia>? = null
    /**
     * Local copy of the cached user. The sex buttons compare against it to skip needless requests,
     * and it is reread from CacheUtil on load and in both reply observers.
     */
    var userinfo: UserInfo?=null

    /**
     * Each lookup uses !!, so this must run while the fragment's view exists.
     */
    override fun initView(savedInstanceState: Bundle?) {
        view?.findViewById<TextView>(R.id.tv_bar_title)!!.text="设置"
        view?.findViewById<ImageView>(R.id.img_bar_back)!!.setOnClickListener { nav().navigateUp() }
        view?.findViewById<RelativeLayout>(R.id.layout_head)!!.setOnClickListener { selectPic() }

        view?.findViewById<TextView>(R.id.setting_logout)!!.setOnClickListener {

            // Clears the login flag, the stored user and the token before leaving. The null set on
            // userInfo is ignored by the observer, so the fields keep their old text until the
            // screen closes.
            CacheUtil.setIsLogin(false)
            CacheUtil.setUser(null)
            CacheUtil.setToken("")
            appViewModel.userInfo.value=null
            nav().navigateUp()

        }

        view?.findViewById<RelativeLayout>(R.id.layout_nickname)!!.setOnClickListener {
            nav().navigate(R.id.action_to_EditNickNameFragment)
        }

        view?.findViewById<RelativeLayout>(R.id.layout_intro)!!.setOnClickListener {
            nav().navigate(R.id.action_to_EditIntroFragment)
        }

        // The highlight moves at once, before any reply. userinfo.sex itself changes only when the
        // change reply arrives.
        view?.findViewById<TextView>(R.id.setting_nan)!!.setOnClickListener {
            view?.findViewById<TextView>(R.id.setting_nan)!!.setTextColor(resources.getColor(R.color.color_fbb554))
            view?.findViewById<TextView>(R.id.setting_nv)!!.setTextColor(resources.getColor(R.color.color_999))
            view?.findViewById<TextView>(R.id.setting_nan)!!.setBackgroundResource(R.drawable.bg_sex_s)
            view?.findViewById<TextView>(R.id.setting_nv)!!.background=null
            // Sends a request only if a user is loaded and its sex is not already 1. For example,
            // a stored sex of 2 sends changeUserInfo(3,"1"), while a stored sex of 1 sends
            // nothing.
            if(userinfo!=null && !(userinfo?.sex == 1)){
                requestMeViewModel.changeUserInfo(3,"1")
            }

        }

        view?.findViewById<TextView>(R.id.setting_nv)!!.setOnClickListener {
            view?.findViewById<TextView>(R.id.setting_nan)!!.setTextColor(resources.getColor(R.color.color_999))
            view?.findViewById<TextView>(R.id.setting_nv)!!.setTextColor(resources.getColor(R.color.color_fbb554))

            view?.findViewById<TextView>(R.id.setting_nan)!!.background=null
            view?.findViewById<TextView>(R.id.setting_nv)!!.setBackgroundResource(R.drawable.bg_sex_s)
            // Mirrors the other button: a request goes out only when the stored sex is not already
            // 2.
            if(userinfo!=null && !(userinfo?.sex == 2)){
                requestMeViewModel.changeUserInfo(3,"2")

            }

        }

        view?.findViewById<RelativeLayout>(R.id.layout_binding)!!.setOnClickListener {
            nav().navigate(R.id.action_to_BindingFragment)
        }

        view?.findViewById<RelativeLayout>(R.id.layout_clearcache)!!.setOnClickListener {

            // Clears first and then measures again, so the label shows the size left after
            // clearing, in whatever form toString gives.
            FileCacheUtils.clearAllCache(requireContext())
            val totalCacheSize = FileCacheUtils.getTotalCacheSize(requireContext())
            view?.findViewById<TextView>(R.id.setting_cachesize)!!.text=totalCacheSize.toString()
        }
    }
    /**
     * The cached user is published first so the screen fills at once. The getUserInfo reply then
     * overwrites it through the userinfoViewModel observer.
     */
    override fun lazyLoadData() {
        userinfo=CacheUtil.getUser()
        appViewModel.userInfo.value=userinfo
        requestMeViewModel.getUserInfo("")
        val totalCacheSize = FileCacheUtils.getTotalCacheSize(requireContext())
        view?.findViewById<TextView>(R.id.setting_cachesize)!!.text=totalCacheSize.toString()

    }


    override fun createObserver() {
        // Null values, such as after logout or when nothing is cached, leave the views as they
        // are. A sex other than 1 or 2 also leaves the highlight unchanged.
        appViewModel.userInfo.observeInFragment(this, Observer { resultState ->
            if (resultState!=null)
            {
                val user = resultState
                view?.findViewById<TextView>(R.id.setting_nickname)!!.text=user?.nickName
                // A processing-style query is appended to the avatar URL, and the default avatar
                // is used as the placeholder.
                view?.findViewById<ImageView>(R.id.setting_head)!!.loadCircle(requireContext(), user?.avatar+"?x-image-process=style/sm11", R.mipmap.ic_avatar_default)
                if(user?.sex==1){
                    view?.findViewById<TextView>(R.id.setting_nan)!!.setTextColor(resources.getColor(R.color.color_fbb554))
                    view?.findViewById<TextView>(R.id.setting_nv)!!.setTextColor(resources.getColor(R.color.color_999))
                    view?.findViewById<TextView>(R.id.setting_nan)!!.setBackgroundResource(R.drawable.bg_sex_s)
                    view?.findViewById<TextView>(R.id.setting_nv)!!.background=null
                }else if(user?.sex==2){
                    view?.findViewById<TextView>(R.id.setting_nan)!!.setTextColor(resources.getColor(R.color.color_999))
                    view?.findViewById<TextView>(R.id.setting_nv)!!.setTextColor(resources.getColor(R.color.color_fbb554))

                    view?.findViewById<TextView>(R.id.setting_nan)!!.background=null
                    view?.findViewById<TextView>(R.id.setting_nv)!!.setBackgroundResource(R.drawable.bg_sex_s)
                }

            }

        })
        requestMeViewModel.changeuserinfoViewModel.value = null // a view built again (back from the nickname or intro editor) does not handle the last change again
        // On success, only sex and avatar are copied from the reply onto a fresh read of the
        // cached user, since those are the fields this screen changes. The user is then published,
        // saved, and broadcast so other screens reload. This step needs both a cached user and
        // reply info, because both are dereferenced with !!. On failure, the server's message is
        // shown.
        requestMeViewModel.changeuserinfoViewModel.observe(viewLifecycleOwner, Observer {
            dismissLoading()
            it?.let { it ->
                if ( it.success) {
                    userinfo=CacheUtil.getUser()
                    userinfo!!.sex=it.info!!.sex
                    userinfo!!.avatar=it.info!!.avatar
                    appViewModel.userInfo.value=userinfo
                    CacheUtil.setUser(userinfo)

                    EventBus.getDefault().post(MeRefreshEvent())

                } else {
                    toast(it.msg)
                }

            }
        })
        // Merges server fields into the cached user as it now is, one by one, so fields not copied
        // keep their cached values, then redraws, replacing what a reply kept from an earlier visit left.
        requestMeViewModel.userinfoViewModel.observe(viewLifecycleOwner, Observer { resultState ->
            parseState(resultState, { data ->
                userinfo = CacheUtil.getUser() ?: return@parseState
                userinfo!!.nickName = data.nickName
                userinfo!!.mobile = data.mobile
                userinfo!!.email = data.email
                userinfo!!.avatar = data.avatar
                userinfo!!.country = data.country
                userinfo!!.sex = data.sex
                userinfo!!.province = data.province
                userinfo!!.city = data.city
                userinfo!!.score = data.score
                userinfo!!.loginTime = data.loginTime
                // The cached session device id is kept unless the reply carries one that
                // StringUtils.isNotNull accepts.
                if(StringUtils.isNotNull(data.sessionDeviceID))
                {
                    userinfo!!.sessionDeviceID = data.sessionDeviceID
                }
                userinfo!!.isOpenSharers = data.isOpenSharers
                // The user is saved before it is published, so anything reading CacheUtil on the
                // change sees the same data.
                CacheUtil.setUser(userinfo)
                appViewModel.userInfo.value = userinfo
            }, {
            })
        })
    }

    /**
     * Both permissions are checked together. Only when both are granted does the picker open, set
     * to one image with the camera allowed, a square free-style crop and compression.
     */
    fun selectPic() {
        if (XXPermissions.isGranted(
                requireContext(),
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA
            )
        ) {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isCamera(true)
                .maxSelectNum(1)
                .enableCrop(true)
                .minimumCompressSize(100)
                .compress(true)
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(true)
                .isDragFrame(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(list: MutableList<LocalMedia?>?) {
                        result = list as List<LocalMedia>?
                        if (list != null) {
                            // For example, an image that was cropped and then compressed yields
                            // compressPath, while a cropped but uncompressed one yields cutPath.
                            imagePath = list[0]?.run { if (isCompressed) compressPath else if (isCut) cutPath else realPath }
                            // The picked file is shown locally right away, and the uploaded avatar
                            // replaces it when the change reply updates userInfo.
                            Glide.with(view?.findViewById<View>(R.id.setting_head)!!).load(imagePath)
                                .into(view?.findViewById<ImageView>(R.id.setting_head)!!)
                            // The avatar change is sent as field code 1 with the local file path
                            // as its value.
                            requestMeViewModel.changeUserInfo(1,imagePath.toString())
                        }

                    }


                    override fun onCancel() {}
                })

        }else{
            // Without permissions, the explanatory popup is shown instead of requesting them
            // directly.
            showauthorpop()
        }


    }

    /**
     * The getter and setter expose the popup, which showauthorpop creates lazily and reuses.
     */
    fun getAuthorPopup(): AuthorPop? {
        return authorPopup
    }

    fun setAuthorPopup(authorPopup: AuthorPop?) {
        this.authorPopup = authorPopup
    }

    //点击弹出权限pop
    fun showauthorpop() {
        //申请权限弹窗
        if (authorPopup==null) {
            // The popup is built once. Its button dismisses it and asks for both permissions. The
            // request callback does nothing, so after granting, the user must tap the avatar
            // again.
            this.authorPopup =
                AuthorPop(requireContext(),object :AuthorPop.OnClickBottomBtnListener{
                    override fun onClickBottomBtn(type: Int) {
                        authorPopup!!.dismiss()
                        XXPermissions.with(requireContext())
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .permission(Permission.CAMERA)
                            .request { permissions, all -> }

                    }

                } )

            // The popup is made modal: touching outside or pressing back does not close it.
            XPopup.Builder(requireContext())
                //false表示不使用手势操作
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup)


        }
        //弹窗处于关闭状态时重新显示
        if (authorPopup!!.isDismiss) {
            // The builder is applied again before each showing, with the same modal settings,
            // whenever the popup is closed.
            XPopup.Builder(requireContext())
                //false表示不使用手势操作
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup)
            // The popup is shown only when it is closed, so repeated taps do not stack copies.
            authorPopup!!.show()
        }
    }
}
