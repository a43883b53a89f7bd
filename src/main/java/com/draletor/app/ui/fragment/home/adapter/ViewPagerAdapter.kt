package com.draletor.app.ui.fragment.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.draletor.app.ui.fragment.home.FastNewsFragment
import com.draletor.app.ui.fragment.home.FirstNewsFragment
import com.draletor.app.ui.fragment.home.LinearINormalFragment

/**
 * ViewPager2 pages held in the caller's list. Each fragment instance has its own item id, so
 * pages rebuilt after clearAllFragment/addFragment replace the old ones instead of being reused.
 */
class ViewPagerAdapter(activity: FragmentActivity, private val fragments: ArrayList<Fragment>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

    override fun containsItem(itemId: Long): Boolean =
        fragments.any { System.identityHashCode(it).toLong() == itemId }

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    fun clearAllFragment() {
        fragments.clear()
    }

    /** The parent list left the top: every page list goes back to its first row. */
    fun notifyChildToTop() {
        for (fragment in fragments) {
            when (fragment) {
                is LinearINormalFragment -> fragment.resetToTop()
                is FastNewsFragment -> fragment.resetToTop()
                is FirstNewsFragment -> fragment.resetToTop()
            }
        }
    }
}
