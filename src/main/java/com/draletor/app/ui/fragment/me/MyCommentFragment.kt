/*
 * Shows the user's own comments as a paged list and lets each row open a web page or be deleted.
 * Each reset path (the first load, retry from LoadSir, pull-to-refresh and a successful delete)
 * zeroes the cursor fields and asks RequestCollectViewModel for the first page. The load-more
 * footer sends the current cursor instead. The list observer then fills the adapter, recomputes
 * the cursor from the loaded rows and switches the LoadSir layout. lazyLoadData uses loadsir,
 * which initView assigns, so it must run after initView.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initFooter
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.toast
import com.draletor.app.app.weight.recyclerview.DefineLoadMoreView
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.me.adapter.MyCommentAdapter
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 我的评论
 */
class MyCommentFragment : BaseVmFragment<RequestCollectViewModel>() {
    var fragments = ArrayList<Fragment>()

    /**
     * Together with lastFileID this forms the paging cursor; both at zero request the first page.
     */
    private var rowNumber: Long = 0
    private var lastFileID: Long = 0
    /**
     * Created once per fragment instance with an empty list; the observer later replaces or
     * extends its data.
     */
    private val myCommentAdapter: MyCommentAdapter by lazy { MyCommentAdapter(ArrayList()) }

    /**
     * Holds the footer returned by initFooter; nothing in this class reads it afterwards.
     */
    private var footView: DefineLoadMoreView? = null

