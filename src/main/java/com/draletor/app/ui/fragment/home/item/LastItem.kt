/*
 * Binds a home-feed list item that holds a TabLayout and a ViewPager2 with one tab and one
 * fragment page per channel. onCreateViewHolder builds the pager, mediator and tab listeners,
 * storing the TabLayout and adapter in fields of this binder. onBindViewHolder then refills
 * `channels` and the pages from those fields, so a holder must be created before any bind. The
 * selected channel goes to OnViewPagerScrollPosition both on tab selection and after each rebind,
 * and `postionCurrent` carries the last selected index across rebinds.
 */
package com.draletor.app.ui.fragment.home.item

import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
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

class LastItem(
    private val recyclerView: NestedParentRecyclerView,
    val onChannelMoreClick: OnChannelMoreClick,
    val onViewPagerScrollPositionListener: OnViewPagerScrollPosition
) : ItemViewBinder<Last, LastItem.ViewHolder>() {
    /**
     * Set only in ViewHolder init; a later holder replaces it, and the `!!` uses in binding fail
     * if no holder was created first.
     */
    var pagerAdapter: ViewPagerAdapter? = null
    var tabLayout: TabLayout? = null
    /**
     * Index of the last selected tab, reapplied to the listener after each rebind.
     */
    var postionCurrent = 0
    /**
     * Channels of the last bound item; the tab strategy and tab listener index into this list by
     * position.
     */
    val channels: MutableList<Channel> = ArrayList()
    /**
     * The same list instance is handed to ViewPagerAdapter, which is why getPageFragments can
     * return it.
     */
    val data: List<Fragment> = ArrayList()

    init {
        recyclerView.addOnChildAttachStateListener(object : OnChildAttachStateListener {
            override fun onChildAttachedToTop() {

            }

            // Runs when the NestedParentRecyclerView reports its child leaving the top; the
            // adapter is told only if a holder has already created it.
            override fun onChildDetachedFromTop() {
                pagerAdapter?.notifyChildToTop()
            }

        })
    }
    override fun onBindViewHolder(holder: ViewHolder, item: Last) {

        tabLayout?.removeAllTabs()
        channels.clear()
        channels.addAll(item.channel)
        for (channel in item.channel) {
            val tab = tabLayout?.newTab()
            tab?.setCustomView(R.layout.tab_layout)
            tab?.customView!!.findViewById<TextView>(R.id.tv_txt).text = channel.columnName
        }
        // The old pages are cleared before getPageFragments adds one page per channel, so the page
        // count matches `channels`.
        pagerAdapter!!.clearAllFragment()
        getPageFragments()
    }

    private fun getPageFragments(): List<Fragment> {
        for (channel in channels) {
            // A channel whose columnName equals this literal gets a FastNewsFragment page; every
            // other channel gets a LinearINormalFragment page.
            if ("快讯" == channel.columnName) {
                pagerAdapter!!.addFragment(FastNewsFragment.newInstance(channel))
            } else {
                pagerAdapter!!.addFragment(LinearINormalFragment.newInstance(channel))
            }
        }
        // Keeps the saved index in range when the new list is shorter, e.g. postionCurrent 7 with
        // 5 channels becomes 0.
        if (postionCurrent >= channels.size) postionCurrent = 0
        if (channels.size > 0) {
            onViewPagerScrollPositionListener.onViewPagerScrollPositionListener(channels[postionCurrent])
        }
        pagerAdapter!!.notifyDataSetChanged()
        return data
    }

    /**
     * Disables long-click on the tab view; the tooltip is blanked only on API 26 and above, where
     * tooltipText exists.
     */
    fun hideToolTipText(tab: TabLayout.Tab) {
        tab.view.isLongClickable = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // suppress the long-press tooltip on the tab
            tab.view.tooltipText = ""
        }
    }

    var tabLayoutMediator: TabLayoutMediator? = null
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_last, parent, false)
        return ViewHolder(root, recyclerView)
    }
    var isfirstload: Boolean = true
    inner class ViewHolder(itemView: View, recyclerView: NestedParentRecyclerView) :
        RecyclerView.ViewHolder(itemView) {
        init {
            val viewpage = itemView.findViewById<ViewPager2>(R.id.view_pager)
            tabLayout = itemView.findViewById(R.id.tab_layout)
            val finish = itemView.findViewById<ImageView>(R.id.iv_channel)
            pagerAdapter =
                ViewPagerAdapter(itemView.context as FragmentActivity, data as ArrayList<Fragment>)
            viewpage.adapter = pagerAdapter
            // Keeps up to five pages alive on each side of the current one instead of recreating
            // them on swipe.
            viewpage.offscreenPageLimit = 5
            val strategy = TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                try {
                    // The mediator can ask for a position before `channels` is refilled, so titles
                    // are set only for indexes the list covers.
                    if (position < channels.size) {
                        tab.text = channels[position].columnName
                        hideToolTipText(tab)
                    }
                    // on first load, switch to the second tab once it exists
                    if (position == 1 && isfirstload){
                        tabLayout!!.postDelayed({
                            val tabAt = tabLayout?.getTabAt(1)
                            tabAt!!.select()
                            isfirstload=false
                        },10)

                    }

                } catch (e: Exception) {
                }
            }
            tabLayoutMediator = TabLayoutMediator(
                tabLayout!!, viewpage,strategy
            )
            tabLayoutMediator?.attach()
            tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab != null && tab.text != null) {
                        // Selected titles are rebuilt as a trimmed SpannableString bolded over
                        // their full length.
                        var s1 = tab.text.toString().trim()
                        val spannableHome =
                            SpannableString(s1)
                        spannableHome.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            s1.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        tab.text = spannableHome
                        hideToolTipText(tab)
                        // Saves the position so a later rebind reports the same channel, then
                        // reports the newly selected channel.
                        if (channels.size > 0) {
                            postionCurrent = tab.position
                            onViewPagerScrollPositionListener.onViewPagerScrollPositionListener(
                                channels[tab.position]
                            )
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    if (tab != null && tab.text != null) {
                        // The unselected title is restyled as normal text over its full trimmed
                        // length.
                        var s1 = tab.text.toString().trim()
                        val spannableHome =
                            SpannableString(s1)
                        spannableHome.setSpan(
                            StyleSpan(Typeface.NORMAL),
                            0,
                            s1.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        tab.text = spannableHome
                        hideToolTipText(tab)
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
            // The channel icon only forwards the click to OnChannelMoreClick.
            finish.setOnClickListener {
                onChannelMoreClick.onChannelMoreClickListener()
            }
        }
    }

    /** Shows the page of [channel] (the channel the editor's user tapped). */
    fun selectChannel(channel: Channel) {
        // If no channel has the same cid, indexOfFirst gives -1, getTabAt returns null and nothing
        // is selected.
        tabLayout?.getTabAt(channels.indexOfFirst { it.cid == channel.cid })?.select()
    }

    /**
     * Receives the channel of the currently selected tab, both on tab selection and after each
     * rebind.
     */
    interface OnViewPagerScrollPosition {
        fun onViewPagerScrollPositionListener(currentCid: Channel)
    }

    /**
     * Called when the channel icon in the item is clicked.
     */
    interface OnChannelMoreClick {
        fun onChannelMoreClickListener()
    }

}
