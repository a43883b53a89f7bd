/*
 * Shows the follow feed for one channel and, when the feed has nothing to show, a grid of
 * recommended users to follow in its place. initView wires the click handlers and paging,
 * lazyLoadData starts a fresh first-page request, and the observers in createObserver handle every
 * result. A feed page switches the screen to the feed panel. A recommended-user list switches it
 * to the user panel. The flag noUserHasArtile records which panel is active and decides how a
 * follow result is applied. The list followfeeduserlist holds the users picked for a batch follow,
 * sent as one comma-joined uid string.
 */
package com.draletor.app.ui.fragment.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initFooter
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadSimpleListData
import com.draletor.app.app.ext.toast
import com.draletor.app.app.weight.recyclerview.DefineLoadMoreView
import com.draletor.app.channel.bean.Channel
import com.draletor.app.data.model.bean.ImageViewInfo
import com.draletor.app.ui.adapter.FeedStyle1Adapter
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.create.adapter.UserFeedAdapter
import com.draletor.app.ui.fragment.create.model.FollowFeedAttachInfo
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.model.FollowFeedUserInfo
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.create.weiget.GridSpaceItemDecoration
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.CustomToAst
import com.draletor.app.utils.ImagePreviewLoader
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.app.viewmodel.request.RequestProjectViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 创作   关注
 */
class CreateChildFlowFragment : BaseVmFragment<CreateViewModel>() {

    private var userInfo: UserInfo? = null
    /**
     * Channel id read from the "cid" argument and sent as a string with every feed request; it
     * stays 0 when no argument is set.
     */
    private var cid: Long = 0
    /*****************************************创作纵向列表**********************************************/
    private var lastFileID: Long = 0
    /**
     * True while the recommended-user panel is shown (set when recommendations arrive) and false
     * once a feed page arrives; followResultData uses it to pick which list to update.
     */
    var noUserHasArtile = false
    /**
     * Number of feed items loaded so far, sent with lastFileID as the paging cursor; lazyLoadData
     * resets both to 0.
     */
    private var rowNumber: Long = 0
    /**
     * Stays true until the first lazyLoadData, so a user-info change before then does not start a
     * load.
     */
    private var isfirstload = true
    /**
     * Backing list given to the feed adapter; each non-empty page is appended here.
     */
    private val data = ArrayList<FollowFeedEntity>()
    private val followFeedAdapter: FeedStyle1Adapter by lazy {
        FeedStyle1Adapter(data)
    }

    /**
     * Item whose share area was tapped last; the shareEvent observer raises its share count and
     * then clears it.
     */
    private var shareFeed: FollowFeedEntity? = null

    /*****************************************推荐用户的列表**********************************************/
    private val userAdapter: UserFeedAdapter by lazy { UserFeedAdapter() }
    private var footView: DefineLoadMoreView? = null

    private val requestCollectViewModel: RequestCollectViewModel by viewModels()

    private val webViewModel: WebViewViewModel by viewModels()

    private val requestProjectViewModel: RequestProjectViewModel by viewModels()

    /**
     * Recommended users currently picked for the one-key follow, each with isFollow 1; the button
     * label shows its size against the grid size.
     */
    private val followfeeduserlist = ArrayList<FollowFeedUserInfo>()

