/*
 * Shows a topic's detail page: a nested RecyclerView with two items, the topic header and a tabbed
 * section with two tab titles, inside a pull-to-refresh layout. initView reads the topicid
 * argument, registers the item binders and wires the back, follow and join buttons. lazyLoadData
 * asks RequestTopicViewModel for the topic, and createObserver copies the result into
 * topicTopBean, the one instance that both the adapter and the tab item hold. Following goes
 * through CreateViewModel: the click records the target state in requestedFollow, and the result
 * observer applies it to the button. Pulling to refresh posts TopicDetailsTabRefreshEvent on the
 * default EventBus.
 */
package com.draletor.app.ui.fragment.edit

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.drakeet.multitype.MultiTypeAdapter
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.weight.NestedParentRecyclerView
import com.draletor.app.databinding.FragmentTopicdetailsBinding
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.create.weiget.BottomCreatePop
import com.draletor.app.ui.fragment.edit.data.TopicDetailsLast
import com.draletor.app.ui.fragment.edit.data.TopicDetailsTopBean
import com.draletor.app.ui.fragment.edit.event.TopicDetailsTabRefreshEvent
import com.draletor.app.ui.fragment.edit.item.TopicDetailsLastItem
import com.draletor.app.ui.fragment.edit.item.TopicDetailsTopItem
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.app.viewmodel.request.RequestTopicViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnMultiListener

import org.greenrobot.eventbus.EventBus

import kotlin.math.min

