/*
 * Shows one root comment of an article as a bottom sheet, with a paged list of its replies, and
 * lets the user like comments and post replies. initView reads the JsBridgeBean argument into the
 * article id, the reply target and the root comment. It then wires footer paging to lazyLoadData
 * and draws the header through HandlePageData. createObserver handles three results: each list
 * page, the submit result (which resets the reply target and paging, reloads, then asks for a
 * score event) and the score result. parentID, grandParentID and toUid are shared state: a reply
 * click on a list item overwrites them, and submitComment reads them.
 */
package com.draletor.app.ui.fragment.web.comment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initFooter
import com.draletor.app.app.ext.loadCircle
import com.draletor.app.app.ext.toast
import com.draletor.app.app.weight.recyclerview.DefineLoadMoreView
import com.draletor.app.channel.viewmodel.ChannelViewModel
import com.draletor.app.ui.fragment.main.model.ScoreInfoBean
import com.draletor.app.ui.fragment.web.model.jsbridge.CommentInfo
import com.draletor.app.ui.fragment.web.model.jsbridge.CommentListInfo
import com.draletor.app.ui.fragment.web.model.jsbridge.JsBridgeBean
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.base.fragment.BaseVmDialogFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.network.ApiResponse
import com.draletor.mvvm.util.CacheUtil
import com.draletor.mvvm.util.TimeUtils
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.launch

//评论明细界面
class CommentMoreFragment : BaseVmDialogFragment<ChannelViewModel>() {
    var mRecyclerView: SwipeRecyclerView? = null
    private var adapter: CommentAdapter? = null
    private var footView: DefineLoadMoreView? = null
    /**
     * The adapter is built on this same list, so addAll or clear on it followed by
     * notifyDataSetChanged is what updates the rows.
     */
    var list: MutableList<CommentInfo> = ArrayList()

    //分页的起始位置
    private var rowNumber: Long = 0

    //分页最后的位置
    private var lastFileID: Long = 0

    //web 文章评论
    var aid: Long = 0

    //文章评论详情
    var info: JsBridgeBean? = null

    //文章一级别评论的点赞对象
    var commentinfo: CommentInfo? = null

    //发表评论
    var grandParentID // 根评论id
            : Long = 0
    /**
     * Starts as the root comment's id. A list-item reply click replaces it with that reply's id
     * until a successful submit resets it.
     */
    var parentID // 文章id或者评论id
            : Long = 0
    /**
     * Author of the comment being answered, or 0 when the argument carries no commentInfo.
     */
    var toUid // 点评论时的评论人uid   点文章时为空
            : Long = 0
    /**
     * Built once by showInputDialog and reused on every later call, so its listeners are attached
     * only once.
     */
    var qmuiBottomSheet //输入框输出布局
            : BottomSheetDialog? = null
    /**
     * Copied from the argument and sent with each submitted reply.
     */
    var commentType // 是否是评论详情
            = 0

    /**
     * Both view models come from viewModels(), so they belong to this fragment alone.
     */
    private val requestCollectViewModel: RequestCollectViewModel by viewModels()
    private val webViewModel: WebViewViewModel by viewModels()
    var userinfo: UserInfo? = null
    override fun layoutId() = R.layout.fragment_more_comment

