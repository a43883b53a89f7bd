/*
 * Shows a creation screen: a MagicIndicator tab strip bound to a ViewPager2 whose pages are child
 * fragments built from channels that the view model loads for the category ID given in the
 * arguments. initView wires the navigator and the pager to the shared mDataList and fragments
 * lists, which start empty. createObserver fills both lists when titleVm emits and then refreshes
 * both views. Tabs after the first toggle an expand flag that flips an arrow icon and the viewline
 * divider, and each toggle is posted over EventBus; a CreateTabEvent received while started
 * replaces the second tab's channel. While the screen is visible, a floating button opens login
 * when no user is cached, and otherwise opens a bottom popup leading to one of two editors.
 */
package com.draletor.app.ui.fragment.create

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.draletor.app.R
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.toast
import com.draletor.app.app.util.ScreenUtil
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.create.bean.CreateTabEvent
import com.draletor.app.ui.fragment.create.bean.RecommendEvent
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.create.weiget.BottomCreatePop
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.app.utils.ViewPager2Helper
import com.draletor.mvvm.base.fragment.BaseFragment2
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil
import kotlinx.android.synthetic.main.fragment_create.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *描述：创作Fragment
 */
class CreateFragment : BaseFragment2<CreateViewModel>() {
    /**
     * 分类ID
     */
    private var cid: String? = null
    /**
     * Tag for the floating window, so onInvisible dismisses the same window that showfloat
     * created.
     */
    private val TAG_FLOAT_CREATE = "create"
    /**
     * Pages for vp_create, one per entry of mDataList at the same index; the pager was initialised
     * with this list, and createObserver clears and refills it in place before notifying the
     * adapter.
     */
    var fragments: ArrayList<Fragment> = ArrayList()

    /**
     * Channels behind the tabs; its size is the tab count, and entry n titles page n.
     */
    var mDataList: ArrayList<Channel> = ArrayList()
    var commonNavigator: CommonNavigator?=null
    var builder: EasyFloat.Builder? = null
    var layout_normal: FrameLayout? = null
    /**
     * Expanded state for tabs after the first; starts false, is set true by clicking tab 0, is
     * toggled by clicking a later tab, and is reset to false by a CreateTabEvent.
     */
    var isexpand:Boolean?=false
    /**
     * Set true by a CreateTabEvent and false when tab 0 is selected; only while it is true does
     * selecting a later tab redraw the arrow and divider from isexpand.
     */
    var childtabchangge:Boolean?=false

    override fun layoutId() = R.layout.fragment_create