    companion object {
        // Stores the channel's cid under "cid", the key initView reads back.
        fun newInstance(channel: Channel): CreateChildFlowFragment {
            val args = Bundle()
            args.putLong("cid", channel.cid)
            val fragment = CreateChildFlowFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Left empty, so no loading indicator is shown; the dismissLoading call at the end of the feed
     * observer does nothing either.
     */
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_craete_follow_user
    }

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.run {
            cid = getLong("cid")
        }
        userInfo = CacheUtil.getUser()

        //点击一键关注
        requireView().findViewById<TextView>(R.id.tv_one_key_follow).setOnClickListener {
            // A logged-out user goes through tologin; after login the eventEntity observer calls
            // followUser, which sends the same picked list.
            if (!CacheUtil.isLogin()) {
                //没有登录就登录  登录好了在关注
                tologin()
            } else {
                val stringBuilder = StringBuilder()
                if (followfeeduserlist.size > 0) {
                    for (user in followfeeduserlist) {
                        stringBuilder.append(user.uid)
                        stringBuilder.append(",")
                    }
                    // The substring drops the trailing comma: uids 5 and 9 build "5,9," and send
                    // "5,9". The size check keeps the end index from going below 0.
                    val follwruids = stringBuilder.substring(0, stringBuilder.length - 1)
                    // The second argument is 1 to follow and 0 to unfollow, the same values the
                    // feed's follow button uses.
                    mViewModel.follow(follwruids, 1)

                }
            }
        }

        //去登录或者现在关注
        requireView().findViewById<TextView>(R.id.tv_goto_follow).setOnClickListener {
            // Logged-out users get the same login navigation as tologin. Logged-in users have the
            // picks cleared and recommendations requested again; the feedUserData observer then
            // picks all of them.
            if (!CacheUtil.isLogin()) {
                val bundle = Bundle()
                val eventEntity = EventEntity()
                eventEntity.from = MainFragment::class.java.simpleName
                eventEntity.index = 1
                bundle.putSerializable("event_entity", eventEntity)
                nav().navigate(R.id.action_to_loginFragment, bundle)
            } else {
                followfeeduserlist.clear()
                requestProjectViewModel.getCommandUser()
            }
        }

        //上拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableLoadMore(true)
        initLoadMore(requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)) {
            // Load-more requests the next page with isRefresh false, using the cursor left by the
            // last page.
            requestProjectViewModel.getMyFollowFeed(false, true, cid.toString(), lastFileID, rowNumber)
        }

