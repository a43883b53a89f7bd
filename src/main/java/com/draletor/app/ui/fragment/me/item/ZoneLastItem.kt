/*
 * Binds a ZoneLast into a TabLayout above a ViewPager2 with one ZoneChildFragment page for each
 * string in its list. Each ViewHolder's init builds the pager adapter and tab mediator and stores
 * them, with the TabLayout, in binder-level fields. onBindViewHolder relies on those fields being
 * set, and they point at the most recently created holder. The channels list links page positions
 * to strings: selecting a page reports channels[position] to the listener. When the parent
 * NestedParentRecyclerView reports a child detaching from the top, the binder passes that on to
 * the pager adapter.
 */
package com.draletor.app.ui.fragment.me.item

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.draletor.app.ui.fragment.home.adapter.ViewPagerAdapter
import com.draletor.app.ui.fragment.me.ZoneChildFragment
import com.draletor.app.ui.fragment.me.data.ZoneLast

class ZoneLastItem(
    private val recyclerView: NestedParentRecyclerView,
    val uid: String,
    val onViewPagerScrollPositionListener: OnViewPagerScrollPosition
) :
    ItemViewBinder<ZoneLast, ZoneLastItem.ViewHolder>() {

    /**
     * Backing list given to ViewPagerAdapter when a holder is created. The cast to ArrayList works
     * because it is created as one. getPageFragments returns this list.
     */
    val data: MutableList<Fragment> = ArrayList()
    var pagerAdapter: ViewPagerAdapter? = null
    var tabLayout: TabLayout? = null
    var tabLayoutMediator: TabLayoutMediator? = null
    /**
     * Copy of the bound item's list, indexed by page position in the page callback and in the tab
     * mediator.
     */
    val channels: MutableList<String> = ArrayList()
    /**
     * Index of the last page reported by onPageSelected.
     */
    var postionCurrent = 0

    init {
        // Registered once per binder. Only the detach-from-top event does anything.
        recyclerView.addOnChildAttachStateListener(object : OnChildAttachStateListener {
            override fun onChildAttachedToTop() {
            }

            override fun onChildDetachedFromTop() {
                pagerAdapter?.notifyChildToTop()
            }
        })
    }

    interface OnViewPagerScrollPosition {
        fun onViewPagerScrollPositionListener(currentCid: String)
    }

    /**
     *生成Fragment集合，根据顶部TAB数量
     */
    private fun getPageFragments(): MutableList<Fragment> {
        // Pages are added in channel order, so page i is built from channels[i]. The adapter is
        // notified once, after all pages are in.
        for (ele in channels) {
            pagerAdapter!!.addFragment(ZoneChildFragment.newInstance(ele, uid) as Fragment)
        }
        pagerAdapter!!.notifyDataSetChanged()
        return data
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ZoneLast) {
        // Tabs and channels are replaced before the pages are rebuilt, so callbacks that index
        // channels see the new list. For example, a list of ["a","b"] gives two tabs and two
        // pages, and selecting page 1 reports "b".
        tabLayout?.removeAllTabs()
        channels.clear()
        channels.addAll(item.list)

        item.list.forEachIndexed { index, string ->
            val tab: TabLayout.Tab? = tabLayout?.newTab()
            tab?.setCustomView(R.layout.tab_layout)
            val textview = tab?.customView?.findViewById<TextView>(R.id.tv_txt)
            // Throws if tabLayout is null or the inflated tab layout has no tv_txt.
            textview!!.text = string
            // Tabs are inserted at their list index and are not selected.
            tabLayout?.addTab(tab!!, index, false)
        }

        // Clearing first keeps pages from piling up when the same binder binds again.
        pagerAdapter!!.clearAllFragment()
        getPageFragments()
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ZoneLastItem.ViewHolder {
        val root: View = inflater.inflate(R.layout.item_zonelast, parent, false)
        return ViewHolder(root, recyclerView)
    }

    inner class ViewHolder internal constructor(itemView: View, recyclerView: NestedParentRecyclerView) :
        RecyclerView.ViewHolder(itemView) {
        init {

            // The context must be a FragmentActivity, or the cast below throws.
            val viewPager = itemView.findViewById<ViewPager2>(R.id.view_pager)
            tabLayout = itemView.findViewById(R.id.tab_layout)

            pagerAdapter =
                ViewPagerAdapter(itemView.context as FragmentActivity, data as ArrayList<Fragment>)
            viewPager.adapter = pagerAdapter

            // Keeps one page on each side of the current page alive.
            viewPager.offscreenPageLimit = 1 //设置viewpager预加载页面
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    postionCurrent = position
                    // This only matches the right string while the page count equals
                    // channels.size.
                    onViewPagerScrollPositionListener.onViewPagerScrollPositionListener(channels[position])
                }
            })

            // The mediator configures each tab from the page position. Positions past
            // channels.size are skipped, and any exception while styling a tab is swallowed.
            tabLayoutMediator = TabLayoutMediator(
                tabLayout!!, viewPager
            ) { tab: TabLayout.Tab, position: Int ->
                try {
                    if (position < channels.size) {
                        tab.setCustomView(R.layout.tab_layout)
                        tab.customView?.findViewById<TextView>(R.id.tv_txt)?.text = channels[position]
                        tab.text = channels[position]
                        hideToolTipText(tab)
                    }
                } catch (e: Exception) {
                }
            }
            // attach() needs the ViewPager2 to already have an adapter, which is why it comes
            // after the adapter is set above.
            tabLayoutMediator?.attach()
        }
    }

    /**
     * Called for each tab the mediator styles.
     */
    private fun hideToolTipText(tab: TabLayout.Tab) {
        tab.view.isLongClickable = false
        // Long-click is disabled, and from Android O on the tooltip is emptied, so a long press
        // shows no tab tooltip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tab.view.tooltipText = ""
        }
    }
}
