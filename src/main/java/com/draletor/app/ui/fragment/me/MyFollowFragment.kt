/*
 * Shows two tabs over a ViewPager2, with a MagicIndicator title strip built from mDataList. The
 * pager is first bound to the still-empty fragments list. The list is then filled with two child
 * fragments and both the navigator and the pager adapter are notified. Each title switches the
 * pager when clicked, and a per-title image marks the selected tab. No view-model data is observed
 * here.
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

/**
 * 我的关注
 */
class MyFollowFragment : BaseVmFragment<RequestCollectViewModel>() {
    /**
     * Its size sets the number of titles. Its order must match the fragments list: index 0 goes
     * with FollowChildUserFragment and index 1 with FollowChildTopicrFragment.
     */
    var mDataList = arrayListOf("用户", "话题")
    /**
     * Handed to the pager's init while empty and filled later in initView, which is why both
     * adapters are notified after the children are added.
     */
    var fragments = ArrayList<Fragment>()
    override fun lazyLoadData() {}

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_bar_title).text =
            "我的关注"
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
        }

        requireView().findViewById<ViewPager2>(R.id.vp_mycollect).init(this, fragments)

        val commonNavigator =
            CommonNavigator(requireContext())
        // With pivot scrolling enabled below, the strip scrolls so the selected title sits near
        // 0.8 of its width.
        commonNavigator.scrollPivotX = 0.8f
        //    插入adapter 需要自定义
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
//            设置总页数
            override fun getCount(): Int {
                return mDataList.size
            }

            //            获取标题
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // Each title inflates item_search_layout, so its text view and indicator image
                // come from that layout rather than from a color-transition title.
                val colorTransitionPagerTitleView =
                    CommonPagerTitleView(context)


                colorTransitionPagerTitleView.setContentView(R.layout.item_search_layout)
                var tv_item_title = colorTransitionPagerTitleView.findViewById<TextView>(R.id.tv_item_title)
                val ivItemIndicator = colorTransitionPagerTitleView.findViewById<ImageView>(R.id.tv_item_indicator)

                tv_item_title.setText(mDataList[index])

                colorTransitionPagerTitleView.setOnPagerTitleChangeListener(object :
                    CommonPagerTitleView.OnPagerTitleChangeListener {
                    // Selection is shown only by this image: it is made visible on select and
                    // removed from layout (GONE) on deselect.
                    override fun onSelected(index: Int, totalCount: Int) {
                        ivItemIndicator.visibility =View.VISIBLE
                    }

                    override fun onLeave(
                        index: Int,
                        totalCount: Int,
                        leavePercent: Float,
                        leftToRight: Boolean
                    ) {

                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        ivItemIndicator.visibility =View.GONE

                    }

                    override fun onEnter(
                        index: Int,
                        totalCount: Int,
                        enterPercent: Float,
                        leftToRight: Boolean
                    ) {

                    }
                })
                // Clicking a title moves the pager directly; the captured index is this title's
                // position in mDataList.
                colorTransitionPagerTitleView.setOnClickListener {
                    requireView().findViewById<ViewPager2>(R.id.vp_mycollect).setCurrentItem(index)
                }
                return colorTransitionPagerTitleView
            }

            //            绑定指示标
            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(resources.getColor(R.color.white))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return null
            }
        }
        commonNavigator.isEnablePivotScroll = true

        requireView().findViewById<MagicIndicator>(R.id.magic_mycollect).setNavigator(commonNavigator)

        ViewPager2Helper.bind(requireView().findViewById<MagicIndicator>(R.id.magic_mycollect), requireView().findViewById<ViewPager2>(R.id.vp_mycollect))

        // Marks title 0 as selected before any swipe, so its indicator image is visible from the
        // start.
        requireView().findViewById<MagicIndicator>(R.id.magic_mycollect).onPageSelected(0)
        // mDataList always holds two titles here, so this branch runs on every initView.
        if (mDataList!!.size > 0) {
            // Clearing first keeps the list at two children when initView runs again on the same
            // fragment instance, for example after returning to it.
            fragments.clear()
            fragments!!.add(FollowChildUserFragment())
            fragments!!.add(FollowChildTopicrFragment())
            // Rebuilds the title views now that the count and content are final.
            requireView().findViewById<MagicIndicator>(R.id.magic_mycollect).navigator.notifyDataSetChanged()

            //重新适配器 viewPager2刷新数据
            requireView().findViewById<ViewPager2>(R.id.vp_mycollect).adapter?.notifyDataSetChanged()
            // Set to the child count (2), so neither child page is dropped once it has been
            // created.
            requireView().findViewById<ViewPager2>(R.id.vp_mycollect).offscreenPageLimit = fragments!!.size

            requireView().findViewById<ViewPager2>(R.id.vp_mycollect).setCurrentItem(0)
        }
    }

    /**
     * Nothing is observed; each child fragment does its own loading.
     */
    override fun createObserver() {

    }

    override fun layoutId(): Int {
        return R.layout.fragment_myfollow
    }

    /**
     * Overridden to use the shared dialog extension, though nothing in this class calls it.
     */
    override fun showLoading(message: String) {
        showLoadingExt(message)

    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }
}