    override fun initView(savedInstanceState: Bundle?) {
        //初始传入的参数
        info = arguments?.getSerializable("jsBridgeComment") as JsBridgeBean
        // parentID and grandParentID both start as the root comment's id, so the bottom reply
        // button answers the root comment itself.
        if (info != null) {
            aid = info!!.aid                 //文章id
            parentID = info!!.commentID      //评论id
            grandParentID = info!!.commentID //根id
            commentType = info!!.commentType
            commentinfo = info!!.commentInfo
            toUid = commentinfo?.commentUid ?: 0
        }
        userinfo = CacheUtil.getUser()
        // Pull-to-refresh is off, so new pages arrive only through the load-more footer.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableRefresh(false)
        mRecyclerView = requireView().findViewById(R.id.recyclerView)
        val layoutManager =
            LinearLayoutManager(activity)
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = layoutManager
        adapter = CommentAdapter(list, requireActivity())
        mRecyclerView!!.adapter = adapter
        // The footer's load-more callback runs lazyLoadData, which asks for the page after
        // rowNumber and lastFileID.
        footView = mRecyclerView!!.init(LinearLayoutManager(context), adapter!!).initFooter {
            lazyLoadData()
        }
        // Draws the root comment header; it does nothing while commentinfo is null.
        HandlePageData()
        //关闭
        requireView().findViewById<ImageView>(R.id.iv_close_comment).setOnClickListener { nav().navigateUp() }
        requireView().findViewById<TextView>(R.id.tv_reply).setOnClickListener { showInputDialog() }
        // Code 5 unlikes a liked comment and 4 likes it. The local flag and count flip at once,
        // without waiting for a reply, and the header is redrawn. Example: liked with countPraise
        // 3 sends 5 and becomes unliked with 2.
        requireView().findViewById<ImageView>(R.id.iv_good_submit).setOnClickListener {
            if (commentinfo == null) return@setOnClickListener
            if (commentinfo!!.isPraise) {
                webViewModel.checkLike("3", commentinfo!!.commentID.toString(), 5)
                commentinfo!!.isPraise = false
                commentinfo!!.countPraise = commentinfo!!.countPraise - 1
            } else {
                webViewModel.checkLike("3", commentinfo!!.commentID.toString(), 4)
                commentinfo!!.isPraise = true
                commentinfo!!.countPraise = commentinfo!!.countPraise + 1
            }
            HandlePageData()
        }
        adapter!!.setPraiseaClick { item: CommentInfo, v: View, int: Int ->
            // The adapter has already toggled isPraise: now liked sends 4, now unliked 5.
            val cinfo: CommentInfo = adapter!!.data[int]
            if (cinfo.isPraise) {
                webViewModel.checkLike("3", cinfo.commentID.toString(), 4)
            } else {
                webViewModel.checkLike("3", cinfo.commentID.toString(), 5)
            }
        }
        // Only tv_reply is registered, so it is the only id the child-click listener below can
        // receive.
        adapter!!.addChildClickViewIds(R.id.tv_reply)
        adapter!!.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>,
                                                view: View,
                                                position: Int ->
            val cinfo: CommentInfo = adapter.data[position] as CommentInfo
            when (view.id) {
                R.id.tv_reply -> {
                    // The target stays set even if the input sheet is cancelled, so the next
                    // submit still answers this reply.
                    parentID = cinfo.commentID
                    grandParentID = cinfo.gid
                    toUid = cinfo.commentUid
                    showInputDialog()
                }
            }
        }
    }

    //处理页面数据
    fun HandlePageData() {
        // No header is drawn without a root comment, and the like button above also ignores clicks
        // then.
        if (commentinfo == null) return
        //头像
        requireView().findViewById<ImageView>(R.id.iv_user_header)
            .loadCircle(requireContext(), commentinfo!!.commentUserAvatar, R.mipmap.ic_avatar_default)
        //用户名称(昵称)
        requireView().findViewById<TextView>(R.id.tv_user_name).text = commentinfo!!.commentUserNickName
        //评论时间
        requireView().findViewById<TextView>(R.id.tv_time).text = TimeUtils.format(commentinfo!!.createTime)
        //是否显示点赞
        if (commentinfo!!.isPraise) {
            requireView().findViewById<ImageView>(R.id.iv_good_submit).setImageResource(R.mipmap.icon_support_selected)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_good_submit).setImageResource(R.mipmap.icon_support_normal)
        }
        //点赞数量
        if (commentinfo!!.countPraise == 0) {
            requireView().findViewById<TextView>(R.id.tv_number).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_number).text = commentinfo!!.countPraise.toString()
            requireView().findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
        }
        //评论内容
        requireView().findViewById<TextView>(R.id.tv_content).text = commentinfo!!.content
    }

    /**
     * The article, comment, type and sort come from the fixed argument, not from the reply-target
     * fields. Only rowNumber and lastFileID move from page to page.
     */
    override fun lazyLoadData() {
        requestCollectViewModel.getCommentList(
            info!!.aid,
            info!!.commentID,
            info!!.commentType,
            info!!.sortType,
            rowNumber,
            lastFileID
        )
    }

    override fun createObserver() {
        requestCollectViewModel.commentListModel.observe(this) { response: ApiResponse<CommentListInfo>? ->
            //处理评论数据
            if (response != null) {
                // A page counts only when the call succeeded and returned at least one item.
                // Otherwise the list and cursors stay as they were.
                if (response.success && response.info != null && response.info!!.list != null && response.info!!.list!!.size > 0) {
                    requireView().findViewById<TextView>(R.id.tv_comment_title).text =
                        response.info!!.list!!.size.toString() + "条回复"
                    list.addAll(response.info!!.list!!)
                    // Example: after a first page of 20 items, rowNumber is 20 and lastFileID is
                    // the 20th item's commentID, the cursor for the next request.
                    lastFileID = if (list.size > 0) list[list.size - 1].commentID else 0
                    rowNumber = list.size.toLong()
                    if (adapter != null) adapter!!.notifyDataSetChanged()
                }
                // The footer learns that a page came; a full page of 20 means more may follow.
                mRecyclerView!!.loadMoreFinish(list.isEmpty(), (response.info?.list?.size ?: 0) >= 20)
            }
        }
        // The input sheet closes on any status, failure or null included. Only success clears the
        // text and reloads.
        webViewModel.submmitStatus.observe(this) { status ->
            if (qmuiBottomSheet != null) qmuiBottomSheet!!.cancel()
            if (status != null) {
                if (status.success) {
                    toast("评论成功")
                    if (qmuiBottomSheet != null) qmuiBottomSheet!!.findViewById<EditText>(R.id.et_input_comment)?.setText(
                        ""
                    )
                    // After a successful post the reply target goes back to the root comment, which
                    // the bottom tv_reply answers, and the replies are loaded again.
                    parentID = info!!.commentID
                    // Together with the line above, this resets grandParentID to the root comment.
                    grandParentID = info!!.commentID
                    toUid = commentinfo?.commentUid ?: 0
                    // The list and both cursors must be reset before lazyLoadData, or the reload
                    // would continue from the old offset and append to the old rows.
                    list.clear(); adapter!!.notifyDataSetChanged(); rowNumber = 0; lastFileID = 0
                    lazyLoadData()
                    // Asks for the score for event id 5. The result arrives through
                    // scoreEventViewModel.
                    ScoreEvent(5)
                }
            }
        }

        // Any non-null result raises both refresh events, even when the score is "0". The toast is
        // shown only for a nonzero score, e.g. "10" gives "获取10积分奖励".
        requestCollectViewModel.scoreEventViewModel.observe(this) { bean: ScoreInfoBean? ->
            if (bean != null) {
                eventViewModel.userRefreshEvent.value = true
                eventViewModel.moreCommentEvent.value = true
                if (bean.score == "0") return@observe
                toast("获取" + bean.score + "积分奖励")
            }
        }
    }
    //字底部弹窗：修改dialog样式（白色，圆角）
    override fun onStart() {
        super.onStart()
        // design_bottom_sheet is the Material container inside the dialog. The dialog must already
        // exist here, which the non-null assertion assumes.
        val bottomSheet = dialog!!.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        bottomSheet.setBackgroundResource(R.drawable.shape_bottom_sheet_dialog)
        // With dragging off and the state set to expanded, the sheet opens fully and cannot be
        // dragged down.
        val behavior = BottomSheetBehavior.from(bottomSheet)
        //设置behavior的只响应点击
        behavior.isDraggable = false
        //设置dialog的完全展开
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    //回复输入框弹出
    fun showInputDialog() {
        // Only the first call builds the sheet and attaches its listeners. Later calls skip
        // straight to show.
        if (qmuiBottomSheet == null) {
            qmuiBottomSheet = BottomSheetDialog(requireContext(), R.style.BottomSheetEdit) //创建实例
            qmuiBottomSheet!!.setContentView(R.layout.layout_input) //手动填充布局
            if (qmuiBottomSheet != null) {
                //关闭
                qmuiBottomSheet!!.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                    qmuiBottomSheet!!.findViewById<EditText>(R.id.et_input_comment)?.setText("")
                    qmuiBottomSheet!!.cancel()
                }
                qmuiBottomSheet!!.findViewById<EditText>(R.id.et_input_comment)?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // The colour only hints whether the text holds anything besides
                        // whitespace. The submit button stays clickable either way.
                        if (s != null && s.trimEnd().isNotEmpty()) {
                            qmuiBottomSheet!!.findViewById<TextView>(R.id.tv_submit)
                                ?.setTextColor(requireContext().resources.getColor(R.color.color_fbb554))
                        } else {
                            qmuiBottomSheet!!.findViewById<TextView>(R.id.tv_submit)
                                ?.setTextColor(requireContext().resources.getColor(R.color.textHint))
                        }
                    }
                })
                //确定回复：回调接口
                qmuiBottomSheet!!.findViewById<TextView>(R.id.tv_submit)?.setOnClickListener {
                    val input = qmuiBottomSheet!!.findViewById<EditText>(R.id.et_input_comment)?.text.toString()
                    // This check uses the untrimmed text, so only a truly empty field is rejected.
                    if (input.isNotEmpty()) {
                        // When logged out, the keyboard is hidden and the sheet closed before
                        // going to login. The typed text is not cleared.
                        if (!CacheUtil.isLogin()) { //未登录
                            QMUIKeyboardHelper.hideKeyboard(qmuiBottomSheet!!.findViewById(R.id.et_input_comment))
                            qmuiBottomSheet!!.cancel()
                            viewLifecycleOwner.lifecycleScope.launch {
                                nav().navigate(R.id.action_to_loginFragment)
                            }
                            return@setOnClickListener
                        }
                        // The reply goes to whatever target the fields hold at this moment. The
                        // outcome comes back through submmitStatus.
                        webViewModel.submitComment(
                            aid.toString(),
                            toUid,
                            parentID,
                            grandParentID,
                            input,
                            commentType
                        )
                        // The sheet stays open here. The submit observer cancels it when the
                        // status arrives.
                        QMUIKeyboardHelper.hideKeyboard(qmuiBottomSheet!!.findViewById(R.id.et_input_comment))
                    } else {
                        toast("请输入评论内容")
                    }
                }
            }
        }
        // Each call shows the sheet and focuses the input with the keyboard raised.
        qmuiBottomSheet!!.show()
        QMUIKeyboardHelper.showKeyboard(
            qmuiBottomSheet!!.findViewById(R.id.et_input_comment),
            true
        )
    }

    /**
     * Passes the event id on. The result comes back through scoreEventViewModel.
     */
    private fun ScoreEvent(id: Int) {
        requestCollectViewModel.scoreEvent(id)
    }

    /**
     * Both loading hooks are empty, so this fragment shows no loading indicator.
     */
    override fun showLoading(message: String) {}
    override fun dismissLoading() {}
}