//传个参数
class TopicDetailsFragment : BaseFragment<RequestTopicViewModel, FragmentTopicdetailsBinding>(),
    TopicDetailsLastItem.OnViewPagerScrollPosition {
    var user: UserInfo? = null
    /**
     * One instance for the screen's lifetime; its topicbean stays null until topic info arrives,
     * which the follow click checks before sending anything.
     */
    val topicTopBean: TopicDetailsTopBean = TopicDetailsTopBean()

    /**
     * Model for the tab section; initView replaces its list with normalList before the adapter is
     * attached.
     */
    var last: TopicDetailsLast = TopicDetailsLast(0, arrayListOf())
    var normalList: MutableList<String> = ArrayList()
    private val createViewModel: CreateViewModel by viewModels()
    override fun layoutId() = R.layout.fragment_topicdetails
    var customPopup: BottomCreatePop? = null
    /**
     * Mode of the last follow request sent: true for follow (mode 1), false for unfollow (mode 2).
     * The followTopicResultData observer reads it.
     */
    private var requestedFollow = false


    /**
     * Builds the adapter's item list with the header at position 0 and the tab section at 1. It
     * holds the same instances as the fields, so later changes to them show up after
     * notifyDataSetChanged.
     */
    private fun getData(): List<Any> {
        val data: MutableList<Any> = ArrayList()
        data.add(topicTopBean)
        data.add(last)
        return data
    }

    var fragments = ArrayList<Fragment>()
    var topicid: String? = ""
    /**
     * Built during property initialization, so it must stay declared below topicTopBean and last,
     * because initializers run top to bottom and getData() reads both.
     */
    val adapter = MultiTypeAdapter(getData())

    /**
     * topicid is read first because TopicDetailsLastItem receives it as a String when it is
     * registered below.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val arguments = arguments
        if (arguments != null) {
            topicid = arguments.getString("topicid")
        }
        val swipe_refresh = requireView().findViewById<View>(R.id.swipe_refresh) as SmartRefreshLayout
        val nested_rv =
            requireView().findViewById<View>(R.id.nested_rv) as NestedParentRecyclerView

        nested_rv.layoutManager = LinearLayoutManager(requireContext())
        // Cleared before adding, so a recreated view that runs initView again does not duplicate
        // the tab titles in the shared list.
        normalList.clear()
        normalList.add("热门")
        normalList.add("最新")
        last.list = normalList
        //topBean
        adapter.register(TopicDetailsTopBean::class.java, TopicDetailsTopItem())
        adapter.register(
            TopicDetailsLast::class.java,
            TopicDetailsLastItem(
                nested_rv,
                topicTopBean,
                topicid.toString(),
                this@TopicDetailsFragment
            )
        )
        nested_rv.adapter = adapter

        user = CacheUtil.getUser()


        requireView().findViewById<View>(R.id.img_bar_back).setOnClickListener(View.OnClickListener {
            nav().navigateUp()
        })

        // Ends the refresh animation 1000 ms after it starts, whatever the loading triggered by
        // the posted event is doing.
        swipe_refresh.setOnRefreshListener {
            swipe_refresh.postDelayed({
                swipe_refresh.finishRefresh()
            }, 1000)
        }

        swipe_refresh.setOnMultiListener(object : OnMultiListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                EventBus.getDefault().post(TopicDetailsTabRefreshEvent())
            }
            override fun onStateChanged(
                refreshLayout: RefreshLayout,
                oldState: RefreshState,
                newState: RefreshState
            ) {
            }

            override fun onHeaderMoving(
                header: RefreshHeader?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                maxDragHeight: Int
            ) {
                // Fades the title bar as the header is pulled: percent 0.4 gives alpha 0.6, and
                // any percent of 1 or more clamps to alpha 0, so overdrag never gives a negative
                // alpha.
                requireView().findViewById<View>(R.id.layout_title).alpha=1- min(percent,1.0f)
            }

            override fun onHeaderStartAnimator(
                header: RefreshHeader?,
                headerHeight: Int,
                maxDragHeight: Int
            ) {

            }

            override fun onHeaderReleased(
                header: RefreshHeader?,
                headerHeight: Int,
                maxDragHeight: Int
            ) {
            }

            override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
            }


            override fun onFooterMoving(
                footer: RefreshFooter?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                footerHeight: Int,
                maxDragHeight: Int
            ) {
            }

            override fun onFooterStartAnimator(
                footer: RefreshFooter?,
                footerHeight: Int,
                maxDragHeight: Int
            ) {
            }

            override fun onFooterReleased(
                footer: RefreshFooter?,
                footerHeight: Int,
                maxDragHeight: Int
            ) {
            }

            override fun onFooterFinish(footer: RefreshFooter?, success: Boolean) {
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        requireView().findViewById<View>(R.id.tv_follow).setOnClickListener(View.OnClickListener {
            //判空
            if (topicTopBean == null) {
                return@OnClickListener
            }
            // topicbean is null until createObserver receives the topic, so taps before the data
            // loads are ignored.
            if (topicTopBean!!.topicbean == null) {
                return@OnClickListener
            }
            if (!CacheUtil.isLogin()) {
                nav().navigate(R.id.action_to_loginFragment)
                return@OnClickListener
            }
            // Sends mode 2 when already following and 1 otherwise, storing the target state first.
            // For example, isFollow false sets requestedFollow true and calls followTopic(id, 1);
            // on a result, the button switches to the followed label.
            if (topicTopBean!!.topicbean!!.isFollow) {
                requestedFollow = false
                createViewModel.followTopic(topicid.toString(), 2)
            } else {
                requestedFollow = true
                createViewModel.followTopic(topicid.toString(), 1)
            }
        })

        requireView().findViewById<View>(R.id.tv_jointopic).setOnClickListener(View.OnClickListener {
            showcreatePopup()
        })
    }


    override fun createObserver() {
        // Stores the fetched bean in the shared header model and rebinds both items. It then sets
        // the follow button to the followed label in color_666666 or the follow label in black.
        // Null emissions are ignored.
        mViewModel.topBeanViewModel.observe(this) { topicDetailsTopBean ->
            if (topicDetailsTopBean != null) {
                topicTopBean.topicbean = topicDetailsTopBean
                adapter.notifyDataSetChanged()
                val isFollow: Boolean = topicDetailsTopBean.isFollow
                if (isFollow) {
                    (requireView().findViewById<View>(R.id.tv_follow) as TextView).text =
                        "已关注"
                    (requireView().findViewById<View>(R.id.tv_follow) as TextView).setTextColor(
                        resources.getColor(R.color.color_666666)
                    )
                } else {
                    (requireView().findViewById<View>(R.id.tv_follow) as TextView).text =
                        "关注"
                    (requireView().findViewById<View>(R.id.tv_follow) as TextView).setTextColor(
                        resources.getColor(R.color.black)
                    )
                }
            }
        }
        // Uses the same button styling as the topic observer, but takes the state from the
        // requested mode rather than from fetched data.
        createViewModel.followTopicResultData.observe(viewLifecycleOwner, { state ->
            if (state != null) {
                // Sets the local flag to the last requested mode instead of refetching. It relies on topicbean being set,
                // which the tv_follow click guard checks before any follow request is sent.
                topicTopBean.topicbean!!.isFollow = requestedFollow
                val isFollow: Boolean = topicTopBean!!.topicbean!!.isFollow
                if (isFollow) {
                    (requireView().findViewById<View>(R.id.tv_follow) as TextView).text =
                        "已关注"
                    (requireView().findViewById<View>(R.id.tv_follow) as TextView).setTextColor(
                        resources.getColor(R.color.color_666666)
                    )
                } else {
                    (requireView().findViewById<View>(R.id.tv_follow) as TextView).text =
                        "关注"
                    (requireView().findViewById<View>(R.id.tv_follow) as TextView).setTextColor(
                        resources.getColor(R.color.black)
                    )
                }
            }
        })
    }

    override fun lazyLoadData() {
        // Requires the topicid argument; if it was absent, the !! throws NullPointerException.
        mViewModel.getTopicInfo(topicid!!)
    }

    /**
     * Users who are not logged in go to login with an EventEntity from MainFragment at index 1.
     * Otherwise the bottom popup is built once and reused. It is shown only while dismissed, so
     * repeated taps do not stack shows.
     */
    fun showcreatePopup() {
        //判空用户是否登录了
        if (CacheUtil.getUser() == null) {
            val bundle = Bundle()
            val eventEntity = EventEntity()
            eventEntity.from = MainFragment::class.java.simpleName
            eventEntity.index = 1
            bundle.putSerializable("event_entity", eventEntity)
            nav().navigate(R.id.action_to_loginFragment, bundle)
            return
        }

        if (customPopup == null) {
            customPopup = BottomCreatePop(
                requireContext(),
                object :
                    BottomCreatePop.OnClickBottomBtnListener {
                    override fun onClickBottomBtn(type: Int) {
                        val bundle = Bundle()
                        bundle.putString("topicid", topicid)
                        // Type 1 opens EditFragment and any other value opens EditTrendsFragment.
                        // Both receive the topic id under "topicid", and the popup is dismissed
                        // afterwards.
                        if (type == 1) {
                            nav().navigate(R.id.action_to_EditFragment, bundle)
                        } else {
                            nav().navigate(R.id.action_to_EditTrendsFragment, bundle)
                        }
                        customPopup!!.dismiss()
                    }
                })
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .asCustom(customPopup)

        }

        if (customPopup!!.isDismiss) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .asCustom(customPopup)
            customPopup!!.show()
        }
    }

    /**
     * Callback from TopicDetailsLastItem, which was given this fragment at registration; the tab
     * change is not acted on here.
     */
    override fun onViewPagerScrollPositionListener(currentCid: String?) {
        //切换滑动的方法

    }

    /**
     * Empty body, so a call to it shows no loading UI on this screen.
     */
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }


}
