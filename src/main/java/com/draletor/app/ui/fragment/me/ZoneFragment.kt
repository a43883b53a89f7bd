/*
 * Shows a user's zone page as a two-row list: a header row bound from zoneTopBean and a ZoneLast
 * row holding three fixed labels, both put into one MultiTypeAdapter when the fragment is built.
 * initView reads the "uid" argument and wires the adapter, back button and pull-to-refresh.
 * lazyLoadData and pull refreshes call getUserInfo, and the observer set in createObserver writes
 * the result into zoneTopBean and redraws. The "uid" argument must be present, since several calls
 * unwrap it with !!.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.drakeet.multitype.MultiTypeAdapter
import com.draletor.app.R
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.weight.NestedParentRecyclerView
import com.draletor.app.databinding.FragmentZoneBinding
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.me.data.ZoneLast
import com.draletor.app.ui.fragment.me.data.ZoneTopBean
import com.draletor.app.ui.fragment.me.event.ZoneRefreshEvent
import com.draletor.app.ui.fragment.me.item.ZoneLastItem
import com.draletor.app.ui.fragment.me.item.ZoneTopItem
import com.draletor.app.viewmodel.request.RequestMeViewModel
import com.draletor.app.viewmodel.state.HomeViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.parseState
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnMultiListener

import org.greenrobot.eventbus.EventBus

class ZoneFragment : BaseFragment<HomeViewModel, FragmentZoneBinding>(),
    ZoneLastItem.OnViewPagerScrollPosition {

    val zoneTopBean = ZoneTopBean()
    var last = ZoneLast(0, mutableListOf())
    var normalList = mutableListOf<String>()
    var fragments = ArrayList<Fragment>()
    private val requestMeViewModel: RequestMeViewModel by viewModels()
    var uid: String? = ""
    /**
     * The adapter is built during field initialization, so getData only sees zoneTopBean and last
     * already set because they are declared above this line; moving it higher would put nulls into
     * the list.
     */
    val adapter: MultiTypeAdapter = MultiTypeAdapter(getData())
    private val createViewModel: CreateViewModel by viewModels()

    override fun onViewPagerScrollPositionListener(currentCid: String) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            uid = it.getString("uid")
        }
        // Clearing first keeps exactly three labels if initView runs again for a new view; without
        // it a second call would leave six.
        normalList.clear()
        normalList.add("文章")
        normalList.add("动态")
        normalList.add("文案")
        //列表切换列表
        last.list = normalList
        val swipeRefeshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout_zone)
        val nestedParentRecyclerView = requireView().findViewById<NestedParentRecyclerView>(R.id.nested_rv_zone)
        nestedParentRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter.register(ZoneTopBean::class.java, ZoneTopItem(object :
            ZoneTopItem.OnItemClickedListener {
            override fun onClick(viewId: Int, isfollow: Int) {
                when (viewId) {
                    // Only the follow button is handled; uid and the isfollow value from the
                    // header item go to the follow request, whose result is handled in
                    // createObserver.
                    R.id.btn_follow -> createViewModel.follow(uid!!, isfollow)
                }
            }
        }))
        adapter.register(ZoneLast::class.java, ZoneLastItem(nestedParentRecyclerView, uid!!, this))
        nestedParentRecyclerView.adapter = adapter
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
        }
        // Reloads user info and closes the header after a fixed 1000 ms, whether or not the
        // request has finished.
        swipeRefeshLayout.setOnRefreshListener {
            requestMeViewModel.getUserInfo(uid!!)
            swipeRefeshLayout.postDelayed({ swipeRefeshLayout.finishRefresh() }, 1000)
        }
        swipeRefeshLayout.setOnMultiListener(object : OnMultiListener {
            override fun onFooterFinish(footer: RefreshFooter?, success: Boolean) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Posts a ZoneRefreshEvent on the default EventBus for any registered subscribers.
                EventBus.getDefault().post(ZoneRefreshEvent())
            }

            override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
            }

            override fun onHeaderReleased(header: RefreshHeader?, headerHeight: Int, maxDragHeight: Int) {
            }

            override fun onFooterReleased(footer: RefreshFooter?, footerHeight: Int, maxDragHeight: Int) {
            }

            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                // Fades the title bar as the header is pulled: percent 0 gives alpha 1, 0.4 gives
                // 0.6, and percent 1 or more is capped so alpha stays at 0 instead of going
                // negative.
                var alpha = 1 - Math.min(percent, 1f)
                val titleBar = requireView().findViewById<LinearLayout>(R.id.layout_title)
                titleBar.setAlpha(alpha)
            }

            override fun onHeaderStartAnimator(header: RefreshHeader?, headerHeight: Int, extendHeight: Int) {
            }

            override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onFooterStartAnimator(footer: RefreshFooter?, footerHeight: Int, extendHeight: Int) {
            }

            override fun onFooterMoving(footer: RefreshFooter?, isDragging: Boolean, percent: Float, offset: Int, footerHeight: Int, maxDragHeight: Int) {
            }

        })
    }

    /**
     * Nothing is bound here; the result reaches the page only through the userinfoViewModel
     * observer in createObserver.
     */
    override fun lazyLoadData() {
        requestMeViewModel.getUserInfo(uid!!)
    }

    override fun createObserver() {
        requestMeViewModel.userinfoViewModel.observe(viewLifecycleOwner) { resultState ->
            parseState(
                resultState,
                {
                    // Changes the header row's data in place, and notifyDataSetChanged rebinds
                    // every row; the error callback is empty, so a failed load leaves the previous
                    // header shown.
                    zoneTopBean.userinfo = it
                    adapter.notifyDataSetChanged()
                },
                {
                }
            )
        }
        createViewModel.followResultData.observe(viewLifecycleOwner) {
            if (it != null) {
                // Only the follow flag changes; a failure reloads the header from the server.
                zoneTopBean.userinfo.isFollow = it.isFollow
            } else requestMeViewModel.getUserInfo(uid!!)

        }
    }

    /**
     * Row order follows list order: header at position 0, ZoneLast at 1. Both entries are the
     * fragment's own objects, so later changes to them show after a notify without rebuilding this
     * list.
     */
    private fun getData(): List<Any> {
        var list = mutableListOf<Any>()
        list.add(zoneTopBean)
        list.add(last)
        return list
    }

    override fun layoutId(): Int {
        return R.layout.fragment_zone
    }

    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }
}
