/*
 * Shows a "my likes" screen with a title bar, a tab strip and a ViewPager2 that holds one child
 * page per title in mDataList. initView hands fragments to the vp_mycollect.init extension while
 * the list is still empty. It then builds a CommonNavigator whose tabs come from mDataList and
 * binds the strip and the pager with ViewPager2Helper. Finally it fills fragments and notifies
 * both adapters. The loading hooks delegate to extension functions, and createObserver and
 * lazyLoadData do nothing.
 */
package com.draletor.app.ui.fragment.me

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.utils.ViewPager2Helper
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import kotlinx.android.synthetic.main.fragment_mycollect.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class MyLikeFragment : BaseVmFragment<RequestCollectViewModel>() {

    /**
     * Tab count, title text and child pages all come from this list, so its three entries give
     * three tabs and three pages.
     */
    var mDataList = arrayListOf("文章", "创作圈", "文案")
    /**
     * Filled at the end of initView with one MyLikeChildFragment per title, in the same order as
     * mDataList.
     */
    var fragments = ArrayList<Fragment>()
    override fun layoutId(): Int {
        return R.layout.fragment_mycollect
    }

    override fun initView(savedInstanceState: Bundle?) {
        tv_bar_title.text = "我的点赞"
        img_bar_back!!.setOnClickListener {
            nav().navigateUp()
        }
        // The list is still empty here, so the pager shows no pages until the list is filled and
        // notifyDataSetChanged runs below.
        vp_mycollect.init(this, fragments)
        val commonNavigator1 = CommonNavigator(requireContext())
        // Used together with isEnablePivotScroll below, so the strip scrolls the selected tab
        // toward 80% of its width.
        commonNavigator1.scrollPivotX = 0.8f
        commonNavigator1.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context!!)
                commonPagerTitleView.setContentView(R.layout.item_search_layout)
                val view = commonPagerTitleView.findViewById<TextView>(R.id.tv_item_title)
                val ivItemIndicator = commonPagerTitleView.findViewById<ImageView>(R.id.tv_item_indicator)
                view.text = mDataList[index]
                // Only the small indicator image changes on selection, and the empty onEnter and
                // onLeave give no gradual effect while swiping.
                commonPagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                        ivItemIndicator.visibility = View.VISIBLE
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        ivItemIndicator.visibility = View.GONE
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}
                }
                // Tapping a title moves the pager, and the ViewPager2Helper binding feeds pager
                // changes back to the strip.
                commonPagerTitleView.setOnClickListener {
                    vp_mycollect.setCurrentItem(index)
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(resources.getColor(R.color.white))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return null
            }
        }
        commonNavigator1.isEnablePivotScroll = true
        magic_mycollect.navigator = commonNavigator1
        ViewPager2Helper.bind(magic_mycollect, vp_mycollect)
        // Marks tab 0 as selected before any swipe, so its indicator image shows from the start.
        magic_mycollect.onPageSelected(0)
        if (mDataList.size > 0) {
            // Clearing first keeps a repeated initView from appending a second set of pages.
            fragments.clear()
            for (item in mDataList) {
                fragments.add(MyLikeChildFragment.newInstance(item))
            }
            magic_mycollect.navigator.notifyDataSetChanged()
            vp_mycollect.adapter?.notifyDataSetChanged()
            // A limit equal to the page count keeps every created page alive, so switching tabs
            // does not rebuild them.
            vp_mycollect.offscreenPageLimit = fragments.size
            vp_mycollect.setCurrentItem(0)
        }
    }

    override fun createObserver() {}

    override fun lazyLoadData() {}

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }
}
