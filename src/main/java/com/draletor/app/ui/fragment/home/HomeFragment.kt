/*
 * Builds the home screen as one recycler list with three fixed rows: a column row of top channels,
 * a banner row and a final row holding the channel pager. View model LiveData fills the shared row
 * objects in place and then refreshes the adapter, so the row objects must keep their identity for
 * the whole fragment's life. Channel choices saved in preferences decide which channels the pager
 * shows, and an EventBus `ChannelEvent` reloads them after editing. Pull-to-refresh refetches
 * channels and banners and posts a `RefreshEvent` for the current channel. The recommendation list
 * is cached with a millisecond timestamp and refetched only when the cache is missing, empty or
 * too old.
 */
package com.draletor.app.ui.fragment.home

import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.lxj.xpopup.XPopup
import com.lzf.easyfloat.EasyFloat
import com.draletor.app.R
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.weight.MyClassicsHeader
import com.draletor.app.app.weight.NestedParentRecyclerView
import com.draletor.app.channel.AppPreferencesManager
import com.draletor.app.channel.GsonUtils
import com.draletor.app.channel.bean.Channel
import com.draletor.app.channel.bean.ChannelEvent
import com.draletor.app.databinding.FragmentHome1Binding
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.weiget.BottomCreatePop
import com.draletor.app.ui.fragment.home.data.HomeBannerBean
import com.draletor.app.ui.fragment.home.data.HomeColumnBean
import com.draletor.app.ui.fragment.home.data.Last
import com.draletor.app.ui.fragment.home.event.RefreshEvent
import com.draletor.app.ui.fragment.home.item.BannerItem
import com.draletor.app.ui.fragment.home.item.HomeColumnItem
import com.draletor.app.ui.fragment.home.item.LastItem
import com.draletor.app.ui.fragment.home.item.NormalItem
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.state.HomeViewModel
import com.draletor.mvvm.base.HomeRefreshData
import com.draletor.mvvm.base.RefreshBeanData
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.util.CacheUtil
import com.draletor.mvvm.util.TimeUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnMultiListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.min

