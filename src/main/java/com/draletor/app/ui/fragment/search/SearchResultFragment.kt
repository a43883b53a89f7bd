/*
 * Shows search results as three swipeable tabs with a custom title strip, and keeps a search
 * history capped at 10 entries. initView reads the key, fills the tab titles in mDataList, hands
 * the shared fragments list to the pager and links the MagicIndicator navigator to it.
 * createObserver then builds one child page per title, so it needs mDataList filled first. A
 * keyboard search goes through updateKey, which rewrites the history LiveData whose observer
 * caches it as JSON, then posts a SearchEvent on EventBus. lazyLoadData loads the stored history
 * and posts the initial key the same way.
 */
package com.draletor.app.ui.fragment.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.draletor.app.R
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.ext.init
import com.draletor.app.databinding.FragmentSearchBinding
import com.draletor.app.ui.fragment.search.event.SearchEvent
import com.draletor.app.utils.ViewPager2Helper
import com.draletor.app.viewmodel.request.RequestSearchViewModel
import com.draletor.app.viewmodel.state.SearchViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.util.toJson
import com.draletor.mvvm.util.CacheUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import org.greenrobot.eventbus.EventBus

class SearchResultFragment : BaseFragment<SearchViewModel, FragmentSearchBinding>() {

    /**
     * Current search text: it starts empty, becomes null if the "searchKey" argument is missing,
     * and is overwritten on each keyboard search.
     */
    var searchKey: String? = ""

    private val requestSearchViewModel: RequestSearchViewModel by viewModels()

    /**
     * The same list object is passed to the pager in initView and filled later in createObserver,
     * so the pager adapter is notified after it changes.
     */
    var fragments = ArrayList<Fragment>()
    /**
     * Tab titles, whose order sets both the tab order and the order of child pages built in
     * createObserver.
     */
    var mDataList = ArrayList<String>()

    override fun initView(savedInstanceState: Bundle?) {

        arguments?.let { it ->
            searchKey = it.getString("searchKey")
        }
        requireView().findViewById<TextView>(R.id.cancelText).setOnClickListener {
            nav().navigateUp()
        }
        requireView().findViewById<EditText>(R.id.searchText).text =
            Editable.Factory.getInstance().newEditable(searchKey)

        // Cleared first so that a repeated initView call does not double the titles.
        mDataList.clear()
        mDataList.add("文章")
        mDataList.add("创作圈")
        mDataList.add("文案")


        requireView().findViewById<ViewPager2>(R.id.vp_search).init(
            this,
            fragments
        )

        //配置导航
        var commonNavigator = CommonNavigator(requireContext())
        // Fraction of the strip width that the selected title is scrolled toward; it only takes
        // effect because isEnablePivotScroll is set below.
        commonNavigator.scrollPivotX = 0.8f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            // Read on each call, so notifyDataSetChanged in createObserver picks up the current
            // title count.
            override fun getCount() = mDataList.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)


                // Each title inflates its own layout with a text and an indicator image; selection
                // only toggles that image, and onLeave and onEnter ignore scroll progress.
                commonPagerTitleView.setContentView(R.layout.item_search_layout)
                val title_text = commonPagerTitleView.findViewById<TextView>(R.id.tv_item_title)
                val title_indicator = commonPagerTitleView.findViewById<ImageView>(R.id.tv_item_indicator)
                title_text.text = mDataList[index]


                commonPagerTitleView.onPagerTitleChangeListener =
                    object : CommonPagerTitleView.OnPagerTitleChangeListener {
                        override fun onSelected(index: Int, totalCount: Int) {
                            title_indicator.visibility = View.VISIBLE
                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            title_indicator.visibility = View.GONE
                        }

                        override fun onLeave(
                            index: Int,
                            totalCount: Int,
                            leavePercent: Float,
                            leftToRight: Boolean
                        ) {
                        }

