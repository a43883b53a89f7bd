/*
 * Shows the user's drafts as a paged list and lets them open a draft for editing, publish one, or
 * select several and delete them. Loads go through CreateViewModel.getMyDarft with a cursor of the
 * last loaded fileID and the loaded row count. The observers in createObserver receive each result
 * and either replace or extend the list, depending on isRefresh. The fields status, delnum and
 * delsuccessnum link a delete or publish request to the responses that later arrive, one per
 * request, in the status observer.
 */
package com.draletor.app.ui.fragment.me

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showEmpty
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.toast
import com.draletor.app.app.weight.recyclerview.DefineLoadMoreView
import com.draletor.app.app.weight.recyclerview.SpaceItemDecoration
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.me.adapter.DarftAdapter
import com.draletor.app.utils.CustomToAst
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil
import kotlinx.android.synthetic.main.fragment_darft.*

class DarftFragment : BaseVmFragment<CreateViewModel>() {
    //下拉刷新，加载更多
    var isRefresh = true

    private var footView: DefineLoadMoreView? = null
    // Cursor for the next page: the fileID of the last loaded row. 0 means start from the top.
    private var lastFileID: Long = 0
    // Number of rows loaded so far, sent with lastFileID. After two pages of 10 rows it is 20.
    private var rowNumber: Long = 0
    // The list the adapter is built on. Each entity's own selected flag holds the selection state
    // for manage mode.
    private val data = ArrayList<FollowFeedEntity>()
    private val darftAdapter: DarftAdapter by lazy { DarftAdapter(data) }


    private lateinit var loadsir: LoadService<Any>

    // True only while every row is selected. It decides which select-all icon is shown.
    private var selectall = false
    // A delete reloads the list only after delsuccessnum reaches this count.
    private var delnum = 0//删除总个数
    private var delsuccessnum = 0//删除成功个数
    // Set before each changeCreativeStatus call so the status observer can tell a delete response
    // from a publish response.
    private var status = 0//操作状态: -1:删除 1:发布

    override fun initView(savedInstanceState: Bundle?) {
        tv_bar_title.text = "草稿箱"
        tv_bar_right.visibility = View.VISIBLE
        tv_bar_right.text = "管理"
        tv_bar_right.setTextColor(resources.getColor(R.color.color_fbb554))
        img_bar_back.setOnClickListener {
            nav().navigateUp()
        }
        // The right button's text doubles as the mode state. "管理" enters manage mode. Any other
        // text leaves it and clears every row's selection, the select-all icon and the counter.
        // Nothing happens when the user is not logged in.
        tv_bar_right.setOnClickListener {
            if (CacheUtil.isLogin()) {
                if (tv_bar_right.text == "管理") {
                    darftAdapter.showselect = true
                    layout_bottom.visibility = View.VISIBLE
                    tv_bar_right.text = "完成"
                } else {
                    darftAdapter.showselect = false
                    layout_bottom.visibility = View.GONE
                    tv_bar_right.text = "管理"
                    iv_select.setImageResource(R.mipmap.ic_guanzhu_n)
                    selectall = false
                    tv_deletenum.text = "删除0篇"
                    for (darft in data) {
                        darft.selected = false
                    }
                }

                darftAdapter.notifyDataSetChanged()
            }

        }
        // Toggles select-all and copies the new value to every row. The counter shows the full
        // list size, so 5 rows gives "删除5篇".
        layout_selectall.setOnClickListener {
            if (selectall) {
                iv_select.setImageResource(R.mipmap.ic_guanzhu_n)
                selectall = false
                tv_deletenum.text = "删除0篇"
            } else {
                iv_select.setImageResource(R.mipmap.ic_guanzhu_s)
                selectall = true
                tv_deletenum.text = "删除" + data.size + "篇"
            }
            for (darft in data) {
                darft.selected = selectall
            }
            darftAdapter.notifyDataSetChanged()
        }
        // This callback is the LoadSir retry action, shown on the empty or error state.
        loadsir = swipeRefresh.loadServiceInit {
            showLoading(loadsir)
            isRefresh = true
            // Retry restarts from the top, like pull-to-refresh and the reload paths, resetting
            // the cursor to 0.
            lastFileID = 0
            rowNumber = 0
            mViewModel.getMyDarft(isRefresh, true, lastFileID, rowNumber)
        }
        // Adds 8dp of spacing through SpaceItemDecoration.
        recyclerView.init(
            LinearLayoutManager(context),
            darftAdapter
        )
                .addItemDecoration(
                        SpaceItemDecoration(
                                0,
                                ConvertUtils.dp2px(8f)
                        )
                )
        // Load-more keeps the cursor from the last successful page, so the request continues after
        // the rows already shown.
        swipeRefresh.initLoadMore {
            isRefresh = false
            mViewModel.getMyDarft(isRefresh, true, lastFileID, rowNumber)

        }
        // Pull-to-refresh resets the cursor so the list is replaced from the top.
        swipeRefresh.init {
            isRefresh = true
            lastFileID = 0
            rowNumber = 0
            mViewModel.getMyDarft(isRefresh, true, lastFileID, rowNumber)

        }

        darftAdapter.run {
            addChildClickViewIds(R.id.item_check)
            setOnItemChildClickListener { adapter, view, i ->
                if (view.id == R.id.item_check) {
                    // Flips one row, then recounts all rows to sync the select-all icon and the
                    // counter. With 3 rows, 3 selected sets selectall true, and 2 selected sets it
                    // false.
                    data[i].selected = !data[i].selected
                    var selecnum = 0 //已选中
                    for (entity in data) {
                        if (entity.selected) {
                            selecnum += 1
                        }
                    }
                    if (selecnum == data.size) {//全选
                        iv_select.setImageResource(R.mipmap.ic_guanzhu_s)
                        selectall = true
                    } else {
                        iv_select.setImageResource(R.mipmap.ic_guanzhu_n)
                        selectall = false
                    }
                    darftAdapter.notifyDataSetChanged()
                    tv_deletenum.text = "删除" + selecnum + "篇"
                }

            }
            // Only requests the detail here. Navigation happens when creativeInfoData delivers the
            // result.
            setOnItemClickListener { adapter, view, position ->
                val info = darftAdapter.data[position]
                //获取帖子详情
                mViewModel.getCreativeInfo(info.fileID, 1)
            }
            setPublishItemClick { item, v, position ->
                //修改帖子状态
                status = 1
                // A successful publish reloads the list from the top.
                mViewModel.changeCreativeStatus(item.fileID, status)
            }
        }
        // Counts the selected rows, then sends one changeCreativeStatus request per selected row.
        // With nothing selected, it only shows a toast.
        tv_deletenum.setOnClickListener {
            status = -1
            delnum = 0
            delsuccessnum = 0
            for (entity in data) {
                if (entity.selected) {
                    delnum += 1
                }
            }
            if (delnum == 0) {
                toast("请选择要删除的内容")
            } else {
                for (darft in data) {
                    //遍历删除
                    if (darft.selected) {
                        mViewModel.changeCreativeStatus(darft.fileID, status)
                    }
                }
            }


        }
    }