    override fun initView(savedInstanceState: Bundle?) {
        arguments?.apply {
            // COLUMN_ID is written by newInstance; without it cid stays null and the cid!! in
            // lazyLoadData throws.
            cid = getString(COLUMN_ID)
        }
        ImmersionBar.setTitleBar(this, magic_create)
        vp_create.init(this, fragments, false)

        commonNavigator = CommonNavigator(requireContext())

        with(commonNavigator!!) {
            // Together with isEnablePivotScroll below, the strip scrolls so that the selected tab
            // sits near 80% of its width.
            scrollPivotX = 0.8f
            setOnScrollChangeListener { _, _, _, _, _ ->
                "123".toast()
            }
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    // Read live from mDataList, so until titleVm emits the strip has no tabs.
                    return mDataList.size
                }

                override fun getTitleView(
                    context: Context?,
                    index: Int
                ): IPagerTitleView {
                    // Each title inflates item_creat_layout, whose image view serves as the expand
                    // arrow for that tab.
                    val commonPagerTitleView = CommonPagerTitleView(context!!)

                    // load custom layout
                    commonPagerTitleView.setContentView(R.layout.item_creat_layout)
                    val layout: LinearLayout = commonPagerTitleView.findViewById(R.id.layout_item_creat)
                    val tv_item_title: TextView = commonPagerTitleView.findViewById(R.id.tv_item_title)
                    val iv_item_image: ImageView = commonPagerTitleView.findViewById(R.id.iv_item_image)

                    // The title is copied when the view is built; notifyDataSetChanged rebuilds
                    // the views, which is how a replaced channel shows its new name.
                    tv_item_title.text = mDataList[index].columnName

                    commonPagerTitleView.onPagerTitleChangeListener =
                        object : CommonPagerTitleView.OnPagerTitleChangeListener {
                            override fun onSelected(
                                index: Int,
                                totalCount: Int
                            ) {
                                // Selected titles use 20sp and deselected ones use 14sp, and
                                // deselecting also hides the arrow.
                                tv_item_title.setTextSize(20F)
                                // Tab 0 never shows an arrow, hides the divider and clears
                                // childtabchangge, so a later tab redraws its arrow on selection
                                // only after another CreateTabEvent.
                                if (index > 0) {
                                    iv_item_image.setVisibility(View.VISIBLE)
                                    // Safe to unwrap because the field starts false and is only
                                    // ever assigned booleans.
                                    if (childtabchangge!!) {

                                        // An up arrow with the divider hidden means expanded, and
                                        // a down arrow with the divider shown means collapsed,
                                        // matching the click handler.
                                        if (isexpand == true) {
                                            iv_item_image.setImageResource(R.mipmap.ar_up)
                                            this@CreateFragment.viewline.visibility = View.GONE

                                        } else if (isexpand == false) {
                                            iv_item_image.setImageResource(R.mipmap.ar_down)
                                            this@CreateFragment.viewline.visibility = View.VISIBLE
                                        }

                                    }


                                } else {
                                    childtabchangge=false
                                    this@CreateFragment.viewline.visibility = View.GONE



                                }

                            }

                            override fun onDeselected(
                                index: Int,
                                totalCount: Int
                            ) {
                                tv_item_title.setTextSize(14F)
                                iv_item_image.setVisibility(View.GONE)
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


                    // A click moves the pager to this tab; for a later tab it then flips isexpand
                    // and posts the new state.
                    layout.setOnClickListener {
                        requireView().findViewById<ViewPager2>(R.id.vp_create)
                            .currentItem = index
                        if (index > 0) {
                            // Example: with isexpand false, clicking tab 2 sets it true, shows the
                            // up arrow, hides the divider and posts RecommendEvent(true,
                            // mDataList[2]); clicking tab 2 again sets it false and shows the down
                            // arrow and the divider.
                            if (isexpand == true) {
                                iv_item_image.setImageResource(R.mipmap.ar_down)

                                isexpand = false
                                this@CreateFragment.viewline.visibility = View.VISIBLE
                            } else if (isexpand == false) {
                                iv_item_image.setImageResource(R.mipmap.ar_up)

                                isexpand =true
                                this@CreateFragment.viewline.visibility = View.GONE


                            }
                            EventBus.getDefault().post(RecommendEvent(isexpand,mDataList[index]!!))
                        }else{
                            // Clicking tab 0 sets the flag true without posting, so the next click
                            // on a later tab flips it to false.
                            isexpand=true
                        }

                    }
                    return commonPagerTitleView
                }

                override fun getIndicator(context: Context?): IPagerIndicator? {
                    val indicator = LinePagerIndicator(context)
                    with(indicator) {
                        setColors(this@CreateFragment.resources.getColor(R.color.white))
                        mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    }
                    return null
                }
            }
            isEnablePivotScroll = true
        }

        magic_create.navigator = commonNavigator

        ViewPager2Helper.bind(magic_create, vp_create)
        // Reports page 0 as selected, so the navigator starts from the first tab.
        magic_create.onPageSelected(0)


    }

    override fun createObserver() {
        mViewModel.titleVm.observe(this, Observer {
            // Only a non-empty list replaces the data; a null or empty emission leaves the current
            // tabs and pages unchanged.
            if (!it.isNullOrEmpty() && it.size > 0) {
                mDataList.clear()
                fragments.clear()
                mDataList.addAll(it!!)
                // Page type is chosen by channel.type: 8 gives a flow page, 15 a recommend page,
                // 13 an article page, and any other type a flow page; one page per channel keeps
                // indexes aligned with mDataList.
                it.forEachIndexed { _, channel ->
                    when (channel.type) {
                        8 ->
                            fragments.add(CreateChildFlowFragment.newInstance(channel))
                        15 ->

                            fragments.add(
                                CreateChildRecommendFragment.newInstance(
                                    channel
                                )
                            )
                        13 ->
                            fragments.add(
                                CreateChildArticleFragment.newInstance(
                                    channel
                                )
                            )
                        else -> fragments.add(CreateChildFlowFragment.newInstance(channel))
                    }

                }
                with(requireView().findViewById<MagicIndicator>(R.id.magic_create)) {
                    navigator.notifyDataSetChanged()
                }
                requireView().findViewById<ViewPager2>(R.id.vp_create).apply {
                    adapter?.notifyDataSetChanged()
                    // Keeps every page alive beside the current one, for example a limit of 5 for
                    // 5 channels; the list is non-empty here, so the value is at least 1, as
                    // ViewPager2 requires.
                    offscreenPageLimit = fragments.size
                    // Opens on the second page rather than the first.
                    setCurrentItem(1)


                }

            }
        })
    }


    override fun lazyLoadData() {
        // Starts the channel request; the result arrives through titleVm, which createObserver
        // observes.
        mViewModel.getCreateTitleChannel(cid!!)

    }

    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {
    }

