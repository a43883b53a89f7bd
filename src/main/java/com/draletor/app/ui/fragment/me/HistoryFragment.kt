/*
 * Builds a titled screen with a back arrow, a tab strip and a ViewPager2 that holds one child page
 * for each entry in mDataList. The strip is a CommonNavigator whose adapter reads mDataList for
 * its tab count and titles. ViewPager2Helper.bind links the strip and the pager, so swipes and tab
 * taps stay in step. initView gives the pager the fragments list while it is still empty, sets up
 * the strip, then fills the list with HistoryChildFragment.newInstance for each title and notifies
 * both adapters. No data is loaded here.
 */
package com.draletor.app.ui.fragment.me

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.utils.ViewPager2Helper
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class HistoryFragment : BaseVmFragment<RequestCollectViewModel>() {
    /**
     * Tab titles: their order sets the tab order and which child page each pager position gets, so
     * three entries give tabs and pages 0 to 2.
     */
    var mDataList: ArrayList<String> = arrayListOf("文章","创作圈", "文案")
    /**
     * Filled in initView with one child page per title, at the same index as its title.
     */
    var fragments = ArrayList<Fragment>()
    override fun layoutId() = R.layout.fragment_mycollect
    override fun lazyLoadData() {
    }
    override fun showLoading(message: String) {
        // Loading and dismissing are passed to the shared dialog extensions.
        showLoadingExt(message)
    }
    override fun dismissLoading() {
        dismissLoadingExt()
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_bar_title).text = "历史"
        val topBack = requireView().findViewById<ImageView>(R.id.img_bar_back)
        topBack.setOnClickListener {
            nav().navigateUp()
        }

        // The pager receives the list while it is empty; the notify call further down makes it
        // show the pages once they are added.
        requireView().findViewById<ViewPager2>(R.id.vp_mycollect).init(this, fragments)
        val commonNavigator = CommonNavigator(requireContext())
        // Sets the pivot point at 0.8 of the strip width; pivot scrolling is turned on further
        // down.
        commonNavigator.scrollPivotX = 0.8f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val commonPagerTitleView = CommonPagerTitleView(context)
                // load custom layout
                val customLayout = R.layout.item_search_layout
                // Each tab inflates item_search_layout, which supplies its title text and its
                // indicator image.
                commonPagerTitleView.setContentView(customLayout)
                val title = commonPagerTitleView.findViewById<TextView>(R.id.tv_item_title)
                val ivItemIndicator = commonPagerTitleView.findViewById<ImageView>(R.id.tv_item_indicator)
                title.text = mDataList[index]
                commonPagerTitleView.onPagerTitleChangeListener =
                    object : CommonPagerTitleView.OnPagerTitleChangeListener {
                        override fun onSelected(index: Int, totalCount: Int) {
                            // The indicator image shows on the selected tab and is hidden again in
                            // onDeselected.
                            ivItemIndicator.visibility= View.VISIBLE

                            //当指示栏的index处于选中位置时会被调用
                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            //当指示栏的index离开选中位置时会被调用
                            ivItemIndicator.visibility= View.GONE

                        }

                        override fun onLeave(
                            index: Int,
                            totalCount: Int,
                            leavePercent: Float,
                            leftToRight: Boolean
                        ) {
                            //当指示栏的index离开选中位置时会被调用
                        }

                        override fun onEnter(
                            index: Int,
                            totalCount: Int,
                            enterPercent: Float,
                            leftToRight: Boolean
                        ) {
                            //当指示栏的index代表的项进入选中位置时会被调用
                        }
                    }
                commonPagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping a tab jumps the pager to that tab's index; the bound helper then
                        // moves the strip to match.
                        requireView().findViewById<ViewPager2>(R.id.vp_mycollect).currentItem = index;
                    }
                })
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val linePagerIndicator = LinePagerIndicator(context)
                linePagerIndicator.setColors(resources.getColor(R.color.white))
                linePagerIndicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT;
                return null;
            }
        }
        //------------设置属性-----------------
        commonNavigator.isEnablePivotScroll = true
        requireView().findViewById<MagicIndicator>(R.id.magic_mycollect).setNavigator(commonNavigator)
        // Forwards the pager's scroll and page changes to the strip, so the tab highlight follows
        // swipes.
        ViewPager2Helper.bind(
            requireView().findViewById<MagicIndicator>(R.id.magic_mycollect), requireView().findViewById<ViewPager2>(
                R.id.vp_mycollect
            )
        )
        // Marks tab 0 as selected, so its indicator image shows before any swipe or tap.
        requireView().findViewById<MagicIndicator>(R.id.magic_mycollect).onPageSelected(0)


        if (mDataList != null && mDataList.size > 0) {
            fragments.clear()
            for (item in mDataList) {
                // Each child page gets its tab title through newInstance.
                fragments.add(HistoryChildFragment.newInstance(item))
            }
            // The strip and the pager both read the lists that were just filled, so both are
            // notified.
            requireView().findViewById<MagicIndicator>(R.id.magic_mycollect).navigator.notifyDataSetChanged()
            requireView().findViewById<ViewPager2>(R.id.vp_mycollect).adapter?.notifyDataSetChanged()
            // The off-screen limit is set to the page count, so with three pages every page stays
            // created once the pager has built it.
            requireView().findViewById<ViewPager2>(R.id.vp_mycollect).offscreenPageLimit = (fragments.size)
            // Starts on the first tab, matching the selection set on the strip above.
            requireView().findViewById<ViewPager2>(R.id.vp_mycollect).currentItem = 0;
        }
    }

    /**
     * Nothing is observed, because this screen only hosts the child pages.
     */
    override fun createObserver() {

    }

}
