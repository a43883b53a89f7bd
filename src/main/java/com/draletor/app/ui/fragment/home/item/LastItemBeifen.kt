/*
 * Binds a channel bar item in a multitype list: a tab row and a ViewPager2 with one fragment page
 * for each channel of the bound Last item. The view holder's init creates the pager adapter and
 * finds the tab layout. It also attaches a TabLayoutMediator and registers the tab listeners,
 * storing these objects on the binder's fields. onBindViewHolder then rebuilds the tabs, copies
 * the channels and refills the adapter through getPageFragments. The holder must be created before
 * binding, because binding dereferences pagerAdapter with !!.
 */
package com.draletor.app.ui.fragment.home.item

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.drakeet.multitype.ItemViewBinder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.draletor.app.R
import com.draletor.app.app.weight.NestedParentRecyclerView
import com.draletor.app.app.weight.OnChildAttachStateListener
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.fragment.home.FastNewsFragment
import com.draletor.app.ui.fragment.home.LinearINormalFragment
import com.draletor.app.ui.fragment.home.adapter.ViewPagerAdapter
import com.draletor.app.ui.fragment.home.data.Last

/**
 * 频道栏 开始--------分割线
 */
@SuppressLint("NotifyDataSetChanged")
class LastItemBeifen(
    private val recyclerView: NestedParentRecyclerView,
    val onChannelMoreClick: OnChannelMoreClick,
    val onViewPagerScrollPositionListener: OnViewPagerScrollPosition,
) : ItemViewBinder<Last, LastItemBeifen.ViewHolder>() {
    /**
     * Shared by binding, the mediator's title callback and the selection listener; it is cleared
     * and refilled on each bind.
     */
    val channels: MutableList<Channel> = ArrayList()
    /**
     * The list handed to ViewPagerAdapter, and the list getPageFragments returns.
     */
    val data: MutableList<Fragment> = ArrayList()
    var pagerAdapter: ViewPagerAdapter? = null
    var tabLayout: TabLayout? = null
    /**
     * Indexes channels for the report at the end of getPageFragments, and is reset to 0 only
     * there, when it is out of range.
     */
    var postionCurrent = 0
    var tabLayoutMediator: TabLayoutMediator? = null
    init {
        recyclerView.addOnChildAttachStateListener(object : OnChildAttachStateListener {
            override fun onChildAttachedToTop() {

            }

            // When the nested parent reports that its child left the top, the adapter is told
            // through notifyChildToTop.
            override fun onChildDetachedFromTop() {
                pagerAdapter?.notifyChildToTop()
            }

        })
    }
    /**
     * Adds one fragment per channel in channel order, so page i lines up with channels[i].
     * Example: with 3 channels and postionCurrent 5, it is reset to 0 and channels[0] is reported;
     * with no channels, nothing is reported.
     */
    private fun getPageFragments(): List<Fragment> {
        for (channel in channels) {
            // Only the channel whose columnName is 快讯 gets a FastNewsFragment; every other channel
            // gets a LinearINormalFragment.
            if ("快讯" == channel.columnName) {
                pagerAdapter!!.addFragment(FastNewsFragment.newInstance(channel))
            } else {
                pagerAdapter!!.addFragment(LinearINormalFragment.newInstance(channel))
            }
        }
        if (postionCurrent >= channels.size) {
            postionCurrent = 0
        }
        if (channels.size > 0) {
            onViewPagerScrollPositionListener.onViewPagerScrollPositionListener(channels[postionCurrent])
        }
        pagerAdapter!!.notifyDataSetChanged()
        return data
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Last) {
        // Tabs are removed and channels replaced before new tabs are built, and clearAllFragment
        // runs before getPageFragments, so earlier binds leave nothing behind.
        tabLayout?.removeAllTabs()
        channels.clear()
        channels.addAll(item.channel)
        for ((index, channel) in item.channel.withIndex()) {
            val tab = tabLayout?.newTab()
            tab?.setCustomView(R.layout.tab_layout)
            // If tabLayout is null, tab is null and customView!! throws here.
            val title = tab?.customView!!.findViewById<View>(R.id.tv_txt) as TextView
            title.text = channel.columnName
            // The tab at index 1 is added already selected, so the second channel starts
            // highlighted; channels is filled by then, so onTabSelected can report it.
            if (index == 1) {
                tabLayout?.addTab(tab!!, index, true)
            } else {
                tabLayout?.addTab(tab!!, index, false)
            }
        }

        pagerAdapter!!.clearAllFragment()
        getPageFragments()
    }

    //隐藏Tab长按Toast的提示
    private fun hideToolTipText(tab: TabLayout.Tab) {
        tab.view.isLongClickable = false
        // Long click is disabled on every version, but the tooltip is cleared only from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tab.view.tooltipText = ""
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_last, parent, false)
        return ViewHolder(root, recyclerView)
    }


    /**
     * Inner so init can write the binder's tabLayout, pagerAdapter and tabLayoutMediator; the most
     * recently created holder's objects are the ones stored.
     */
    inner class ViewHolder(itemView: View, recyclerView: NestedParentRecyclerView) :
        RecyclerView.ViewHolder(itemView) {
        init {
            val viewPager = itemView.findViewById<ViewPager2>(R.id.view_pager)
            tabLayout = itemView.findViewById(R.id.tab_layout)
            val ivChannel = itemView.findViewById<ImageView>(R.id.iv_channel)
            // The cast holds because data is created as an ArrayList.
            pagerAdapter =
                ViewPagerAdapter(itemView.context as FragmentActivity, data as ArrayList<Fragment>)
            //适配器的设置
            viewPager.adapter = pagerAdapter
            viewPager.offscreenPageLimit = 1
            tabLayoutMediator =
                TabLayoutMediator(tabLayout!!, viewPager) { tab: TabLayout.Tab, position: Int ->
                    try {
                        // Titles are set only for positions that have a channel; other tabs keep
                        // their text.
                        if (position < channels.size) {
                            tab.text = channels[position].columnName
                            hideToolTipText(tab)
                        }
                    } catch (e: Exception) {
                    }
                }


            tabLayoutMediator?.attach()
            tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Tabs without text are skipped; otherwise the trimmed text is rebuilt as a
                    // span, bold here and normal on unselect.
                    if (tab?.text == null)
                        return
                    val tabStr = tab.text.toString().trim()
                    val ss = SpannableString(tabStr)
                    ss.setSpan(StyleSpan(Typeface.BOLD), 0, tabStr.length, 17)
                    tab.text = ss
                    hideToolTipText(tab)
                    // The guard covers only an empty list; tab.position is used directly as the
                    // channel index.
                    if (channels.size > 0) {
                        onViewPagerScrollPositionListener.onViewPagerScrollPositionListener(
                            channels[tab.position]
                        )
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    if (tab?.text == null)
                        return
                    val tabStr = tab.text.toString().trim()
                    val ss = SpannableString(tabStr)
                    ss.setSpan(StyleSpan(Typeface.NORMAL), 0, tabStr.length, 17)
                    tab.text = ss
                    hideToolTipText(tab)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
            // The worker thread waits 10 ms, then posts to the pager's queue so the tab select and
            // currentItem run on the main thread, both targeting index 1.
            val runnable = Runnable {
                try {
                    Thread.sleep(10)
                    viewPager.post {
                        tabLayout?.run {
                            getTabAt(1)?.select()
                        }
                        viewPager.currentItem = 1
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            Thread(runnable).start()

            // Clicks on the channel icon are forwarded to onChannelMoreClick.
            ivChannel.setOnClickListener {
                onChannelMoreClick.onChannelMoreClickListener()
            }
        }
    }

    /**
     * Receives the channel whose page became current, from tab selection or from a refill.
     */
    interface OnViewPagerScrollPosition {
        fun onViewPagerScrollPositionListener(currentCid: Channel)
    }

    interface OnChannelMoreClick {
        fun onChannelMoreClickListener()
    }

}
/**
 * 频道栏-----分割线 结束
 */