    /**
     * Assigned in initView, so touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var loadsir: LoadService<Any>

    /**
     * Also called after a successful delete, so removing a comment reloads the list from the
     * start, not just the affected row.
     */
    override fun lazyLoadData() {
        loadsir.showLoading()
        lastFileID = 0
        rowNumber = 0
        // The first argument is true on every reset path and false only in the load-more footer.
        mViewModel.getMyCommentList(true, true, lastFileID, rowNumber)
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_bar_title).text =
            "我的评论"
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
        }
        // Retry from the empty or error view resets the cursor and reloads from the first page.
        loadsir = requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).loadServiceInit {
            loadsir.showLoading()
            lastFileID = 0
            rowNumber = 0
            mViewModel.getMyCommentList(true, true, lastFileID, rowNumber)
        }

        // The spacing decoration receives 8 dp converted to pixels for the current screen density.
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).init(LinearLayoutManager(context), myCommentAdapter).let {
            //添加分割线
            it.addItemDecoration(
                SpaceItemDecoration(
                    0, ConvertUtils.dp2px(8f)
                )
            )
            // Passes the cursor left by the last result, so the next page continues after the last
            // loaded row.
            footView = it.initFooter {
                mViewModel.getMyCommentList(false, true, lastFileID, rowNumber)
            }
        }
        // Pull-to-refresh resets the cursor like retry does, but does not switch LoadSir to its
        // loading layout.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).init {
            lastFileID = 0
            rowNumber = 0
            mViewModel.getMyCommentList(true, true, lastFileID, rowNumber)
        }

        myCommentAdapter.run {
            addChildClickViewIds(R.id.iv_avatar)
            // Only the avatar is registered as a clickable child, so this is the only branch
            // reached.
            setOnItemChildClickListener { adapter, view, position ->
                val item = adapter.data[position]
                when (view.id) {
                    R.id.iv_avatar -> {
                        nav().navigateAction(
                            R.id.action_to_webFragment, Bundle().apply {
                                // The row is cast to Parcelable and then to FollowFeedEntity; a
                                // row of any other type would throw ClassCastException here.
                                putParcelable("info", item as Parcelable)
                                item as FollowFeedEntity
                                // sourceType 0, 1 and 2 each choose a different page path ending
                                // in item.aid, and EXTRA_TYPE "0", "1" or "2". Any other value
                                // puts an empty EXTRA_URL and no EXTRA_TYPE.
                                val itemurl = when (item.sourceType) {
                                    0L -> {
                                        val url =
                                            "https://h5.app.example/site/detailArticle/" + item.aid
                                        putString(
                                            "EXTRA_TYPE",
                                            "0"
                                        )
                                        url
                                    }
                                    1L -> {
                                        val url =
                                            "https://h5.app.example/site/detailOffical/" + item.aid
                                        putString(
                                            "EXTRA_TYPE",
                                            "1"
                                        )
                                        url
                                    }
                                    2L -> {
                                        val url =
                                            if (item.articleType == 20L) {
                                                if (item.status == 0) {
                                                    "https://h5.app.example/site/creativeTrends/" + item.aid+"?isPrev=1"
                                                } else {
                                                    "https://h5.app.example/site/creativeTrends/" + item.aid
                                                }
                                            }else{
                                                if (item.status == 0) {
                                                    "https://h5.app.example/site/creativeArticle/" + item.aid+"?isPrev=1"
                                                } else {
                                                    "https://h5.app.example/site/creativeArticle/" + item.aid
                                                }
                                            }
                                        putString(
                                            "EXTRA_TYPE",
                                            "2"
                                        )
                                        url
                                    }
                                    else -> {
                                        ""
                                    }
                                }
                                // Added for every sourceType, even when the when-expression
                                // produced an empty string.
                                putString("EXTRA_URL", itemurl)
                            }
                        )

                        //跳转详情
                    }
                }
            }
            // The loading dialog shown here is dismissed by the delete observer.
            setDeleteClick { item, v, pos ->
                showLoading("提交中")
                // Only the commentID is sent; the outcome arrives through deletecommentViewModel.
                mViewModel.deleteComment(item.commentID)
            }
        }
    }

    override fun createObserver() {
        // Handles both first-page and load-more results. isRefresh tells which one arrived.
        mViewModel.mycommentlistDataState.observe(viewLifecycleOwner) { resultState ->
            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()

            // Runs before the success check, so the footer state is updated even when the request
            // failed.
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).loadMoreFinish(resultState.isEmpty, resultState.hasMore)

            if (resultState.isSuccess) {
                // An empty first page shows the empty layout and leaves the adapter and cursor
                // unchanged.
                if (resultState.isFirstEmpty) {
                    loadsir.showEmpty(
                        "还没评论，你的机会来啦~", R.mipmap.ic_no_follow
                    )
                } else {
                    loadsir.showSuccess()
                    // A refresh replaces all rows and a load-more appends them. This keeps the
                    // adapter in step with the cursor computed just below.
                    if (resultState.isRefresh) myCommentAdapter.setList(resultState.listData) else myCommentAdapter.addData(resultState.listData)
                    // The cursor becomes the last row's commentID and the row count. Example: 20
                    // rows ending with commentID 9031 give lastFileID 9031 and rowNumber 20.
                    lastFileID =
                        if (myCommentAdapter.data.size > 0) myCommentAdapter.data.last().commentID else 0
                    rowNumber = myCommentAdapter.data.size.toLong()
                }
            } else {
                // A failed refresh shows the same empty view as an empty result, so the retry
                // callback set up with loadsir is what recovers it.
                if (resultState.isRefresh) {
                    loadsir.showEmpty(
                        "还没评论，你的机会来啦~", R.mipmap.ic_no_follow
                    )
                }
            }
        }

        mViewModel.deletecommentViewModel.value = null // a view built again (back from a comment's page) does not handle the last delete again
        // The dialog is dismissed for every emitted value, including null. A reload happens only
        // when success is exactly true, and a null Boolean counts as failure.
        mViewModel.deletecommentViewModel.observe(viewLifecycleOwner, Observer { responseComment ->
            dismissLoading()
            if (responseComment != null) {
                if (responseComment.success == true) {
                    "删除成功".toast()
                    lazyLoadData()
                }
            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.fragment_mycomment
    }

    /**
     * Used by the delete click to show a modal dialog while the request is pending.
     */
    override fun showLoading(message: String) {
        showLoadingExt(message)

    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }
}
