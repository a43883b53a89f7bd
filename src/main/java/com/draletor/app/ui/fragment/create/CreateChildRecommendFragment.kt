/*
 * Shows the sub-channels of a parent channel as a strip of tabs above a ViewPager2, one page per
 * channel. initView reads the parent channel from the arguments and builds a MagicIndicator
 * navigator whose titles are read from mDataList. lazyLoadData requests the sub-channels, and the
 * observer rebuilds mDataList and fragments together, so tab i and page i share a channel. Tab
 * clicks post a CreateTabEvent and hide the strip. RecommendEvents received while the fragment is
 * started show or hide the strip and jump to the page whose channel name matches.
 */
package com.draletor.app.ui.fragment.create

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.draletor.app.R
import com.draletor.app.app.ext.init
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.fragment.create.bean.CreateTabEvent
import com.draletor.app.ui.fragment.create.bean.RecommendEvent
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.utils.ViewPager2Helper
import com.draletor.mvvm.base.fragment.BaseVmFragment

import kotlinx.android.synthetic.main.fragment_create_child.*

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateChildRecommendFragment : BaseVmFragment<CreateViewModel>() {

    private var cid: String? = null //栏目id
    private var isnewadd: Boolean = false //是否是新增加的
    /**
     * Inserted by the observer as the second tab, ahead of the fetched sub-channels that follow
     * it.
     */
    private var parentchannel: Channel? = null
    private var firstload: Boolean? = true //是否第一次加载

    /**
     * 创建fragment
     */
    var fragments = ArrayList<Fragment>()

    /**
     * 适配器数据源
     */
    var mDataList = ArrayList<Channel>()

    companion object {
        private const val COLUMN = "column"
        private const val COLUMN_ID = "column_id"

        /**
         * @param channel 父级频道
         */
        fun newInstance(
            channel: Channel
        ): CreateChildRecommendFragment {
            // The bundle carries the whole channel as a Serializable and its cid as a string, and
            // initView reads both back.
            val fragment = CreateChildRecommendFragment()
            val bundle = Bundle().apply {
                putSerializable(COLUMN, channel)
                putString(COLUMN_ID, channel.cid.toString())

            }
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun layoutId() = R.layout.fragment_create_child

    override fun initView(savedInstanceState: Bundle?) {
        // If the fragment was created without newInstance, cid stays null, and the cid!! in
        // lazyLoadData then throws.
        cid = arguments?.getString(COLUMN_ID)  //父级栏目id
        parentchannel = arguments?.getSerializable(COLUMN) as Channel?

        vp_create.init(this, fragments, false

        )
        //初始化指示器
        val magicIndeacator=CommonNavigator(requireContext()).apply {
            adapter =object : CommonNavigatorAdapter() {


                // The navigator has no tabs until the observer fills mDataList and calls
                // notifyDataSetChanged on it.
                override fun getCount(): Int =mDataList.size


                // Each title inflates item_magic_layout and shows the channel at the same index in
                // mDataList.
                override fun getTitleView(context: Context?, index: Int):IPagerTitleView{
                    val commonPagerTitleView = CommonPagerTitleView(context!!)

                    // load custom layout
                    commonPagerTitleView.setContentView(R.layout.item_magic_layout)
                    val tv_item_title = commonPagerTitleView.findViewById(R.id.tv_item_title) as TextView
                    var granchannel=mDataList[index]
                    tv_item_title.text = granchannel.columnName
                    tv_item_title.setTextColor(requireActivity().resources.getColor(R.color.black))

                    commonPagerTitleView.setOnPagerTitleChangeListener(object :
                        CommonPagerTitleView.OnPagerTitleChangeListener {
                        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        }

                        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        }

                        // A selected tab is shown only by swapping the label's background, because
                        // getIndicator returns null and no indicator line is drawn.
                        override fun onSelected(index: Int, totalCount: Int) {
                            tv_item_title.setBackgroundResource(R.drawable.shape_recommend_tab_s)

                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            tv_item_title.setBackgroundResource(R.drawable.shape_black_btn_normal)
                        }
                    })
                    // Moves the pager to this tab's page and posts the chosen channel as a
                    // CreateTabEvent, then hides the tab strip.
                    commonPagerTitleView.setOnClickListener {
                        vp_create.setCurrentItem(index)
                        //关闭tab，推送更改的数据
                        EventBus.getDefault().post(CreateTabEvent(mDataList[index]))
                        magic_create.visibility = View.GONE
                    }
                    return  commonPagerTitleView
                }

                override fun getIndicator(context: Context?): IPagerIndicator? {
                   return null
                }

            }

            isEnablePivotScroll =true


        }
        //绑定指示器
        magic_create.setNavigator(magicIndeacator)
        // Ties the indicator to the pager so that swiping pages updates the selected tab; the call
        // below marks tab 0 before any data has arrived.
        ViewPager2Helper.bind(magic_create, vp_create)
        magic_create.onPageSelected(0)
    }

    override fun lazyLoadData() {
        // Requires cid to have been set from the arguments in initView.
        mViewModel.getCreateTitleChannel(cid!!)
    }

    override fun createObserver() {
        mViewModel.titleVm.observe(viewLifecycleOwner) {
            //获取所有子频道栏目
            if (it != null && it.size > 0) {
                // Both lists are cleared and refilled together so that they stay the same length
                // and in the same order.
                mDataList.clear()
                fragments.clear()
                mDataList.addAll(it)
                // Inserts the parent channel as the second tab (into this copy, not the LiveData's
                // list). Index 1 is valid because the list has at least one entry here, and the
                // page selected below relies on this position.
                mDataList.add(1,parentchannel!!)
                //初始化fragment的列表,根据是否是推荐fragment去创建界面
                for (channel in mDataList) {
                    // Channels with openRecommend equal to 1 get a recommend page that is built
                    // without the channel, and every other channel gets an article page built for
                    // that channel.
                    if (channel.openRecommend == 1) {
                        fragments.add(CreateChildRecommendItemFragment.newInstance())
                    } else {
                        fragments.add(CreateChildArticleFragment.newInstance(channel))
                    }

                }
                // Both adapters are notified only after both lists have been rebuilt.
                magic_create.navigator.notifyDataSetChanged()
                vp_create.adapter?.notifyDataSetChanged()
                //预加载以及对应的加载fragment
                vp_create.offscreenPageLimit = fragments.size
                // Opens on the parent channel. For example, fetched sub-channels [A, B] become [A,
                // parent, B], so page 1 is the parent.
                vp_create.setCurrentItem(1)

            }
        }


    }

    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    override fun onStart() {
        super.onStart()
        // Registration runs only from start to stop, so events posted while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(recommendEvent: RecommendEvent?) {
        // A null event throws here.
        recommendEvent!!
        // An isexpand value of null counts as false and hides the strip.
        if (recommendEvent.isexpand == true) {
            magic_create.visibility = View.VISIBLE
        } else {
            magic_create.visibility = View.GONE
        }
        var index = 0;
        if (mDataList.size > 0) {
            for ( channel in mDataList) {
                // The match is made by column name, and only the first match is used. For example,
                // with tabs [A, parent, B] and an event for B, the pager moves to index 2. With no
                // match, the page stays unchanged.
                if (channel.columnName == recommendEvent.channel.columnName) {
                    vp_create.setCurrentItem(index)
                    break
                }
                index += 1
            }
        }

    }




}
