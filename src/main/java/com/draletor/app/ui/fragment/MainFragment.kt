/*
 * Hosts a ViewPager2 whose pages and tab titles are built from the channels that MainViewModel
 * loads. It keeps only channels with viewPosition 0, making the first one a home page, the second
 * a create page and any others me pages. initView requests the channels and wires the pager and
 * tabs; the categoryViewModel observer then fills both lists, refreshes the adapter and puts
 * custom icon-and-title views on the tabs. selectTab redraws every tab's highlight and attaches a
 * double-tap listener that posts homeToTopEvent. An eventEntity addressed to MainFragment switches
 * the page directly.
 */
package com.draletor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.draletor.app.R
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.eventViewModel
import com.draletor.app.databinding.FragmentMainBinding
import com.draletor.app.ui.fragment.create.CreateFragment
import com.draletor.app.ui.fragment.home.HomeFragment
import com.draletor.app.ui.fragment.me.MeFragment
import com.draletor.app.utils.OnDoubleClickListener
import com.draletor.app.viewmodel.state.MainViewModel
import kotlinx.android.synthetic.main.fragment_main.*

class MainFragment : BaseFragment<MainViewModel, FragmentMainBinding>() {

    // selectTab reads titles[i] for each tab, so this list must stay in step with fragmentList;
    // the observer fills both lists together.
    private val titles: MutableList<String> = ArrayList()
    private val tabIcons = arrayOf(
        R.mipmap.icon_home_normal,R.mipmap.icon_home_press,
        R.mipmap.icon_chuangzuo_normal,R.mipmap.icon_chuangzuo_press,
        R.mipmap.icon_me_normal,R.mipmap.icon_me_press
    )

    // Backs the pager adapter, where index i is the page for tab i; it stays empty until the
    // channel observer fills it.
    val fragmentList: MutableList<Fragment> = ArrayList()

    override fun layoutId() = R.layout.fragment_main

    override fun initView(savedInstanceState: Bundle?) {
        // Pages only appear once categoryViewModel emits the result of this request.
        mViewModel.getChannels()

        // Swiping is off, so pages change only through tab selection or eventEntity.
        mainViewpager.isUserInputEnabled = false
        mainViewpager.adapter =
            object : FragmentStateAdapter(this@MainFragment) {
                // The size is read live, so the adapter reflects fragmentList after
                // notifyDataSetChanged.
                override fun getItemCount(): Int = fragmentList.size
                override fun createFragment(position: Int): Fragment =
                    fragmentList[position]
            }
        // With a limit of 3, every page within three positions of the current one stays created.
        mainViewpager.offscreenPageLimit = 3

        // The mediator leaves tab text empty and rebuilds the tabs whenever the adapter reports a
        // change, which is why setupTabIcons runs after notifyDataSetChanged.
        TabLayoutMediator(tab_layout2, mainViewpager) { tab, position ->
        }.attach()

        tab_layout2.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                selectTab(tab!!.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        });

    }

    // Only tabs 0 to 2 get custom views; selectTab skips any later tab because its customView is
    // null.
    private fun setupTabIcons() {
        tab_layout2.getTabAt(0)
            ?.setCustomView(getTabView(0))
        tab_layout2.getTabAt(1)
            ?.setCustomView(getTabView(1))
        tab_layout2.getTabAt(2)
            ?.setCustomView(getTabView(2))
        selectTab(0)

    }

    // Repaints all tabs: the selected one gets its pressed icon and the bottom_select colour, the
    // rest get normal icons and bottom_unselect. Any index of 2 or more uses the me icons.
    private fun selectTab(position: Int) {
        val tabCount = tab_layout2.getTabCount()
        if (tabCount > 0) {
            for (i in 0 until tabCount) {
                val tab = tab_layout2.getTabAt(i)
                val relativeLayout = tab?.customView
                if (relativeLayout != null) {
                    val img = relativeLayout.findViewById<ImageView>(R.id.iv_bottom_img)
                    val tv = relativeLayout.findViewById<TextView>(R.id.tv_bottom_title)
                    // Throws if titles has fewer entries than there are tabs.
                    tv.text = titles.get(i)
                    if (i == position) {
                        when (i) {
                            0 -> img.setBackgroundResource(R.mipmap.icon_home_press)
                            1 -> img.setBackgroundResource(R.mipmap.icon_chuangzuo_press)
                            else -> img.setBackgroundResource(R.mipmap.icon_me_press)
                        }
                        tv.setTextColor(relativeLayout.resources.getColor(R.color.bottom_select))
                    } else {
                        tv.setTextColor(relativeLayout.resources.getColor(R.color.bottom_unselect))
                        when (i) {
                            0 -> img.setBackgroundResource(R.mipmap.icon_home_normal)
                            1 -> img.setBackgroundResource(R.mipmap.icon_chuangzuo_normal)
                            else -> img.setBackgroundResource(R.mipmap.icon_me_normal)
                        }
                    }
                    // The touch listener is replaced on every call; a double tap on any tab sets
                    // homeToTopEvent to true, and a single tap does nothing here.
                    relativeLayout.setOnTouchListener(OnDoubleClickListener(object : OnDoubleClickListener.MyClickCallBack {
                        override fun oneClick() {

                        }

                        override fun doubleClick() {
                            //点击执行回到顶部
                            eventViewModel.homeToTopEvent.value = true
                        }
                    }))
                }
            }
        }
    }

    private fun getTabView(position: Int): View? {
        return LayoutInflater.from(context).inflate(R.layout.bottom_item, null)
    }

    override fun createObserver() {
        // Clears both lists before rebuilding them, so a null emission leaves the pager with no
        // pages.
        mViewModel.categoryViewModel.observe(this) {
            titles.clear()
            fragmentList.clear()
            it?.let {

                // The index counts only the filtered channels. For example, filtered channels A,
                // B, C become Home(A.cid), Create(B.cid) and a MeFragment.
                it.filter { it.viewPosition == 0 }.forEachIndexed { index, channel ->
                    titles.add(channel.columnName)
                    when (index) {
                        0 -> fragmentList.add(HomeFragment.newInstance(channel.cid.toString()))
                        1 -> fragmentList.add(CreateFragment.newInstance(channel.cid.toString()))
                        else -> fragmentList.add(MeFragment())
                    }
                }
            }
            // Relies on initView having set the adapter before this observer fires.
            mainViewpager.adapter!!.notifyDataSetChanged()
            // Ends with selectTab(0), which highlights the first tab again after every reload.
            setupTabIcons()
        }

        eventViewModel.eventEntity.observeInFragment(this) {
            // Reacts only to events whose from field names this class; the index both moves the
            // pager, without animation, and updates the tab highlight.
            if (it.from == MainFragment::class.java.simpleName) {
                mainViewpager.setCurrentItem(it.index, false)
                selectTab(it.index)
            }
        }
    }

}