    override fun layoutId(): Int {
        return  R.layout.fragment_darft
    }

    // The first load of each view starts from the top: isRefresh true and both cursor values 0.
    override fun lazyLoadData() {
        showLoading(loadsir)
        isRefresh = true; lastFileID = 0; rowNumber = 0
        mViewModel.getMyDarft(isRefresh, true, lastFileID, rowNumber)
    }

    override fun createObserver() {
        mViewModel.darftResultData.observe(viewLifecycleOwner, Observer { listResponse->
            if (listResponse?.success == true) {
                var darfts = ArrayList<FollowFeedEntity>()
                // Round-trips through JSON so Gson rebuilds the list as
                // ArrayList<FollowFeedEntity>.
                val json = Gson().toJson(listResponse.list)
                darfts = Gson().fromJson<ArrayList<FollowFeedEntity>>(json, object : TypeToken<ArrayList<FollowFeedEntity>>() {}.type)
                if (darfts != null && darfts.size > 0) {
                    loadsir.showSuccess()
                    // A refresh clears the old rows before the new page is appended. Load-more
                    // appends to the end.
                    if (isRefresh) {
                        darftAdapter.data.clear()
                    }
                    data.addAll(darfts)
                    // Moves the cursor to the end of what is now shown. After 10 rows, lastFileID
                    // is the 10th row's fileID and rowNumber is 10.
                    lastFileID = if(data.size<=0)0 else data[data.size-1].fileID
                    rowNumber = data.size.toLong()
                } else {
                    // An empty page during load-more keeps the rows already shown; only an empty
                    // refresh clears them and shows the empty state.
                    if(isRefresh){
                        data.clear()
                        showEmpty(loadsir)
                    }
                }
            } else if (isRefresh) {
                showEmpty(loadsir)
            }

           // Both finish calls run after every response, so whichever gesture started the load is
           // ended.
           swipeRefresh.finishRefresh()
            swipeRefresh.finishLoadMore()
            recyclerView?.adapter!!.notifyDataSetChanged()
            dismissLoading()
        })

        mViewModel.changecreativestatusData.observe(viewLifecycleOwner, Observer {response->
            if (response != null) {
                if (response.success) {
                    // Makes the next list response replace the rows instead of appending to them.
                    isRefresh = true
                    delsuccessnum += 1
                    // With 3 rows selected, the first two successes only add to the count. The
                    // third triggers the toast and a reload from the top.
                    if (status == -1 && delsuccessnum == delnum) {//删除成功
                        dismissLoading()
                        toast("删除成功")
                        lastFileID = 0;rowNumber = 0
                        mViewModel.getMyDarft(isRefresh, true, lastFileID, rowNumber)
                    } else if(status == 1) {//发布成功
                        dismissLoading()
                        toast("发布成功")
                        lastFileID = 0;rowNumber = 0
                        mViewModel.getMyDarft(isRefresh, true, lastFileID, rowNumber)
                    }
                } else {
                    dismissLoading()
                    CustomToAst.ShowToast(requireContext(), response.msg)
                }
            }
        })

        mViewModel.creativeInfoData.observe(viewLifecycleOwner, Observer {response ->
            if (response != null) {
                if (response.success) {
                    val item = response.info as FollowFeedEntity
                    // Taken once: an observer added when this view comes back would open it again.
                    mViewModel.creativeInfoData.value = null
                    val bundle = Bundle()
                    bundle.putParcelable("info", item)
                    // Only style 1 navigates. Type 20 opens the trends editor and every other type
                    // opens the general editor, both receiving the entity under "info".
                    if (item.style === 1) {
                        if (item.type === 20) {//动态
                            nav().navigate(R.id.action_to_EditTrendsFragment, bundle)
                        } else {
                            nav().navigate(R.id.action_to_EditFragment, bundle)
                        }
                    }
                }
            }
        })
        // An app-wide refresh event reloads the list from the top.
        eventViewModel.darftRefreshEvent.observeInFragment(this, Observer {
            isRefresh = true
            lastFileID = 0;rowNumber = 0
            mViewModel.getMyDarft(isRefresh, true, lastFileID, rowNumber)
        })
    }

    // Left empty, so the base class shows no loading dialog for this screen.
    override fun showLoading(message: String) {
    }

    // Empty as well, so the dismissLoading calls in the observers have no visible effect here.
    override fun dismissLoading() {
    }
}
