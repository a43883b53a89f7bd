/*
 * Binds the last row of a topic details list: a description line, a tab strip and a ViewPager2
 * whose fragment pages follow the channel names in the bound TopicDetailsLast. Creating a
 * ViewHolder sets the pager up with a ViewPagerAdapter over the shared data list. It links tabs
 * and pages through a TabLayoutMediator and reports each selected channel to the
 * OnViewPagerScrollPosition listener. Binding then replaces the channel list, rebuilds the tabs
 * and regenerates every page fragment. The holder's views and adapter are stored in binder fields,
 * so onCreateViewHolder must run before the first bind. The parent RecyclerView's detach callback
 * reaches the same adapter.
 */
package com.draletor.app.ui.fragment.edit.item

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
import com.draletor.app.ui.fragment.edit.TopicDetailsChildNewItemFragment
import com.draletor.app.ui.fragment.edit.TopicDetailsChildRecommendItemFragment
import com.draletor.app.ui.fragment.edit.data.TopicDetailsLast
import com.draletor.app.ui.fragment.edit.data.TopicDetailsTopBean
import com.draletor.app.ui.fragment.home.adapter.ViewPagerAdapter

class TopicDetailsLastItem(
    private val recyclerView: NestedParentRecyclerView,
    val topicTopBean: TopicDetailsTopBean,
    val topicid: String,
    val onViewPagerScrollPositionListener: OnViewPagerScrollPosition
) : ItemViewBinder<TopicDetailsLast, TopicDetailsLastItem.ViewHolder>() {
    /**
     * Page fragments handed to the pager adapter, which receives this list cast to ArrayList.
     */
    val data = mutableListOf<Fragment>()
    /**
     * Channel names of the current item, indexed in step with the pages and tabs. They are filled
     * in onBindViewHolder and read by the page callback and the tab configuration.
     */
    val channels = mutableListOf<String>()
    var pagerAdapter: ViewPagerAdapter? = null
    var tabLayout:TabLayout?=null
    var tabLayoutMediator: TabLayoutMediator? = null
    /**
     * Index of the page last reported by onPageSelected.
     */
    var postionCurrent = 0
    var item_description:TextView?=null

    init {
        // Registered once per binder, so the listener outlives individual holders and acts on
        // whatever adapter the last holder created.
        recyclerView.addOnChildAttachStateListener(object : OnChildAttachStateListener {
            override fun onChildAttachedToTop() {
            }

            override fun onChildDetachedFromTop() {
                // Does nothing until a ViewHolder has created the adapter.
                pagerAdapter?.apply {
                    notifyChildToTop()
                }
            }
        })
    }
    /**
     * Writes into binder fields rather than its own, so the binder holds the views of the most
     * recently created holder.
     */
    inner class ViewHolder(itemView: View, recyclerView: NestedParentRecyclerView) : RecyclerView.ViewHolder(itemView) {
        init {

            item_description = itemView.findViewById<TextView>(R.id.item_description)
            val pager = itemView.findViewById<ViewPager2>(R.id.view_pager)
            tabLayout  = itemView.findViewById<TabLayout>(R.id.tab_layout)
            val frontFragmentActivity = itemView.context as FragmentActivity
            pagerAdapter = ViewPagerAdapter(frontFragmentActivity, data as ArrayList<Fragment>)
            pager.apply {
                adapter = pagerAdapter
                // Keeps one page on each side of the current one alive.
                offscreenPageLimit = 1
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        postionCurrent = position
                        // Reports the channel name of the newly selected page, using the page
                        // index directly on channels.
                        onViewPagerScrollPositionListener.onViewPagerScrollPositionListener(channels[position])
                    }
                })
            }

            tabLayoutMediator = TabLayoutMediator(
                    tabLayout!!,
                    pager
                ) { tab, position ->
                    try {
                        // Tabs beyond the known channels are left unlabelled, and any exception
                        // while labelling is swallowed.
                        if (position < channels.size) {
                            tab.text = channels[position]
                            hideToolTipText(tab)
                        }
                    } catch (e: Exception) {

                    }
                }
            tabLayoutMediator?.attach()
            tabLayout?.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Only tabs with text get their long-press and tooltip disabled.
                    if (tab?.text != null) {
                        hideToolTipText(tab)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    if (tab?.text != null) {
                        hideToolTipText(tab)
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
        }
    }

    interface OnViewPagerScrollPosition{
        fun onViewPagerScrollPositionListener(currentCid: String?)
    }

    /**
     * Builds one fragment per channel in order. For example, channels [推荐, 热门, X] give a recommend
     * fragment for topicid, then new-item fragments with "1" and "0". The adapter is then told to
     * redraw and the data list is returned.
     */
    private fun getPageFragments(): List<Fragment> {
        for (channel in channels) {
            if(channel=="推荐"){
                pagerAdapter!!.addFragment(TopicDetailsChildRecommendItemFragment.newInstance(topicid))
            }else if(channel=="热门"){
                pagerAdapter!!.addFragment(TopicDetailsChildNewItemFragment.newInstance("1",topicid))
            }else{
                pagerAdapter!!.addFragment(TopicDetailsChildNewItemFragment.newInstance("0",topicid))
            }
        }
        pagerAdapter!!.notifyDataSetChanged()
        return data
    }
    override fun onBindViewHolder(holder: ViewHolder, item: TopicDetailsLast) {
        // The description is set only when topicbean exists; otherwise the text view keeps its
        // earlier content.
        if(topicTopBean.topicbean!=null){
            item_description?.setText(topicTopBean.topicbean!!.description)
        }
        tabLayout?.removeAllTabs()
        channels.clear()
        channels.addAll(item.list)
        // Each tab gets the tab_layout custom view with the channel in tv_txt and is added at its
        // index without being selected.
        for ((i,channel) in item.list.withIndex()) {
            val tab = tabLayout?.newTab()
            tab?.setCustomView(R.layout.tab_layout)
            val view = tab!!.customView!!
            val txt = view.findViewById<TextView>(R.id.tv_txt)
            txt.text = channel
            tabLayout?.addTab(tab, i, false);
        }
        //数据强行重新加载
        pagerAdapter!!.clearAllFragment()
        // The adapter is cleared first so pages from a previous bind are not kept alongside the
        // new ones.
        getPageFragments()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_topicdetailslast, parent, false)
        return ViewHolder(root,recyclerView)
    }
    /**
     * Disables long-press and blanks the tooltip. The tooltip line runs only on API level O (26)
     * and above.
     */
    internal fun hideToolTipText(tab: TabLayout.Tab) {
        tab.view.isLongClickable = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tab.view.tooltipText = ""
        }
    }
}
