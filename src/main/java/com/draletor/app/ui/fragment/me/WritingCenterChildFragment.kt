/*
 * Shows one tab of the user's own writings as a refreshable, paged list, and sends taps on an item
 * to the web detail, share, topic, image preview or like actions. The "type" argument picks which
 * of two ArticleViewModel queries getData calls, and the same choice sets the adapter's feedtype,
 * which later decides the detail page. Each query result reaches an observer that appends to the
 * shared data list and moves the lastFileID/rowNumber cursor forward, while lazyLoadData empties
 * the list and resets the cursor before a first-page request. shareFeed holds the item whose share
 * screen was opened, so that a later share event can raise its counter.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.toast
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.data.model.bean.ImageViewInfo
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.me.adapter.WritingCenterAdapter
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.ImagePreviewLoader
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.state.ArticleViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader
import kotlinx.android.synthetic.main.fragment_child_create.*

class WritingCenterChildFragment : BaseVmFragment<ArticleViewModel>() {
    // Set in getData from type and copied to the adapter: "0" for type "1", "2" for any other type
    // that passes the null check, and "1" otherwise.
    private var feedtype: String? = null
    private var type: String? = null
    // Paging cursor holding the fileID of the last loaded item, sent with each request; 0 means
    // start from the first page.
    private var lastFileID: Long = 0
    // Count of items already loaded, sent with lastFileID as the second part of the cursor.
    private var rowNumber: Long = 0
    private lateinit var loadsir: LoadService<*>
    // Backing list shared with the adapter; only the observers append to it, and only initView and
    // lazyLoadData clear it.
    private val data = ArrayList<FollowFeedEntity>()
    private val writingCenterAdapter by lazy { WritingCenterAdapter(data) }
    private val webViewModel: WebViewViewModel by viewModels()
    // Item whose share screen is open; it is kept until shareEvent uses it, so one share raises
    // one item's counter once.
    private var shareFeed:FollowFeedEntity? = null
    override fun layoutId(): Int {
        return R.layout.fragment_child_create
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A view built again (on coming back) gets the last page again from the observers.
        data.clear()
        arguments?.let {
            type = it.getString("type")
        }
        // Retry on the load-state page shows loading again, then reloads from the first page.
        loadsir = swipeRefresh.loadServiceInit {
            showLoading(loadsir)
            lazyLoadData()
        }
        swipeRefresh.setEnableRefresh(true)

        recyclerView
            .init(LinearLayoutManager(context), writingCenterAdapter)
            .addItemDecoration(SpaceItemDecoration(0, ConvertUtils.dp2px(8F)))
        // Load more keeps the current cursor, so it asks for the page after the last loaded item.
        swipeRefresh.initLoadMore {
            getData(false)
        }
        swipeRefresh.init {
            lazyLoadData()
        }
        writingCenterAdapter.addChildClickViewIds(R.id.layout_share)
        writingCenterAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view?.id == R.id.layout_share) {
                shareFeed = adapter.data[position] as FollowFeedEntity
                // Share type mapping: style 0 gives "0", style 1 gives "2", and any other style,
                // null included, gives "1".
                val mType = when (shareFeed?.style) {
                    0 -> "0"
                    1 -> "2"
                    else -> "1"
                }
                val bundle = Bundle()
                bundle.putString("mType", mType)
                bundle.putParcelable("info", shareFeed)
                nav().navigate(R.id.action_to_shareFragment, bundle)
            }
        }
        writingCenterAdapter.setOnItemClickListener { adapter, view, position ->
            //0:文章，1：官方，2：趋势
            val info = writingCenterAdapter.data[position] as FollowFeedEntity
            nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                putParcelable("info", info)
                //0:文章，1：官方，2：趋势
                var url = ""
                // The adapter's feedtype, set in getData, picks the page path and EXTRA_TYPE; an
                // item with status 0 gets the isPrev=1 flag. If feedtype matches no branch, url
                // stays empty.
                if (writingCenterAdapter.feedtype == "0") {
                    url = if (info.status == 0) {
                        "https://h5.writing.example/site/creativeArticle/${info.fileID}?isPrev=1"
                    } else
                        "https://h5.writing.example/site/creativeArticle/${info.fileID}"
                    putString("EXTRA_TYPE","2")
                } else if (writingCenterAdapter.feedtype == "1") {
                    url = if (info.status == 0) {
                        "https://h5.writing.example/site/detailOffical/${info.fileID}?isPrev=1"
                    } else
                        "https://h5.writing.example/site/detailOffical/${info.fileID}"
                    putString("EXTRA_TYPE","1")
                } else if (writingCenterAdapter.feedtype == "2") {
                    url = if (info.status == 0) {
                        "https://h5.writing.example/site/creativeTrends/${info.fileID}?isPrev=1"
                    } else
                        "https://h5.writing.example/site/creativeTrends/${info.fileID}"
                    putString("EXTRA_TYPE","2")
                }
                putString("EXTRA_URL", url)
            })
        }
        writingCenterAdapter.setTopicClick { topicid ->
            val bundle = Bundle()
            bundle.putString("topicid", topicid.toString())
            nav().navigateAction(R.id.action_to_TopicDetailsFragment, bundle)
        }
        writingCenterAdapter.setImageClick { images, view, position ->
            val viewInfoList = ArrayList<ImageViewInfo>()
            // For an empty list the range 0..-1 has no steps. Paths are added in order, so the
            // tapped position points at the same picture in the preview.
            for (i in 0..images.size.minus(1)) {
                val path = images[i].path
                viewInfoList.add(ImageViewInfo(path))
            }
            // The image loader is registered again before every preview starts.
            ZoomMediaLoader.getInstance().init(ImagePreviewLoader())
            GPreviewBuilder.from(requireActivity())
                .setData(viewInfoList)
                .setCurrentIndex(position)
                .setSingleFling(true)
                .setDrag(false)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .start()
        }
        // The request code follows the item's current isPraise, 4 when it is set and 5 when it is
        // not; the outcome comes back through clickStatus.
        writingCenterAdapter.setPraiseaClick { item, view, position ->
            if (item.isPraise){
                webViewModel.checkLike("2", item.fileID.toString(), 4)
            }else{
                webViewModel.checkLike("2", item.fileID.toString(), 5)
            }
        }
    }

    override fun lazyLoadData() {
        // The list and both cursors must be reset before the request (also for a view built
        // again), because the observers only append and derive the next cursor from the list.
        data.clear()
        writingCenterAdapter.notifyDataSetChanged()
        lastFileID = 0
        rowNumber = 0
        getData(true)
    }


    companion object {
        private const val TYPE = "type"
        /**
         * Maps a tab label to the "type" argument: each of the three known labels gives a fixed
         * value, and any other label stores null, which sends getData to the official query.
         */
        fun newInstance(name: String): WritingCenterChildFragment {
            val fragment = WritingCenterChildFragment()
            val bundle = Bundle()
            val types = when (name) {
                "文案" -> ""
                "文章" -> "1"
                "动态" -> "2"
                else -> null
            }
            bundle.putString(TYPE, types)
            fragment.arguments = bundle
            return fragment
        }
    }


    // isRefresh is passed through to the view model unchanged, while the cursor values come from
    // the fields, so callers must reset those fields before asking for a first page.
    private fun getData(isRefresh: Boolean) {
        if (StringUtils.isNotNull(type)) {
            feedtype = if (type == "1") "0" else "2"
            mViewModel.getUserCreative(
                type!!,
                "",
                lastFileID,
                "1",
                rowNumber,
                isRefresh,
                true
            )

        } else {
            feedtype ="1"
            mViewModel.getUserOffical(
                "",
                lastFileID,
                rowNumber,
                "1",
                isRefresh,
                true
            )

        }
        // Both branches above assign feedtype, so the non-null assertion holds here.
        writingCenterAdapter.feedtype = feedtype!!
    }


    override fun createObserver() {


        webViewModel.clickStatus.observe(viewLifecycleOwner) {
            if (it) {
                toast("提交成功")
            }
        }

        // The cursor is taken from the list after the append: with 10 items loaded and a last
        // fileID of 987, lastFileID becomes 987 and rowNumber 10. A page with empty listData
        // leaves the cursor unchanged, and isFirstEmpty chooses the empty-state page over the
        // list.
        mViewModel.usercreativeModel.observe(viewLifecycleOwner) {
            if (null != it && it.listData.size > 0) {
                data.addAll(it.listData)
                lastFileID = if (data.size > 0) data[data.size - 1].fileID else 0
                rowNumber = data.size.toLong()
            }
            if (null != it && !it.isFirstEmpty) {
                loadsir.showSuccess()
                swipeRefresh.finishRefresh()
                swipeRefresh.finishLoadMore()
                recyclerView?.adapter!!.notifyDataSetChanged()
                dismissLoading()
            } else {
                loadsir.showEmpty("留一片空白，等我浓墨重彩~", R.mipmap.ic_no_follow,70)
                swipeRefresh.finishRefresh()
            }

        }

        // Same handling as the creative observer, but fed by the official query; only the last
        // argument passed to showEmpty differs.
        mViewModel.userofficalModel.observe(viewLifecycleOwner) {
            if (null != it && it.listData.size > 0) {
                data.addAll(it.listData)
                lastFileID = if (data.size > 0) data[data.size - 1].fileID else 0
                rowNumber = data.size.toLong()
            }
            if (null != it && !it.isFirstEmpty) {
                loadsir.showSuccess()
                swipeRefresh.finishRefresh()
                swipeRefresh.finishLoadMore()
                recyclerView?.adapter!!.notifyDataSetChanged()
                dismissLoading()
            } else {
                loadsir.showEmpty("留一片空白，等我浓墨重彩~", R.mipmap.ic_no_follow,68)
                swipeRefresh.finishRefresh()


            }

        }

        // Runs after a share completes: it raises the remembered item's local countShare, redraws
        // that row, then clears shareFeed so a repeated event changes nothing.
        eventViewModel.shareEvent.observeInFragment(this) {
            if (shareFeed == null)return@observeInFragment
            val position = writingCenterAdapter.getItemPosition(shareFeed!!)
            shareFeed?.apply {
                countShare += 1
                writingCenterAdapter.notifyItemChanged(position)
            }
            shareFeed = null
        }
    }

    override fun showLoading(message: String) {
        showLoadingExt()
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }


}