       //这里实现底部加载我已经到底了的提示
        footView = requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView_feed).init(LinearLayoutManager(context), followFeedAdapter).run {
            initFooter { }
        }
        //推荐用户列表的底部视图
        val view =
            LayoutInflater.from(requireContext()).inflate(R.layout.layout_empty_input, null)
        // The inflated layout sits as a footer below the recommended-user grid.
        userAdapter.addFooterView(view)

        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView_user).init(GridLayoutManager(context, 2), userAdapter).run {
            // Two columns with 12dp spacing both across and down.
            addItemDecoration(GridSpaceItemDecoration(2, ConvertUtils.dp2px(12f), ConvertUtils.dp2px(12f)))
        }

        /*********************************推荐用户的列表***************************************/


        init(requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)) {
            // Pull-to-refresh reruns lazyLoadData, which resets the cursor and replaces the list.
            lazyLoadData() //刷新加载第一页数据
        }

        userAdapter.addChildClickViewIds(R.id.iv_m_header) //点击头像查看用户详情
        userAdapter.addChildClickViewIds(R.id.iv_follow)

        userAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_follow -> {
                    val userInfo = adapter.data[position] as FollowFeedUserInfo
                    // Tapping toggles the user locally and keeps the picks in step: 1 becomes 0
                    // and is removed, anything else becomes 1 and is added. Nothing is sent until
                    // one-key follow. With 6 users all picked, one tap makes the label "(5/6)".
                    when (userInfo.isFollow) {
                        1 -> {
                            userInfo.isFollow = 0
                            followfeeduserlist.remove(userInfo)
                        }
                        else -> {
                            userInfo.isFollow = 1
                            followfeeduserlist.add(userInfo)
                        }
                    }
                    userAdapter.notifyItemChanged(position)
                    requireView().findViewById<TextView>(R.id.tv_one_key_follow).text = "一键关注 (${followfeeduserlist.size}/${userAdapter.data.size})"
                }
                R.id.iv_m_header -> {
                    val entity = adapter.data[position] as FollowFeedUserInfo
                    // Only a userStatus of 0 opens the user's zone page with the uid as a string;
                    // any other status shows the account-closed toast.
                    if (entity != null && entity.userStatus == 0) {
                        nav().navigate(R.id.action_to_ZoneFragment, Bundle().apply {
                            putString("uid", entity.uid.toString())
                        })
                    } else {
                        //提示用户不存在
                        CustomToAst.ShowToast(requireContext(), "用户已注销")
                    }
                }
                else -> {
                }
            }
        }

        // Tapping the whole card follows the same status rule as tapping the avatar.
        userAdapter.setOnItemClickListener { adapter, view, position ->
            val entity = userAdapter.data[position]
            if (entity != null) {
                if (entity.userStatus == 0) {
                    nav().navigate(R.id.action_to_ZoneFragment, Bundle().apply {
                        putString("uid", entity.uid.toString())
                    })
                } else {
                    //提示用户不存在
                    CustomToAst.ShowToast(requireContext(), "用户已注销")
                }
            } else {
                //提示用户不存在
                CustomToAst.ShowToast(requireContext(), "用户已注销")
            }
        }


        /*************************************创作纵向列表*********************************************/

        followFeedAdapter.addChildClickViewIds(R.id.btn_follow) //子项里关注按钮的点击事件
        followFeedAdapter.addChildClickViewIds(R.id.layout_share) //子项里点击分享区域的事件
        followFeedAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn_follow -> {
                    if (!CacheUtil.isLogin()) {
                        // This login route passes no event bundle, unlike tologin.
                        nav().navigate(R.id.action_to_loginFragment)
                    } else {
                        val entity = adapter.data[position] as FollowFeedEntity
                        // userInfo is forced non-null. The current isFollow picks the request: 1
                        // sends an unfollow (0), anything else sends a follow (1). The item
                        // changes only when followResultData arrives.
                        val userinfo = entity.userInfo!!
                        if (userinfo.isFollow == 1) {
                            //取消关注
                            mViewModel.follow(userinfo.uid.toString(), 0)
                        } else {
                            //去关注
                            mViewModel.follow(userinfo.uid.toString(), 1)
                        }
                    }
                }
                R.id.layout_share -> {
                    shareFeed = adapter.data[position] as FollowFeedEntity
                    // The item style maps to a share type: style 0 gives "0", style 1 gives "2",
                    // and any other style gives "1".
                    val type: String = if (shareFeed!!.style == 0) {
                        "0"
                    } else {
                        if (shareFeed!!.style == 1) {
                            "2"
                        } else {
                            "1"
                        }
                    }
                    nav().navigate(R.id.action_to_shareFragment, Bundle().apply {
                        putString("mType", type)
                        putParcelable("info", shareFeed)
                    })
                }
                else -> {
                }
            }
        }

        //点击重新跳转详情里
        followFeedAdapter.setOnItemClickListener { adapter, view, position ->

            val it = followFeedAdapter.data[position]
            // The page address is chosen from style and type. Style 1 with type 20 opens the
            // creative-trends page, style 1 with any other type opens the creative-article page,
            // and every other style opens the article-detail page, each with fileID appended.
            // EXTRA_TYPE is "2" for style 1 and "0" otherwise.
            nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                putParcelable("info", it)
                val model = it as FollowFeedEntity
                if (model.style == 1) { //创意趋势
                    if (model.type == 20) {
                        putString("EXTRA_URL", "https://h5.app.example/site/creativeTrends/" + model.fileID)
                    } else {
                        putString("EXTRA_URL", "https://h5.app.example/site/creativeArticle/" + model.fileID)
                    }
                    putString("EXTRA_TYPE", "2")

                } else { // 0是帖子详情
                    putString("EXTRA_URL", "https://h5.app.example/site/detailArticle/" + model.fileID)
                    putString("EXTRA_TYPE", "0")
                }
            })
        }

        followFeedAdapter.setTopicClick {

            nav().navigateAction(R.id.action_to_TopicDetailsFragment, Bundle().apply {
                // The topic id is passed as a string under "topicid".
                putString("topicid", it.toString())
            })
        }

        //图片的点击
        followFeedAdapter.setImageClick { imgData: ArrayList<FollowFeedAttachInfo>, view: View, current: Int ->
            val urls = java.util.ArrayList<ImageViewInfo>()
            // Each attachment path is copied in order, so the tapped index current points at the
            // same image in the preview.
            run {
                var i = 0
                val size = imgData.size
                while (i < size) {
                    urls.add(ImageViewInfo(imgData[i].path))
                    i++
                }
            }
            // The image loader is set again before every preview starts.
            ZoomMediaLoader.getInstance().init(ImagePreviewLoader())
            GPreviewBuilder.from(requireActivity())
                .setData(urls)
                .setCurrentIndex(current)
                .setSingleFling(true)
                .setDrag(false)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .start()
        }
        // The full-text tap opens the same page as an item tap, looking the item up by position
        // rather than using the passed entity.
        followFeedAdapter.setQuanwenClick { entity: FollowFeedEntity, v: View, position: Int ->
            val it = followFeedAdapter.data[position]
            nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                putParcelable("info", it)
                val entity = it as FollowFeedEntity
                if (entity.style == 1) { //创意趋势
                    if (entity.type == 20) {
                        putString("EXTRA_URL", "https://h5.app.example/site/creativeTrends/" + entity.fileID)
                    } else {
                        putString("EXTRA_URL", "https://h5.app.example/site/creativeArticle/" + entity.fileID)
                    }
                    putString("EXTRA_TYPE", "2")
                } else { // 0是帖子详情
                    putString("EXTRA_URL", "https://h5.app.example/site/detailArticle/" + entity.fileID)
                    putString("EXTRA_TYPE", "0")
                }
            })
        }
        //点赞
        followFeedAdapter.setPraiseaClick { entity: FollowFeedEntity, view: View, position: Int ->
            if (entity.isPraise) {
                // An item already praised sends code 4, otherwise code 5. The item's own isPraise
                // is not changed here, and clickStatus only shows a toast.
                webViewModel.checkLike("2", entity.fileID.toString(), 4)
            } else {
                webViewModel.checkLike("2", entity.fileID.toString(), 5)
            }
        }

        //关注收起
        requireView().findViewById<LinearLayout>(R.id.layout_close_user).setOnClickListener {
            // Collapsing the recommendations shows the no-follow banner and its divider line.
            requireView().findViewById<LinearLayout>(R.id.layout_no_follow).setVisibility(View.VISIBLE)
            requireView().findViewById<View>(R.id.viewline).setVisibility(View.VISIBLE)
        }

        requireView().findViewById<TextView>(R.id.tv_tofollow).setOnClickListener {
            // Clears the picks and reloads recommendations; the observer picks all of them again.
            followfeeduserlist.clear()
            requestProjectViewModel.getCommandUser()
        }
    }


    /**
     * Starts every fresh load: it clears isfirstload, resets the cursor to (0, 0) and asks for a
     * refresh page, so the observer replaces the list instead of appending to it.
     */
    override fun lazyLoadData() {
        isfirstload = false
        //设置页面数据初始加载状态
        lastFileID = 0
        rowNumber = 0
        requestProjectViewModel.getMyFollowFeed(true,  true,cid.toString(), lastFileID, rowNumber)
    }


    override fun onResume() {
        super.onResume()
    }

    fun showLoginView() {
        requireView().findViewById<TextView>(R.id.tv_show_note).text = "只有登录后才能看到关注内容哦~"
        requireView().findViewById<TextView>(R.id.tv_goto_follow).text = "去登录"
        requireView().findViewById<LinearLayout>(R.id.layout_not_login).setVisibility(View.VISIBLE)
    }

    fun tologin() {
        val bundle = Bundle()
        val eventEntity = EventEntity()
        eventEntity.from = MainFragment::class.java.simpleName
        eventEntity.index = 1
        bundle.putSerializable("event_entity", eventEntity)
        nav().navigate(R.id.action_to_loginFragment, bundle)
    }

    /**
     * Sends the picked users as one comma-joined follow request, in the same way as the one-key
     * button; an empty list sends nothing.
     */
    fun followUser() {
        if (followfeeduserlist.size != 0) {
            val stringBuilder = StringBuilder()
            for (user in followfeeduserlist) {
                stringBuilder.append(user.uid)
                stringBuilder.append(",")
            }
            val follwruids = stringBuilder.substring(0, stringBuilder.length - 1)
            mViewModel.follow(follwruids, 1)
        }
    }

    override fun createObserver() {

        // A user-info change, such as login or logout, reloads the feed, but only after the first
        // load has run.
        appViewModel.userInfo.observeInFragment(this) {
            if (!isfirstload) {
                lazyLoadData()
            }
        }


        webViewModel.clickStatus.observe(this, Observer {
            if (it) {
                toast("提交成功")
            }
        })
        eventViewModel.eventEntity.observeInFragment(this) {
            if (it.isLogin) {
                followUser()
            }
        }

        mViewModel.followResultData.observe(viewLifecycleOwner, Observer {
            // On the user panel, each user whose comma-separated uids contains the result uid
            // takes its isFollow. For example, "3,7" matches result uid 7. The feed then reloads,
            // and if the user now has content, the screen switches back to the feed panel.
            if (noUserHasArtile) {
                if (it != null) {
                    for (data in userAdapter.data) {
                        if (data.uids == null) continue
                        val split = data.uids!!.split(",")
                        for (id in split) {
                            if (id == (it.uid.toString())) {
                                data.isFollow = it.isFollow
                            }
                        }
                    }
                    userAdapter.notifyDataSetChanged()
                }
                lazyLoadData()
            } else {
                if (it != null) {
                    // On the feed panel, every item by the result's author is updated, so all of
                    // that user's posts switch together. userInfo is forced non-null on each item.
                    for (itemModel in followFeedAdapter.data) {
                        if (itemModel.userInfo!!.uid == it.uid) {
                            itemModel.userInfo!!.isFollow = it.isFollow
                        }
                    }
                    followFeedAdapter.notifyDataSetChanged()
                }
            }
        })


        //用户推荐数据
        requestProjectViewModel.feedUserData.observe(viewLifecycleOwner, Observer {
            // A null value is skipped.
            if (it == null) return@Observer
            // Switches to the recommended-user panel and hides the feed, the login prompt, the
            // no-follow banner and the divider.
            noUserHasArtile = true
            requireView().findViewById<NestedScrollView>(R.id.layout_user).visibility = View.VISIBLE
            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_not_login).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_no_follow).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewline).visibility = View.GONE
            followfeeduserlist.clear()
            // Every recommended user starts picked with isFollow 1, so one-key follow sends all of
            // them unless some are tapped off. Four users give "(4/4)".
            for (user in it) {
                user.isFollow = 1
                followfeeduserlist.add(user)
            }
            loadSimpleListData(
                it,
                userAdapter,
                requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView_user)
            )
            for (user in userAdapter.data) {
                user.isFollow
            }
            requireView().findViewById<TextView>(R.id.tv_one_key_follow).text = "一键关注 (${followfeeduserlist.size}/${userAdapter.data.size})"
        })

        //创作主页列表
        requestProjectViewModel.myFollowFeedDataState.value = null // a view built again (back from an item) starts without the old view's last page
        requestProjectViewModel.myFollowFeedDataState.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            // When the first page is empty, recommendations are requested instead, and the panels
            // stay as they are until feedUserData arrives.
            if (it.isFirstEmpty) {
                //如何没有关注用户给提示
                requestProjectViewModel.getCommandUser()
                return@observe
            }
            requireView().findViewById<LinearLayout>(R.id.layout_not_login).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.layout_user).visibility = View.GONE
            // From here on the feed panel is active, so later follow results update feed items.
            noUserHasArtile = false
            // On refresh, the adapter's list is cleared before the new page is appended.
            if (it.isRefresh) { //刷新时清空列表
                followFeedAdapter.data.clear()
            }

            if (it.listData.isNotEmpty()) { //只有有数据才添加
                data.addAll(it.listData)
                // The cursor moves only when a page has items. It becomes the last item's fileID
                // and the total count: a first page of 10 items ending at fileID 812 makes the
                // next request (812, 10).
                val fileID: Long = data.getOrNull(data.size - 1)?.fileID ?: 0
                lastFileID = fileID
                rowNumber = data.size.toLong() //则下载的为下一页数据
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh() //影藏下啦刷新
            // When hasMore is false, the footer shows the no-more-data state and load-more stops.
            if (!it.hasMore) {
                //如果没有更多数据改变底部显示，并且影藏上啦加载
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishLoadMoreWithNoMoreData()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishLoadMore() //影藏上啦加载
            }
            // The adapter is forced non-null; initView attached it through init.
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView_feed).adapter!!.notifyDataSetChanged()
            dismissLoading()
        }

        //转发事件后修改转发数量
        eventViewModel.shareEvent.observeInFragment(this) {
            shareFeed?.apply {
                // The position is looked up before the count changes, and only this one row is
                // redrawn.
                val position = followFeedAdapter.getItemPosition(this)
                countShare += 1
                followFeedAdapter.notifyItemChanged(position)
            }
            // Cleared so that a later share event without a new tap changes no count.
            shareFeed = null
        }

        //首页回到顶部事件
        eventViewModel.homeToTopEvent.observeInFragment(this) {
            resetToTop()
        }

    }

    /**
     * Does nothing when the view is gone. The cast relies on the LinearLayoutManager that initView
     * set on the feed list.
     */
    fun resetToTop() {
        view?.findViewById<SwipeRecyclerView>(R.id.recyclerView_feed)?.apply {
            val linearLayoutManager = layoutManager as LinearLayoutManager
            linearLayoutManager.scrollToPositionWithOffset(0, 0)
        }

    }

}