class HomeFragment : BaseFragment<HomeViewModel, FragmentHome1Binding>(),
    NormalItem.ViewItemClickListener, LastItem.OnViewPagerScrollPosition {
    /**
     * These four channels are picked from the top list by their `type` values 1 to 4 and passed to
     * detail screens from the column row; they stay null until the first category result arrives.
     */
    private var kechengchennale: Channel? = null
    private var rilichannel: Channel? = null
    private var toutiaochannel: Channel? = null
    private var wenanchannel: Channel? = null

    companion object {


        private const val COLUMN_ID = "column_id"

        /**
         * Callers must use this factory, because `initChannelData` and the channel-more click
         * apply `!!` to the column id it stores.
         */
        fun newInstance(cid: String): HomeFragment {
            val args = Bundle()
            val fragmentFragment = HomeFragment()
            args.putString(COLUMN_ID, cid)
            fragmentFragment.arguments = args
            return fragmentFragment
        }
    }

    var builder: EasyFloat.Builder? = null
    var customPopup: BottomCreatePop? = null

    // 当前频道的唯一标示
    private var cid: String? = null
    /**
     * The channel now shown by the pager: it starts as the first category and is then updated on
     * each pager scroll; refresh events and the channel dialog both read it.
     */
    private var currentCid: Channel? = null


    /**
     * Three observers write into the row objects the adapter already holds, then call
     * `notifyDataSetChanged`; none of them replaces `last`, `homeColumnBean` or `homeBannerBean`.
     */
    override fun createObserver() {
        (mViewModel.categoryViewModel)?.observe(this) {
            // The top list is filled only on the first non-empty pass, so later refreshes never
            // change the column row, even if the server's positions change.
            if (topList.size <= 0) {
                for (channel in it) {
                    if (channel.viewPosition != null && channel?.viewPosition == 1) {
                        topList.add(channel)
                    }
                }
            }
            var selectedStr =
                AppPreferencesManager.getInstance(requireContext()).selectedChannelData
            var unSelectedStr =
                AppPreferencesManager.getInstance(requireContext()).unSelectedChannelData
            selectedChannelList = GsonUtils.toChannelList(selectedStr) as MutableList<Channel>
            if (TextUtils.isEmpty(unSelectedStr)) {
                unSelectedChannelList.clear()
            } else {
                unSelectedChannelList = GsonUtils.toChannelList(unSelectedStr) as MutableList<Channel>
            }
            normalList.clear()
            // When nothing is saved as selected, the pager falls back to the unselected channels;
            // for example, 0 selected and 5 unselected gives 5 tabs. Otherwise, only the selected
            // channels are shown.
            if (selectedChannelList.size > 0) {
                normalList.addAll(selectedChannelList)
            } else {
                normalList.addAll(selectedChannelList)
                normalList.addAll(unSelectedChannelList)

            }
            last.channel = normalList
            homeColumnBean.channels = topList
            // If two channels share a type, the later one wins; a type with no match leaves its
            // field as it was.
            for (channel in homeColumnBean.channels) {
                if (channel?.type != null && channel?.type == 1) {
                    toutiaochannel = channel
                } else if (channel?.type != null && channel?.type == 2) {
                    rilichannel = channel
                } else if (channel?.type != null && channel?.type == 3) {
                    wenanchannel = channel
                } else if (channel?.type != null && channel?.type == 4) {
                    kechengchennale = channel
                }
            }

            adapter.notifyDataSetChanged()

        }
        (mViewModel.bannerViewModel)?.observe(this) {
            // An empty or null banner result keeps the banners already shown instead of clearing
            // them.
            if (it != null && it.size > 0) {
                homeBannerBean.banners = it
                adapter.notifyDataSetChanged()
            }
        }
        (mViewModel.RecomdOfficalModelModel)?.observe(this) {
            if (it != null && it.size > 0) {
                // The cache is stamped with the current time in milliseconds as a string;
                // `initRecomdOffical` parses it back with `toLong`.
                CacheUtil.setHomeRefreshData(null)
                val mList: ArrayList<RefreshBeanData> = arrayListOf()
                for (i in 0..it.size - 1) {
                    mList.add(
                        RefreshBeanData(
                            it[i].author,
                            it[i].source,
                            it[i].content
                        )
                    )
                }
                val mHomeRefreshbean = HomeRefreshData(
                    System.currentTimeMillis().toString(),
                    mList
                )
                CacheUtil.setHomeRefreshData(mHomeRefreshbean)

            }
        }

    }


    /**
     * These three must be declared above `adapter`, since its initializer calls `getData`, and
     * properties initialize in declaration order; moved below, they would still be null there.
     */
    var last: Last = Last(0, mutableListOf())

    var homeColumnBean: HomeColumnBean = HomeColumnBean(mutableListOf())
    var homeBannerBean: HomeBannerBean = HomeBannerBean(mutableListOf())
    /**
     * Row order is fixed: column row first, banner second, channel pager last.
     */
    private fun getData(): List<Any> {
        val mutableListOf: MutableList<Any> = mutableListOf()
        mutableListOf.add(homeColumnBean)
        mutableListOf.add(homeBannerBean)
        mutableListOf.add(last)
        return mutableListOf
    }

    val adapter = MultiTypeAdapter(getData())
    var normalList: MutableList<Channel> = mutableListOf()
    var topList: MutableList<Channel> = mutableListOf()
    private var selectedChannelList: MutableList<Channel> = mutableListOf()
    private var unSelectedChannelList: MutableList<Channel> = mutableListOf()


    /**
     * Registers one view binder per row class, attaches the adapter and starts the first load; it
     * expects the root view to already exist, because each lookup uses `!!`.
     */
    override fun initView(savedInstanceState: Bundle?) {
        cid = arguments?.getString(COLUMN_ID)

        val swipe = getView()?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)!!
        val mView = getView()?.findViewById<NestedParentRecyclerView>(R.id.nested_rv)!!
        mView?.layoutManager = LinearLayoutManager(requireContext())
        adapter.register(HomeColumnBean::class.java, HomeColumnItem(object :
            HomeColumnItem.OnItemClickedListener {
            override fun onClick(viewId: Int) {
                when (viewId) {
                    R.id.layout_kecheng -> {
                        nav().navigate(R.id.action_mainfragment_to_toutiaoFragment,
                            Bundle().apply {
                                putSerializable("channel", kechengchennale)
                            })

                    }
                    R.id.layout_rili -> {
                        nav().navigate(R.id.action_mainfragment_to_CalendarFragment,
                            Bundle().apply {
                                putSerializable("channel", rilichannel)
                            })
                    }
                    R.id.layout_toutiao -> {
                        nav().navigate(R.id.action_mainfragment_to_toutiaoFragment,
                            Bundle().apply {
                                putSerializable("channel", toutiaochannel)
                            })
                    }
                    R.id.layout_wenan -> {
                        nav().navigate(R.id.action_mainfragment_to_guangChangFragment,
                            Bundle().apply {
                                putSerializable("channel", wenanchannel)
                            })
                    }

                }
            }

        }))
        // A banner with a big picture opens a web page built from its `fileID`: type 3 goes to the
        // link-detail page and any other type to the article page. A banner without a picture
        // passes the whole entity under "ariticleData" instead.
        adapter.register(HomeBannerBean::class.java, BannerItem(object : BannerItem.ViewItemClickListener {
            override fun onItemClick(info: FollowFeedEntity) {
                if (!info.bigPic.isNullOrEmpty()) {
                    if (info.type == 3) {
                        nav().navigateAction(
                            R.id.action_to_webviewcommonFragment,
                            Bundle().apply {
                                putParcelable("info", info)
                                putString("EXTRA_URL", "https://h5.app.example/site/linkDetail/" + info.fileID)
                            }
                        )
                    } else {
                        nav().navigateAction(
                            R.id.action_to_webFragment,
                            Bundle().apply {
                                putParcelable("info", info)
                                putString("EXTRA_URL", "https://h5.app.example/site/detailArticle/" + info.fileID)
                            }
                        )
                    }
                } else {
                    nav().navigateAction(
                        R.id.action_to_webFragment2,
                        bundleOf(
                            "ariticleData" to info,
                        )
                    )
                }
            }
        }))
        adapter.register(FollowFeedEntity::class.java, NormalItem(this))
        adapter.register(
            Last::class.java,
            LastItem(mView, object : LastItem.OnChannelMoreClick {
                override fun onChannelMoreClickListener() {
                    var bundle = Bundle()
                    bundle.putString("p_channel", cid!!)
                    bundle.putSerializable("current_channel", currentCid)
                    nav().navigate(R.id.action_to_channelDialogFragment, bundle)
                }
            }, this).also { lastItem = it }
        )
        mView.adapter = adapter
        // This listener only ends the refresh animation after 1000 ms; the reload itself runs in
        // the multi listener's `onRefresh` below.
        swipe.setOnRefreshListener {
            swipe.postDelayed(Runnable { swipe.finishRefresh() }, 1000)
        }
        swipe.setOnMultiListener(object : OnMultiListener {
            override fun onHeaderMoving(
                header: RefreshHeader?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                maxDragHeight: Int
            ) {
                // The title bar fades as the header is pulled: percent 0.5 gives alpha 0.5, and
                // any percent from 1 upward clamps to alpha 0.
                getView()?.findViewById<LinearLayout>(R.id.layout_title)!!.alpha =
                    (1 - min(percent, 1f))
            }

            override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
                getView()?.findViewById<MyClassicsHeader>(R.id.myclassicsheader)!!.UpdateTitle()
            }

            // Other subscribers are told which channel to reload through `currentCid`, which may
            // still be null before the first category result.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                EventBus.getDefault().post(RefreshEvent(currentCid))
                initChannelData()
                initRecomdOffical()
            }

            override fun onFooterFinish(footer: RefreshFooter?, success: Boolean) {

            }

            override fun onStateChanged(
                refreshLayout: RefreshLayout,
                oldState: RefreshState,
                newState: RefreshState,
            ) {

            }

            override fun onFooterReleased(footer: RefreshFooter?, footerHeight: Int, maxDragHeight: Int) {

            }

            override fun onHeaderReleased(header: RefreshHeader?, headerHeight: Int, maxDragHeight: Int) {

            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

            override fun onHeaderStartAnimator(header: RefreshHeader?, headerHeight: Int, maxDragHeight: Int) {

            }

            override fun onFooterMoving(
                footer: RefreshFooter?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                footerHeight: Int,
                maxDragHeight: Int,
            ) {


            }

            override fun onFooterStartAnimator(footer: RefreshFooter?, footerHeight: Int, maxDragHeight: Int) {

            }


        })
        // Channels and banners are always fetched on view creation, while recommendations go
        // through the cache-age check.
        initChannelData()
        initRecomdOffical()
    }

    override fun onItemClick(type: Int, item: FollowFeedEntity) {
    }

    private var lastItem: LastItem? = null

    /** The channel tapped in the channel editor (posted by MainActivity as IChannelManage). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedChannel(channel: Channel) {
        // A null `lastItem` means the adapter isn't set up yet, and the tap is then dropped.
        lastItem?.selectChannel(channel)
    }

    /**
     * Without a logged-in user, the method goes to login with an `EventEntity` naming
     * `MainFragment` and index 1, and no popup is shown.
     */
    fun showcreatePopup() {
        if (CacheUtil.getUser() == null) {
            var bundle = Bundle()
            bundle.putSerializable("event_entity", EventEntity().apply {
                from = MainFragment::class.java.simpleName
                index = 1
            })
            nav().navigate(R.id.action_to_loginFragment, bundle)
            return
        }
        // The popup and its button listener are built once and kept in `customPopup`; a later call
        // reuses them.
        if (customPopup == null) {
            customPopup = BottomCreatePop(requireContext(), object : BottomCreatePop.OnClickBottomBtnListener {
                override fun onClickBottomBtn(type: Int) {
                    // Button type 1 opens the plain editor, and any other value opens the trends
                    // editor; either way, the popup is dismissed after navigating.
                    if (type.equals(1)) {
                        nav().navigate(R.id.action_to_EditFragment, null)
                    } else {
                        nav().navigate(R.id.action_to_EditTrendsFragment, null)
                    }
                    customPopup!!.dismiss()

                }

            })
            XPopup.Builder(context)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .asCustom(customPopup)
        }
        // The popup is shown only when it reports being dismissed, so a tap while it is open does
        // nothing.
        if (customPopup?.isDismiss == true) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .asCustom(customPopup)
            customPopup?.show()
        }
    }

    override fun initData() {
        super.initData()
        getView()?.findViewById<TextView>(R.id.iv_home_head_search)!!.setOnClickListener {
            nav().navigateAction(R.id.action_mainfragment_to_searchFragment)
        }
        getView()?.findViewById<TextView>(R.id.iv_home_head_add)!!.setOnClickListener {
            showcreatePopup()
        }
        // This second observer on the same LiveData only sets the first channel as current when
        // none is set yet, so a pager scroll that already chose a channel is not overwritten on
        // refresh.
        mViewModel.categoryViewModel.observe(this) {
            if (it != null && it.size > 0 && currentCid == null) {
                currentCid = it[0]
            }
        }

    }


    //获取频道列表
    private fun initChannelData() {
        // The `!!` throws if the fragment was created without a column id.
        mViewModel.getChannels(cid!!)
        mViewModel.getBanners(cid!!)
    }

    /**
     * A request is made when there is no cache, the cached list is null or empty, the date is
     * empty, or `TimeUtils.getDay` gives more than 1 for the stored timestamp. For example, a
     * result of 2 refetches, while 0 or 1 keeps the cached list.
     */
    private fun initRecomdOffical() {
        var homeRefreshData = CacheUtil.getHomeRefreshData()
        if (homeRefreshData == null) {
            mViewModel.getRecomdOffical()
        } else {
            if (homeRefreshData.list == null || homeRefreshData.list.size == 0) {
                mViewModel.getRecomdOffical()
            } else {
                if (StringUtils.isEmpty(homeRefreshData.date)) {
                    mViewModel.getRecomdOffical()
                    return
                }
                var days = TimeUtils.getDay(
                    TimeUtils.timeStamp2Date(
                        homeRefreshData.date.toLong(),
                        ""
                    )
                )
                // With a fresh enough cache, no request is made and the recommendation observer
                // does not fire.
                if (days.toInt() > 1) {
                    mViewModel.getRecomdOffical()
                }
            }
        }
    }


    override fun layoutId(): Int = R.layout.fragment_home1


    /**
     * The pager calls this on each page change so that refresh and the channel dialog target the
     * visible channel.
     */
    override fun onViewPagerScrollPositionListener(currentCid: Channel) {
        this.currentCid = currentCid

    }

    override fun onStart() {
        super.onStart()
        // Pairing `register` here with `unregister` in `onStop` keeps the registration balanced
        // across stop and start cycles.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The same selected/unselected rebuild as the category observer, but only the pager row is
     * updated; the top list and the four type channels stay as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChannelEvent) { //更新频道列表
        var selectedStr = AppPreferencesManager.getInstance(requireContext()).selectedChannelData
        var unSelectedStr =
            AppPreferencesManager.getInstance(requireContext()).unSelectedChannelData
        selectedChannelList = GsonUtils.toChannelList(selectedStr) as MutableList<Channel>
        if (TextUtils.isEmpty(unSelectedStr)) {
            unSelectedChannelList.clear()
        } else {
            unSelectedChannelList = GsonUtils.toChannelList(unSelectedStr) as MutableList<Channel>
        }
        normalList.clear()
        if (selectedChannelList.size > 0) {
            normalList.addAll(selectedChannelList)
        } else {
            normalList.addAll(selectedChannelList)
            normalList.addAll(unSelectedChannelList)

        }
        last.channel = normalList
        adapter.notifyDataSetChanged()

    }

}
