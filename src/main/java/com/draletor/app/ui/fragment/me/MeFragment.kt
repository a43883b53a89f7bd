/*
 * Builds the profile ("me") screen. It fills the header from the cached user and from a user-info
 * request, and routes each row tap to a navigation action, some of them behind a login check. The
 * `user` field mirrors the stored user from `CacheUtil`. It is re-read in `initView`, in
 * `onResume`, on each `MeRefreshEvent`, and on each successful request. Request results arrive
 * through `requestMeViewModel.userinfoViewModel` and are merged into the cache. Other login
 * changes reach the header through `appViewModel.userInfo`.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.jumpByLogin
import com.draletor.app.app.ext.loadCircle
import com.draletor.app.databinding.FragmentMeBinding
import com.draletor.app.ui.fragment.me.event.MeRefreshEvent
import com.draletor.app.utils.StringUtils
import com.draletor.app.utils.ToastUtils
import com.draletor.app.viewmodel.request.RequestMeViewModel
import com.draletor.app.viewmodel.state.MeViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.parseState
import com.draletor.mvvm.util.CacheUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.shehuan.niv.NiceImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : BaseFragment<MeViewModel,FragmentMeBinding>() {
    /**
     * Scoped to this fragment by `viewModels`, so a pull-to-refresh and an event-triggered refresh
     * share one result stream.
     */
    private val requestMeViewModel by viewModels<RequestMeViewModel>()
    /**
     * A null value means no cached user. The settings and info taps use it as their login gate, so
     * it only reflects the cache as of its last re-read.
     */
    var user: UserInfo? = null

    inner class ProxyClick {
        fun login() = jumpByLogin(nav()) {

        }
    }

    override fun layoutId(): Int = R.layout.fragment_me

    /**
     * Reads the cached user first, so the click handlers below start with a current gate. It also
     * scrolls back to the top. A pull-down calls `lazyLoadData`, and the spinner is stopped by the
     * result observer in `createObserver`.
     */
    override fun initView(savedInstanceState: Bundle?) {
        user = CacheUtil.getUser()
        requireView().findViewById<NestedScrollView>(R.id.nested_scrollview).scrollTo(0, 0)
        requireView().findViewById<SmartRefreshLayout>( R.id.swipeRefresh).init {
            lazyLoadData()
        }

        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            // This gate checks the `user` field, while the score, info and invite rows call
            // `CacheUtil.isLogin()` at tap time.
            if (user==null){
                nav().navigate(R.id.action_to_loginFragment)
            }else {
                nav().navigate(R.id.action_to_SettingFragment)
            }
        }

        // Only logged-out users are sent to login; for a logged-in user this tap has no effect.
        requireView().findViewById<LinearLayout>(R.id.layout_info).setOnClickListener {
            if (user==null){
                nav().navigate(R.id.action_to_loginFragment)
            }
        }

        requireView().findViewById<NiceImageView>(R.id.imageView).setOnClickListener {
        }
        // When logged in, this opens the shared web view fragment and passes the page address
        // under the `EXTRA_URL` key.
        requireView().findViewById<TextView>(R.id.me_score).setOnClickListener {
            if (!CacheUtil.isLogin()) {
                nav().navigate(R.id.action_to_loginFragment)
            } else {
                nav()
                    .navigateAction(
                        R.id.action_to_webviewcommonFragment,
                        Bundle().apply { putString("EXTRA_URL",
                            "https://h5.example/active/scoreRank") }
                    )

            }
        }
        // Messages open without any login check.
        requireView().findViewById<TextView>(R.id.tv_notice).setOnClickListener {
            nav().navigate(R.id.action_to_MessageFragment)
        }
        requireView().findViewById<TextView>(R.id.me_info).setOnClickListener {
            if (!CacheUtil.isLogin()) {
                nav().navigate(R.id.action_to_loginFragment)
            } else {
                nav().navigate(R.id.action_to_ZoneFragment)

            }
        }

        // These four list rows navigate directly, with no login check of their own.
        requireView().findViewById<MeItem>(R.id.mi_all_contract).setOnClickListener {
            nav().navigate(R.id.action_to_myFollowFragment)
        }
        requireView().findViewById<MeItem>(R.id.mi_to_cont).setOnClickListener {
            nav().navigate(R.id.action_to_myCollectFragment)
        }
        requireView().findViewById<MeItem>(R.id.mi_obligation).setOnClickListener {
            nav().navigate(R.id.action_to_mycommentFragment)
        }
        requireView().findViewById<MeItem>(R.id.mi_shipment).setOnClickListener {
            nav().navigate(R.id.action_to_myLikeFragment)
        }

        requireView().findViewById<LinearLayout>(R.id.layout_invite).setOnClickListener {
            if (!CacheUtil.isLogin()) {
                nav().navigate(R.id.action_to_loginFragment)
            } else {
                nav()
                    .navigateAction(
                        R.id.action_to_webviewcommonFragment,
                        Bundle().apply { putString("EXTRA_URL",
                            "https://h5.example/active/siteInvite") }
                    )

            }
        }

        requireView().findViewById<LinearLayout>(R.id.layout_feedback).setOnClickListener {
                nav().navigate(R.id.action_to_feedbackFragment)
        }

        requireView().findViewById<LinearLayout>(R.id.layout_about).setOnClickListener {
            nav().navigate(R.id.action_to_aboutFragment)
        }

        requireView().findViewById<LinearLayout>(R.id.layout_writingcenter).setOnClickListener {
            nav().navigate(R.id.action_to_WritingCenterFragment)
        }

        // The first three rows of this group only show a long toast; the fourth opens history.
        requireView().findViewById<MeItem>(R.id.mi_all_contract1).setOnClickListener {
            ToastUtils.showLong("暂未开通")
        }
        requireView().findViewById<MeItem>(R.id.mi_to_cont1).setOnClickListener {
            ToastUtils.showLong("暂未开通")
        }
        requireView().findViewById<MeItem>(R.id.mi_obligation1).setOnClickListener {
            ToastUtils.showLong("暂未开通")
        }
        requireView().findViewById<MeItem>(R.id.mi_shipment1).setOnClickListener {
            nav().navigate(R.id.action_to_historyFragment)
        }
    }

    override fun lazyLoadData() {
        // The reply is not returned here; it comes back through `userinfoViewModel`, observed in
        // `createObserver`.
        requestMeViewModel.getUserInfo("")
    }

    /**
     * Wires four sources: the raw `meData` stream, the shared `userInfo`, the user-info request
     * result, and the refresh event.
     */
    override fun createObserver() {
        requestMeViewModel.meData.observe(viewLifecycleOwner, Observer {
        })

        // Fed by `onMessageEvent`. A null value restores the logged-out texts and loads the
        // default avatar from an empty address.
        appViewModel.userInfo.observeInFragment(this,Observer{userInfo->
            if (userInfo != null) {

                requireView().findViewById<TextView>(R.id.me_name).text = userInfo.nickName
                requireView().findViewById<TextView>(R.id.me_score).text = "积分 "+userInfo.score.toString()
                // The avatar address gets a fixed query suffix appended, and the default mipmap is
                // used as the placeholder.
                requireView().findViewById<ImageView>(R.id.imageView).loadCircle(requireContext(), "${userInfo.avatar}?x-image-process=style/sm11", R.mipmap.ic_avatar_default)
                // Only the value 1 shows the badge; 0 or any other value hides it.
                if (userInfo.isOpenSharers==1){
                    requireView().findViewById<ImageView>(R.id.iv_isopensharers).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.iv_isopensharers).visibility = View.GONE
                }

            } else {
                requireView().findViewById<TextView>(R.id.me_name).text = "立即登录"
                requireView().findViewById<TextView>(R.id.me_score).text = "登录查看更多优质内容"
                requireView().findViewById<ImageView>(R.id.imageView).loadCircle(requireContext(), "", R.mipmap.ic_avatar_default)
            }

        })

        // Whether the success branch runs to the end, returns early, or the failure branch runs,
        // `finishRefresh` at the end still executes, because it sits outside `parseState`.
        requestMeViewModel.userinfoViewModel.observe(viewLifecycleOwner) { resultState ->
            parseState(resultState, {
                // Reload the cached user first so the merge below edits the stored object, not a
                // copy from an earlier screen visit. A reply kept from before a logout is skipped.
                user = CacheUtil.getUser() ?: return@parseState

                // These header updates run only after the cache check above. So a reply with no
                // cached user leaves the header untouched.
                requireView().findViewById<TextView>(R.id.me_name).text = it.nickName
                requireView().findViewById<TextView>(R.id.me_score).text = "积分 "+it.score.toString()
                requireView().findViewById<ImageView>(R.id.imageView).loadCircle(requireContext(), "${it.avatar}?x-image-process=style/sm11", R.mipmap.ic_avatar_default)
                if (it.isOpenSharers==1){
                    requireView().findViewById<ImageView>(R.id.iv_isopensharers).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.iv_isopensharers).visibility = View.GONE
                }

                // Copy the non-empty fields of the response into the cached user
                if (StringUtils.isNotNull(it.nickName)) {
                    // `user` holds the non-null value assigned at the top of this block, which is
                    // what the `!!` operators below depend on.
                    user!!.nickName = it.nickName
                }
                if (StringUtils.isNotNull(it.mobile)) {
                    user!!.mobile = it.mobile
                }
                if (StringUtils.isNotNull(it.email)) {
                    user!!.email = it.email
                }
                if (StringUtils.isNotNull(it.avatar)) {
                    user!!.avatar = it.avatar
                }
                if (StringUtils.isNotNull(it.country)) {
                    user!!.country = it.country
                }
                // `sex` and `score` are copied without a check. For example, a reply with score 0
                // replaces a cached 120.
                user!!.sex = it.sex
                if (StringUtils.isNotNull(it.province)) {
                    user!!.province = it.province
                }
                if (StringUtils.isNotNull(it.city)) {
                    user!!.city = it.city
                }
                user!!.score = it.score
                if (StringUtils.isNotNull(it.loginTime)) {
                    user!!.loginTime = it.loginTime
                }
                if (StringUtils.isNotNull(it.sessionDeviceID)) {
                    user!!.sessionDeviceID = it.sessionDeviceID
                }
                // Copy isOpenSharers on every
                // success so the badge stays in step with the cache.
                user!!.isOpenSharers = it.isOpenSharers
                // Persists the merged object, so the next `CacheUtil.getUser()` in `onResume` or
                // `onMessageEvent` sees these fields.
                CacheUtil.setUser(user)
            }, {
                // Failure shows the logged-out texts and sets the default image directly rather
                // than through `loadCircle`.
                requireView().findViewById<TextView>(R.id.me_name).text = "立即登录"
                requireView().findViewById<TextView>(R.id.me_score).text = "登录查看更多优质内容"
                requireView().findViewById<NiceImageView>(R.id.imageView).setImageResource(R.mipmap.ic_avatar_default)
            })
            // Ends the pull-to-refresh animation started by the `init` block in `initView`.
            requireView().findViewById<SmartRefreshLayout>( R.id.swipeRefresh).finishRefresh()
        }

        // Runs the same request as a pull-down, so the result flows through the observer above.
        eventViewModel.userRefreshEvent.observeInFragment(this) {
            requestMeViewModel.getUserInfo("")
        }

    }

    /**
     * Re-reads the cache on each return to this screen, so logins or logouts made on other screens
     * update the click gates.
     */
    override fun onResume() {
        super.onResume()
        user = CacheUtil.getUser()
    }

    /**
     * Registration lasts from `onStart` to `onStop`, so `MeRefreshEvent` is delivered only while
     * the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        //注册
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        //注销
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. It reloads the cached user and posts it to `appViewModel.userInfo`,
     * which repaints the header through the observer in `createObserver`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MeRefreshEvent?) {
        user = CacheUtil.getUser()
        appViewModel.userInfo.value = user
    }

}