    override fun onInvisible() {
        super.onInvisible()
        // Clearing isJump lets a later touch on the floating button navigate to login again.
        isJump = false
        // The window is dismissed whenever the screen is hidden, and showfloat builds a new one
        // each time it becomes visible.
        EasyFloat.dismiss(TAG_FLOAT_CREATE,true)
    }

    override fun onVisible() {
        super.onVisible()
        showfloat()
    }

    override fun onPause() {
        super.onPause()
        isJump = false
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means CreateTabEvent is delivered
        // only while the fragment is started.
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(createtabEvent: CreateTabEvent?) {

        // Replaces only the second tab's channel, and the page at index 1 is kept; this needs at
        // least two entries, or set throws IndexOutOfBoundsException.
        mDataList.set(1, createtabEvent!!.channel)
        // Resets to collapsed and marks the change, so the next selection of a later tab shows the
        // down arrow and the divider.
        isexpand=false
        childtabchangge=true
        commonNavigator!!.adapter.notifyDataSetChanged()



    }

    var customPopup: BottomCreatePop? = null

    /**
     * Guards touchEvent, which fires for every touch, so that a logged-out user is sent to login
     * once; onPause and onInvisible clear it.
     */
    var isJump = false

    /**
     * 展示悬浮球
     */
    fun showfloat() {
        // A new builder is made on each call; the window has a fixed position and cannot be
        // dragged.
        builder = EasyFloat.with(requireActivity())
            .setTag(TAG_FLOAT_CREATE)
            .setDragEnable(false)
            .setLayout(R.layout.view_float_create)
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
        builder?.apply {
            // Places the button at 70% of the screen height and 30px left of the right edge; for
            // example, a 1080×2000 screen gives (1050, 1400).
            var loc = ScreenUtil.getScreenHeightPx(requireActivity()) * 0.7f

            setLocation(
                ScreenUtil.getScreenWidthPx(requireActivity()) - 30, Math.round(
                    loc
                )
            )
                .setAnimator(null)
                .registerCallbacks(object : OnFloatCallbacks {
                    override fun createdResult(
                        isCreated: Boolean,
                        msg: String?,
                        view: View?
                    ) {
                    }

                    override fun show(view: View) {}
                    override fun hide(view: View) {

                    }

                    override fun dismiss() {

                    }

                    override fun touchEvent(view: View, event: MotionEvent) {
                        val user = CacheUtil.getUser()
                        if (user == null) {
                            if (!isJump) {
                                isJump = true
                                val bundle = Bundle()
                                val entity = EventEntity()
                                val simpleName = MainFragment::class.java.simpleName
                                entity.from = simpleName
                                // The login screen receives the simple name of MainFragment and
                                // index 1 under the key event_entity.
                                entity.index = 1
                                bundle.putSerializable("event_entity", entity)
                                nav().navigate(
                                    R.id.action_to_loginFragment,
                                    bundle
                                )
                            }
                        } else {
                            //弹出底部dialog
                            if (customPopup == null) {
                                // The popup is created once and then reused; type 1 opens
                                // EditFragment and any other type opens EditTrendsFragment, then
                                // the popup closes.
                                customPopup = BottomCreatePop(
                                    requireContext(),
                                    object : BottomCreatePop.OnClickBottomBtnListener {
                                        override fun onClickBottomBtn(type: Int) {
                                            if (type==1){
                                                nav().navigate(R.id.action_to_EditFragment, null)
                                            }else{
                                                nav().navigate(R.id.action_to_EditTrendsFragment, null)

                                            }

                                            customPopup!!.dismiss()

                                        }

                                    })
                                XPopup.Builder(
                                    context
                                ).isDestroyOnDismiss(true) //对于只使用一次的弹窗，建议设置这个，使用完自动销毁弹窗
                                    .asCustom(customPopup)
                            }
                            // Shows the popup only when it is dismissed, so touch events while it
                            // is open do not show it again.
                            if (customPopup!!.isDismiss) {
                                XPopup.Builder(
                                    context
                                ).isDestroyOnDismiss(true) //对于只使用一次的弹窗，建议设置这个，使用完自动销毁弹窗
                                    .asCustom(customPopup)
                                customPopup!!.show()
                            }
                        }
                    }

                    override fun drag(view: View, event: MotionEvent) {}
                    override fun dragEnd(view: View) {}
                })
            show()
        }
    }

    companion object {
        private const val COLUMN_ID = "column_id"
        /**
         * Stores cid under COLUMN_ID, which initView reads back.
         */
        fun newInstance(cid: String): CreateFragment {
            val args = Bundle()
            val fragment = CreateFragment()
            args.putString(COLUMN_ID, cid)
            fragment.arguments = args
            return fragment
        }
    }
}
