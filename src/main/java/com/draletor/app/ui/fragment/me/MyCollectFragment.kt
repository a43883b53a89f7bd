/*
 * Builds the 我的收藏 screen: a ViewPager2 holding one MyCollectChildFragment per title in mDataList,
 * plus a MagicIndicator tab bar kept in step with it. initView sets the title bar and back
 * navigation, initialises the pager with the fragments list while it is still empty, builds the
 * tab titles and binds tabs and pager together. Only after that does it fill the list and notify
 * both the navigator and the pager adapter. Data observers and lazy loading do nothing here, and
 * the loading dialog is delegated to shared extension functions.
 */
package com.draletor.app.ui.fragment.me

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2
import androidx.fragment.app.Fragment

import com.draletor.app.R
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.dismissLoadingExt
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

class MyCollectFragment : BaseVmFragment<RequestCollectViewModel>() {

    override fun layoutId(): Int {
        return R.layout.fragment_mycollect
    }

    /**
     * Tab titles; their order fixes the order of both tabs and pages, and each one is passed to
     * its child fragment.
     */
    var mDataList = arrayListOf("文章", "创作圈", "文案")
    var fragments = arrayListOf<Fragment>()

    override fun initView(savedInstanceState: Bundle?) {
        view?.findViewById<TextView>(R.id.tv_bar_title)!!.text = "我的收藏"
        view?.findViewById<View>(R.id.img_bar_back)!!.setOnClickListener {
            nav().navigateUp()
        }
        // fragments is empty at this point; pages only appear once it is filled and the adapter is
        // notified further down.
        view?.findViewById<ViewPager2>(R.id.vp_mycollect)!!.init(this, fragments)
        val commonNavigator = CommonNavigator(requireContext())
        // Together with isEnablePivotScroll below, this sets how far across the bar a selected
        // title is scrolled.
        commonNavigator.scrollPivotX = 0.8f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDataList.size
            }

            // Each tab inflates item_search_layout, and index is captured so the click listener
            // can select the matching page.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)
                commonPagerTitleView.setContentView(R.layout.item_search_layout)
                val tvTitle = commonPagerTitleView.findViewById<TextView>(R.id.tv_item_title)
                val tvIndicator = commonPagerTitleView.findViewById<ImageView>(R.id.tv_item_indicator)
                tvTitle.text = mDataList[index]

                commonPagerTitleView.onPagerTitleChangeListener = object :
                    CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onEnter(
                        index: Int,
                        totalCount: Int,
                        enterPercent: Float,
                        leftToRight: Boolean
                    ) {

                    }

                    override fun onLeave(
                        index: Int,
                        totalCount: Int,
                        leavePercent: Float,
                        leftToRight: Boolean
                    ) {

                    }

                    // The indicator image is shown only on the selected tab; onEnter and onLeave
                    // are empty, so it switches at once with no gradual transition.
                    override fun onSelected(index: Int, totalCount: Int) {
                        tvIndicator.visibility = View.VISIBLE
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        tvIndicator.visibility = View.GONE
                    }
                }
                // Tapping a tab moves the pager to that page; the opposite direction, a swipe
                // updating the tabs, goes through ViewPager2Helper.bind.
                commonPagerTitleView.setOnClickListener {
                    view?.findViewById<ViewPager2>(R.id.vp_mycollect)!!.currentItem = index
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(resources.getColor(R.color.white))
                indicator.mode = 1
                return null
            }

        }

        commonNavigator.isEnablePivotScroll = true
        view?.findViewById<MagicIndicator>(R.id.magic_mycollect)!!.navigator = commonNavigator
        ViewPager2Helper.bind(view?.findViewById<MagicIndicator>(R.id.magic_mycollect),
            view?.findViewById<ViewPager2>(R.id.vp_mycollect))
        // Marks the first tab as selected up front, so its indicator image shows before any swipe
        // happens.
        view?.findViewById<MagicIndicator>(R.id.magic_mycollect)!!.onPageSelected(0)
        if (mDataList != null && mDataList!!.size > 0) {
            // Clearing first keeps the list from doubling if initView runs again on the same
            // fragment instance.
            fragments.clear()
            for (data in mDataList) {
                fragments.add(MyCollectChildFragment.newInstance(data))
            }
            view?.findViewById<MagicIndicator>(R.id.magic_mycollect)!!.navigator.notifyDataSetChanged()
            view?.findViewById<ViewPager2>(R.id.vp_mycollect)!!.adapter?.notifyDataSetChanged()
            // The limit equals the page count (3 here), so every child fragment stays created
            // while the user moves between tabs.
            view?.findViewById<ViewPager2>(R.id.vp_mycollect)!!.setOffscreenPageLimit(fragments.size)
            view?.findViewById<ViewPager2>(R.id.vp_mycollect)!!.setCurrentItem(0)
        }
    }

    override fun createObserver() {

    }

    override fun lazyLoadData() {

    }

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }
}
