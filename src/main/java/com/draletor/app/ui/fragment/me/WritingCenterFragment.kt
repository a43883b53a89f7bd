/*
 * Shows a writing screen with three tabbed pages, a draft-box label carrying the draft count, and
 * a floating create button. initView builds the tab strip and one child page per title in
 * mDataList. lazyLoadData asks CreateViewModel for drafts, and createObserver writes the returned
 * total into the top-right label. onResume adds the float through showfloat and onPause removes it
 * by the same tag, so the float lives only while the fragment is resumed. Touching the float
 * either opens login when no cached user exists, or shows a bottom popup whose choice opens an
 * editor.
 */
package com.draletor.app.ui.fragment.me

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.lxj.xpopup.XPopup
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.util.ScreenUtil
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.create.weiget.BottomCreatePop
import com.draletor.app.utils.ViewPager2Helper
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil

import kotlinx.android.synthetic.main.fragment_writecenter.*

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class WritingCenterFragment : BaseVmFragment<RequestCollectViewModel>() {
    /**
     * Rebuilt on every showfloat call and holds only the most recent builder.
     */
    var builder: EasyFloat.Builder? = null
    /**
     * Used both to create the float and to dismiss it in onPause, so the two calls must use the
     * same value.
     */
    private val TAG_FLOAT_WRITECENTER = "writingcenterF"

    /**
     * Tab titles in page order; each entry gets one child page, and the list size is the tab
     * count.
     */
    var mDataList: ArrayList<String> = arrayListOf(
        "文章",
        "动态",
        "文案"
    )

    /**
     * Scoped to this fragment and separate from the RequestCollectViewModel that the base class is
     * typed with.
     */
    private val createViewModel: CreateViewModel by viewModels()

    /**
     * Handed to the pager while still empty and filled later in initView. It is a field, so it
     * outlives view recreation.
     */
    var fragments = ArrayList<Fragment>()


    override fun layoutId(): Int {
        return R.layout.fragment_writecenter
    }

    /**
     * Created lazily on the first touch by a logged-in user and reused afterwards.
     */
    var customPopup: BottomCreatePop? = null
    /**
     * Stops repeated login navigation, because touchEvent runs for each motion event of one touch.
     * onPause resets it.
     */
    var isJump: Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        tv_bar_title.text = "创作者中心"
        img_bar_back.setOnClickListener {
            nav().navigateUp()
        }

        //草稿箱
        tv_bar_right.setOnClickListener {
            nav().navigate(R.id.action_to_DarftFragment)
        }

        // The list is empty at this point; pages are added below and the adapter is then notified.
        vp_mycollect.init(this, fragments)
        CommonNavigator(requireContext()).apply {
            // Together with isEnablePivotScroll below, the strip scrolls so the selected title
            // sits near 80% of its width.
            scrollPivotX = 0.8f
            adapter = object : CommonNavigatorAdapter() {


                override fun getCount(): Int {
                    return mDataList.size
                }

                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {

                    // Throws if the library passes a null context.
                    return CommonPagerTitleView(context!!).apply {
                        setContentView(R.layout.item_search_layout)

                        // Both views are looked up once per title and captured by the listener
                        // below.
                        val tvItemTitle = findViewById<TextView>(R.id.tv_item_title)
                        val ivItemIndicator = findViewById<ImageView>(R.id.tv_item_indicator)

                        tvItemTitle.text = mDataList[index]

                        onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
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

                            // Showing or hiding this image is the only selection feedback. onEnter
                            // and onLeave do nothing, so a swipe gives no gradual change.
                            override fun onSelected(index: Int, totalCount: Int) {
                                ivItemIndicator.visibility = View.VISIBLE
                            }

                            override fun onDeselected(index: Int, totalCount: Int) {
                                ivItemIndicator.visibility = View.GONE
                            }
                        }

                        // Tapping a title moves the pager to the same index.
                        setOnClickListener {
                            vp_mycollect.currentItem = index
                        }
                    }
                }

                override fun getIndicator(context: Context?): IPagerIndicator? {
                    LinePagerIndicator(context).apply {
                        setColors(
                            this@WritingCenterFragment.resources.getColor(R.color.white)
                        );
                        mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    }
                    // The selection is shown by each title's own indicator image
                    return null
                }
            }
            isEnablePivotScroll = true

        }.let {
            magic_mycollect.navigator = it
        }

        ViewPager2Helper.bind(magic_mycollect, vp_mycollect)

        //默认选中第0项
        magic_mycollect.onPageSelected(0)

        // Clears first so that a second initView on a recreated view does not add duplicate pages
        // to the surviving list.
        if (mDataList.size > 0) {
            fragments.clear()
            for (t in mDataList) {
                fragments.add(WritingCenterChildFragment.newInstance(t))

            }
            magic_mycollect.navigator.notifyDataSetChanged();
            vp_mycollect.adapter?.notifyDataSetChanged();
            // The limit equals the page count, so with three titles all three pages stay alive and
            // switching tabs does not recreate them.
            vp_mycollect.setOffscreenPageLimit(fragments.size)
            vp_mycollect.setCurrentItem(0)
        }
    }

    override fun lazyLoadData() {
        // The result comes back through darftResultData, which createObserver handles.
        createViewModel.getMyDarft(true, true, 0, 0)
    }

    override fun createObserver() {
        createViewModel.darftResultData.observe(this) {
            // A null result counts as failure and shows 0. A successful result with total 5 gives
            // 草稿箱(5).
            if (it?.success == true) {
                tv_bar_right.text = "草稿箱(" + it.total + ")"
            } else {
                tv_bar_right.text = "草稿箱(" + 0 + ")"

            }
        }
    }

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    override fun onResume() {
        super.onResume()
        // Each resume adds the float again; onPause removes it by tag, so it is not stacked across
        // resumes.
        showfloat()
    }

    override fun onPause() {
        super.onPause()
        isJump = false
        // Removes the float that showfloat created under the same tag.
        EasyFloat.dismiss(TAG_FLOAT_WRITECENTER, true)


    }

    fun showfloat() {
        // The float belongs to the host activity, not to this fragment's view.
        builder = EasyFloat.with(requireActivity())
            .setTag(TAG_FLOAT_WRITECENTER)
            .setDragEnable(false)

        builder?.setLayout(R.layout.view_float_create)
        builder?.setSidePattern(SidePattern.RESULT_HORIZONTAL)
        // y is 70% of the screen height and x is the screen width minus 30, held in
        // screenHeightPx. On a 1080 by 2400 screen this gives x 1050 and y 1680.
        val location = ScreenUtil.getScreenHeightPx(requireActivity()) * 0.7f
        val screenHeightPx = ScreenUtil.getScreenWidthPx(requireActivity())
        builder?.setLocation(screenHeightPx.minus(30), Math.round(location))?.setAnimator(null)
        builder?.registerCallbacks(object : OnFloatCallbacks {
            // Runs for every motion event, so the branches below can run several times during one
            // tap.
            override fun touchEvent(view: View, event: MotionEvent) {
                var userinfo = CacheUtil.getUser()

                // With no cached user, the first touch marks isJump and opens login with an
                // EventEntity naming MainFragment and index 1. Later touches before onPause fall
                // through and do nothing.
                if (userinfo == null && !isJump) {
                    isJump = true
                    var bundle = Bundle()
                    var entity = EventEntity()
                    entity.from = MainFragment::class.java.simpleName
                    entity.index = 1
                    bundle.putSerializable("event_entity", entity)
                    nav().navigate(R.id.action_to_loginFragment, bundle)
                } else {
                    // If no user exists and isJump is already set, the touch is ignored.
                    if (userinfo != null) {
                        if (customPopup == null) {
                            customPopup =
                                BottomCreatePop(requireContext(), object :
                                    BottomCreatePop.OnClickBottomBtnListener {


                                    override fun onClickBottomBtn(index: Int) {

                                        // Index 1 opens EditFragment, and any other index opens
                                        // EditTrendsFragment.
                                        if (index == 1) {

                                            nav().navigate(
                                                R.id.action_to_EditFragment,
                                                null
                                            )

                                        } else {
                                            nav().navigate(
                                                R.id.action_to_EditTrendsFragment,
                                                null
                                            )
                                        }



                                        // The popup is closed after navigating, which lets a later
                                        // touch reopen it.
                                        customPopup!!.dismiss()

                                    }
                                })


                            // Wraps the popup on its first creation, with destroy-on-dismiss
                            // enabled.
                            XPopup.Builder(context).isDestroyOnDismiss(true)
                                .asCustom(customPopup)
                        }
                        // Shows only when the popup is dismissed, so the repeated events of one
                        // touch do not reopen a visible popup. It is wrapped again before each
                        // show.
                        if (customPopup!!.isDismiss) {
                            XPopup.Builder(context).isDestroyOnDismiss(true)
                                .asCustom(customPopup)
                            customPopup!!.show()
                        }
                    }

                }
            }

            // Only touchEvent acts; this callback and the ones below do nothing.
            override fun drag(view: View, motionEvent: MotionEvent) {

            }

            override fun dragEnd(view: View) {

            }

            override fun dismiss() {

            }

            override fun hide(view: View) {

            }

            override fun show(view: View) {

            }

            override fun createdResult(
                isCreated: Boolean,
                msg: String?,
                view: View?
            ) {
            }
        })?.show()

    }
}
