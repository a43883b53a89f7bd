/*
 * Shows an article in an AgentWeb web view under the fragment's own toolbar, with an options menu
 * to reload, collect or uncollect, open in a browser, or share. initView reads whichever
 * parcelable arguments were passed into the WebViewModel and builds AgentWeb up to ready;
 * lazyLoadData then loads the page and adds a back handler that walks web history before leaving.
 * Collect taps go through RequestCollectViewModel, whose success results update
 * mViewModel.collect, post a CollectBus on eventViewModel and invalidate the menu so
 * onPrepareOptionsMenu redraws the icon. Pause, resume and destroy are forwarded to the web view.
 */
package com.draletor.app.ui.fragment.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.VibrateUtils
import com.just.agentweb.AgentWeb
import com.draletor.app.R
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.showMessage
import com.draletor.app.data.model.bean.BannerResponse
import com.draletor.app.data.model.bean.CollectBus
import com.draletor.app.data.model.bean.CollectResponse
import com.draletor.app.data.model.bean.CollectUrlResponse
import com.draletor.app.data.model.enums.CollectType
import com.draletor.app.databinding.FragmentWebBinding
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.app.viewmodel.state.WebViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil

class WebFragment : BaseFragment<WebViewModel, FragmentWebBinding>() {

    /**
     * Set only in lazyLoadData; until then it is null and every use is null-safe, so reload, back
     * handling and lifecycle forwarding do nothing.
     */
    private var mAgentWeb: AgentWeb? = null

    override fun layoutId() = R.layout.fragment_web

    /**
     * Built and made ready in initView; calling go on it in lazyLoadData starts the actual load,
     * so initView has to run first or mAgentWeb stays null.
     */
    private var preWeb: AgentWeb.PreAgentWeb? = null

    /**
     * Article id taken from the ariticleData argument; stays 0 when that argument is absent.
     */
    var aid = 0L

    /**
     * Toolbar text, set only from ariticleData; the other argument kinds change
     * mViewModel.showTitle but leave this empty.
     */
    var title =""