                        override fun onEnter(
                            index: Int,
                            totalCount: Int,
                            enterPercent: Float,
                            leftToRight: Boolean
                        ) {
                        }
                    }
                commonPagerTitleView.setOnClickListener {
                    // index is the position captured when this title was built, so a click jumps
                    // straight to that page.
                    requireView().findViewById<ViewPager2>(R.id.vp_search).currentItem = index
                }
                return commonPagerTitleView
            }


            // The built-in line indicator is configured but not used; each title shows its own indicator
            override fun getIndicator(context: Context): IPagerIndicator? {
                LinePagerIndicator(context).apply {
                    setColors(resources.getColor(R.color.white))
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                }
                return null
            }
        }

        commonNavigator.isEnablePivotScroll = true

        val magic_Indicator = requireView().findViewById<MagicIndicator>(R.id.magic_search)
        magic_Indicator.navigator = commonNavigator

        //导航器与ViewPager联动
        ViewPager2Helper.bind(
            magic_Indicator,
            requireView().findViewById<ViewPager2>(R.id.vp_search)
        )
        // Marks tab 0 as selected at once, so its indicator image shows before any page change is
        // reported.
        magic_Indicator.onPageSelected(0)

        requireView().findViewById<EditText>(R.id.searchText)
            .setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Only the search action is handled; any other IME action returns false and
                    // keeps its default handling.
                    searchKey = requireView().findViewById<EditText>(R.id.searchText).text.toString()

                    updateKey(searchKey.toString())
                    // Posted after the history update, so receivers get the new key even when it
                    // is empty.
                    EventBus.getDefault().post(SearchEvent(searchKey))
                    true
                } else false
            }


    }

    /**
     * Moves keyStr to the front of the history. Example: with 10 entries and a new key, the last
     * entry is dropped and the key is inserted at 0, so the list still holds 10. With a key
     * already present, it is removed and reinserted at 0, so there are no duplicates. If the
     * LiveData holds null, nothing changes.
     */
    fun updateKey(keyStr: String) {
        val oldData = requestSearchViewModel.historyData.value
        oldData?.let {
            //是否包含搜索词
            if (it.contains(keyStr)) {
                it.remove(keyStr)
                //不包含，判断是否满10条，是 移除最旧一条缓存，添加新的搜索词
            } else if (it.size >= 10) {
                it.removeAt(it.size - 1)
            }
            //添加数据
            it.add(0, keyStr)
            // The list is changed in place; reassigning it is what makes observers, such as the
            // cache writer in createObserver, run.
            requestSearchViewModel.historyData.value = it
        }
    }

    override fun createObserver() {

        requestSearchViewModel.historyData.observe(this) {
            // Every history change is written through as JSON, so the cached copy follows the
            // LiveData.
            CacheUtil.setSearchHistoryData(it.toJson())
        }
        fragments.clear()
        // Pages are built in title order, each given the key; a null searchKey reaches them as the
        // text "null" through toString().
        if (mDataList.size > 0) {
            mDataList.forEach { name ->
                when (name) {
                    "文章" -> fragments.add(SearchChildArticleFragment.newInstance(searchKey.toString()))
                    "文案" -> fragments.add(SearchChildOfficalFragment.newInstance(searchKey.toString()))
                    "创作圈" -> fragments.add(SearchChildTrendsFragment.newInstance(searchKey.toString()))
                }
            }
        }

        requireView().findViewById<MagicIndicator>(R.id.magic_search)
            .navigator.notifyDataSetChanged()
        requireView().findViewById<ViewPager2>(R.id.vp_search).adapter?.notifyDataSetChanged()
        // Allowing one off-screen page per child, here 3, keeps every tab alive while swiping.
        requireView().findViewById<ViewPager2>(R.id.vp_search).offscreenPageLimit =
            fragments.size
    }

    override fun lazyLoadData() {
        // updateKey only has an effect once historyData holds a list, which this request is
        // expected to supply.
        requestSearchViewModel.getHistoryData()

        // Posts the key from the arguments, so receivers can run the first search without any
        // keyboard action.
        EventBus.getDefault().post(SearchEvent(searchKey))
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the activity's support action bar once this fragment is destroyed.
        mActivity.setSupportActionBar(null)
    }

    override fun layoutId() = R.layout.fragment_searchresult

}