    override fun initView(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        // The options menu shows on this toolbar, the support action bar until onDestroy clears it;
        // the bar's title is tv_bar_title.
        mActivity.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        mActivity.supportActionBar?.setDisplayShowTitleEnabled(false)

        // Parcels are read in the order ariticleData, bannerdata, collect, collectUrl, so if
        // several are present the later ones overwrite the view-model fields set by the earlier
        // ones.
        arguments?.let {
            val data = it.getParcelable<FollowFeedEntity>("ariticleData")
            data?.run {
                this@WebFragment.aid = this.fileID
                this@WebFragment.title = this.title
                // Long.toInt keeps only the low 32 bits, so a fileID above Int.MAX_VALUE becomes a
                // different number here.
                mViewModel.ariticleId = fileID.toInt()
                mViewModel.showTitle = title
                // collect and collectType are not set for this argument, so they keep whatever the
                // WebViewModel already holds.
                mViewModel.url = "https://h5.app.example/site/detailArticle/${fileID}"
            }

            val bannerData = it.getParcelable<BannerResponse>("bannerdata")
            bannerData?.run {
                mViewModel.ariticleId = this.id
                mViewModel.showTitle = this.title
                mViewModel.collect = false
                mViewModel.url = this.url
                // Banner pages use the URL collect endpoints and start as not collected.
                mViewModel.collectType = CollectType.Url.type
            }
            val collectData = it.getParcelable<CollectResponse>("collect")
            collectData?.run {
                mViewModel.ariticleId = this.originId
                mViewModel.showTitle = this.title
                // Entries opened from the collected list start with collect = true, so the menu
                // shows ic_collected and a tap uncollects.
                mViewModel.collect = true
                mViewModel.url = this.link
                mViewModel.collectType = CollectType.Ariticle.type
            }
            val collectUrlData = it.getParcelable<CollectUrlResponse>("collectUrl")
            collectUrlData?.run {
                mViewModel.ariticleId = this.id
                mViewModel.showTitle = this.name
                mViewModel.collect = true
                mViewModel.url = this.link
                mViewModel.collectType = CollectType.Url.type
            }
        }

        requireView().findViewById<TextView>(R.id.tv_bar_title).text = title
        // The -1, -1 layout params are MATCH_PARENT for width and height inside webcontent.
        preWeb = AgentWeb.with(this)
            .setAgentWebParent(view?.findViewById<ViewGroup>(R.id.webcontent), LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()

    }

    override fun lazyLoadData() {
        // The page loaded is always built from aid; mViewModel.url is used only by the browser,
        // share and URL-collect menu actions.
        mAgentWeb = preWeb?.go("https://h5.app.example/site/detailArticle/${aid}")

        // Registered with this fragment as lifecycle owner, so it is removed when the fragment is
        // destroyed; while mAgentWeb is null a back press is consumed and does nothing.
        requireActivity().onBackPressedDispatcher.addCallback(this, object :OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                mAgentWeb?.let {
                    if (it.webCreator.webView.canGoBack()){
                        it.webCreator.webView.goBack()
                    }else{
                        nav().navigateUp()
                    }
                }
            }

        })
    }

    override fun createObserver() {




        // On success, store the new state, tell other screens through eventViewModel.collectEvent,
        // then refresh the menu; on failure, show errorMsg and leave mViewModel.collect unchanged.
        requestCollectViewModel.collectUiState.observe(viewLifecycleOwner, Observer { resultState ->
            if (resultState.isSuccess){
                mViewModel.collect = resultState.collect
                eventViewModel.collectEvent.value = CollectBus(resultState.id,resultState.collect)


                // Both invalidations make the activity call onPrepareOptionsMenu again, which
                // swaps the collect icon to match the new state.
                mActivity.window?.invalidatePanelMenu(0)
                mActivity.invalidateOptionsMenu()
            }else{
                showMessage(resultState.errorMsg)
            }
        })
        // Same handling for URL collect and uncollect results.
        requestCollectViewModel.collectUrlUiState.observe(viewLifecycleOwner, Observer { resultState ->
            if (resultState.isSuccess){
                eventViewModel.collectEvent.value = CollectBus(resultState.id,resultState.collect)
                mViewModel.collect = resultState.collect
                mActivity.window?.invalidatePanelMenu(0)
                mActivity.invalidateOptionsMenu()
            }else{
                showMessage(resultState.errorMsg)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater?.inflate(R.menu.web_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Created with viewModels(), so it is scoped to this fragment and its result LiveData belong
     * to this screen alone.
     */
    private val requestCollectViewModel: RequestCollectViewModel by viewModels()

    /**
     * For example, collect = true shows ic_collected and false shows ic_collect; with no context
     * the icon is left as it was.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        context?.let {
            if (mViewModel.collect){
                menu.findItem(R.id.web_collect).setIcon(ContextCompat.getDrawable(it, R.drawable.ic_collected))

            }else{
                menu.findItem(R.id.web_collect).setIcon(ContextCompat.getDrawable(it, R.drawable.ic_collect))

            }
        }


        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.web_refresh -> {
                mAgentWeb?.urlLoader?.reload()
            }
            R.id.web_collect -> {
                //这里 特异化的根据  触发这个事件为准备收藏还是取消收藏 然后至于收藏文章还是 网址  由收藏类型参数来区分
                VibrateUtils.vibrate(40L)
                // A logged-out user is sent to login and no request is made.
                if (CacheUtil.isLogin()) {
                    // collect = true means the page is already collected, so the tap removes it;
                    // collectType picks the URL or the article endpoint.
                    if (mViewModel.collect) {
                        when(mViewModel.collectType){
                            CollectType.Url.type -> {
                                requestCollectViewModel.uncollectUrl(mViewModel.ariticleId)
                            }
                            else ->{
                                requestCollectViewModel.uncollect(mViewModel.ariticleId)
                            }
                        }
                    } else {
                        when(mViewModel.collectType){
                            CollectType.Url.type -> {
                                // Collecting a URL sends the title and url instead of an id.
                                requestCollectViewModel.collectUrl(mViewModel.showTitle,mViewModel.url)
                            }
                            else ->{
                                requestCollectViewModel.collect(mViewModel.ariticleId)
                            }
                        }

                    }
                } else {
                    nav().navigate(R.id.action_to_loginFragment)
                }



            }
            R.id.web_liulanqi -> {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                // Opens mViewModel.url with a VIEW intent, which Android routes to an app that can
                // show it, usually a browser.
                intent.data = Uri.parse(mViewModel.url)
                startActivity(intent)
            }

            R.id.web_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, String.format("{%s}:%s", mViewModel.showTitle, mViewModel.url))
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, "分享到"))
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Pauses the web view with the fragment; before lazyLoadData sets mAgentWeb this and onResume
     * forward nothing.
     */
    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        // Clears the support action bar so the activity stops using the toolbar from this
        // fragment's view, which was set in initView.
        mActivity.setSupportActionBar(null)
        super.onDestroy()

    }

}
