/*
 * Shows channels in a bottom-sheet dialog as a three-column grid: selected channels first, then,
 * only when unselected ones exist, a full-width header followed by the unselected ones. initData
 * builds the flat list from the two channel lists and attaches ChannelAdapter. lazyLoadData asks
 * the view model for channels of the "p_channel" argument, and each emission observed in
 * createObserver rereads both lists from AppPreferencesManager and rebuilds the grid. Leaving edit
 * mode, or a move made outside edit mode, splits the adapter's items back into two lists through
 * onChannelFinish, which stores them and posts a ChannelEvent.
 */
package com.draletor.app.channel

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.draletor.app.R
import com.draletor.app.channel.bean.Channel
import com.draletor.app.channel.bean.ChannelEvent
import com.draletor.app.channel.touchhelper.OnItemTouchHelperListener
import com.draletor.app.channel.viewmodel.ChannelViewModel
import com.draletor.mvvm.base.fragment.BaseVmDialogFragment
import com.draletor.mvvm.ext.nav
import kotlinx.android.synthetic.main.fragment_menu.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChannelDialogFragment : BaseVmDialogFragment<ChannelViewModel>(), OnItemTouchHelperListener,
    IChannelManage {

    var mRecyclerView: RecyclerView? = null
    private var adapter: ChannelAdapter? = null
    var fl_close: ImageView? = null
    /**
     * Starts as an empty list so refreshData has something to read before preferences are loaded;
     * onChannelFinish clears and refills it in place.
     */
    private var selectedChannelList: MutableList<Channel>? = ArrayList()
    /**
     * Read-only, so onChannelFinish replaces it whole instead of refilling it.
     */
    private var unselectedChannelList: List<Channel>? = ArrayList()
    /**
     * Marked as current in the adapter; taken from the "current_channel" argument, or else the
     * first item of list.
     */
    private var currentChannel: Channel? = null
    private var cid: String? = null
    /**
     * Flat list handed to the adapter, cleared and refilled by refreshData.
     */
    var list: MutableList<Channel> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun layoutId(): Int {
        return R.layout.fragment_menu
    }

    override fun initView(savedInstanceState: Bundle?) {
        img_bar_back.visibility = View.GONE
        mRecyclerView = recyclerView
        tv_bar_title.text = "所有频道"
        img_bar_right.setImageResource(R.mipmap.icon_close_grey)
        img_bar_right.visibility = View.VISIBLE
        tv_edit_channel!!.setOnClickListener { toggleEdit() }
        img_bar_right!!.setOnClickListener {
            nav().navigateUp()
        }
    }

    override fun createObserver() {
        // The emitted value itself is not read; both lists are reloaded from preferences, so the
        // grid shows what onChannelFinish last stored.
        mViewModel!!.categoryViewModel.observe(this) {
            selectedChannelList =
                GsonUtils.toChannelList(
                    AppPreferencesManager.getInstance(activity)
                        .getSelectedChannelData()
                )
            unselectedChannelList =
                GsonUtils.toChannelList(
                    AppPreferencesManager.getInstance(activity)
                        .getUnSelectedChannelData()
                )
            refreshData()
            // Only fills a missing current channel, so a channel passed in as an argument is kept
            // across reloads.
            if (currentChannel == null) {
                currentChannel = list.firstOrNull()
                adapter!!.currentChannel = currentChannel
            }
            // The whole list was rebuilt, so a full refresh is used rather than item
            // notifications.
            adapter!!.notifyDataSetChanged()
        }

    }

    override fun dismissLoading() {

    }

    override fun showLoading(message: String) {

    }

    override fun initData() {
        super.initData()
        // A missing argument casts to null, which leaves the choice to the first-item fallback
        // below.
        currentChannel = requireArguments().getSerializable("current_channel") as Channel?
        cid = requireArguments().getString("p_channel")
        // Fills list before the adapter is built so it starts with whatever the two channel lists
        // hold at this point.
        refreshData()
        val manager = GridLayoutManager(activity, 3)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // the "more channels" header spans the whole row
                return if (adapter!!.getItemViewType(position) == 1) {
                    // A header takes all 3 spans and each channel takes 1, so channels sit three
                    // to a row and the header starts a row of its own.
                    3
                } else {
                    1
                }
            }
        }
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = manager
        adapter = ChannelAdapter(activity, list)
        // With no "current_channel" argument, the first item becomes current once the list has one.
        if (currentChannel == null) currentChannel = list.firstOrNull()
        adapter!!.currentChannel = currentChannel
        adapter!!.setOnItemTouchHelperListener(this)
        mRecyclerView!!.adapter = adapter
    }


    /**
     * Example: selected [A, B] and unselected [C] give list = A(type 0), B(type 0), header, C(type
     * 2); with no unselected channels no header is added.
     */
    private fun refreshData() {
        list.clear()
        selectedChannelList?.apply {
            if (selectedChannelList != null && selectedChannelList!!.size > 0) {
                for (c in selectedChannelList!!) {
                    c.setViewType(0)
                    list.add(c)
                }
            }
        }
        unselectedChannelList?.apply {
            if (unselectedChannelList != null && unselectedChannelList!!.size > 0) {
                val moreChannelBean = ChannelConst.getMoreChannelBean()
                list.add(moreChannelBean)
                for (c in unselectedChannelList!!) {
                    c.setViewType(2)
                    list.add(c)
                }
            }
        }

    }


    /**
     * Switching edit mode off is what saves the order: both lists are read back from the adapter
     * and passed to onChannelFinish.
     */
    private fun toggleEdit() {
        adapter!!.toogleEditMode()
        val editMode: Boolean = adapter!!.isEditMode()
        if (editMode) {
            view?.findViewById<TextView>(R.id.tv_tip_channel)!!
                .setText(R.string.drag_sort)
            view?.findViewById<TextView>(R.id.tv_edit_channel)!!
                .setText(R.string.finish)
        } else {
            view?.findViewById<TextView>(R.id.tv_tip_channel)!!
                .setText(R.string.enter_channel)
            view?.findViewById<TextView>(R.id.tv_edit_channel)!!
                .setText(R.string.edit)
            val bean1: List<Channel> = adapter!!.getList(0)
            val bean2: List<Channel> = adapter!!.getList(2)
            onChannelFinish(bean1, bean2)
        }
    }

    /**
     * Does nothing unless the host activity implements IChannelManage; otherwise the tapped
     * channel is handed to it and the dialog closes.
     */
    override fun onItemClick(position: Int) {
        if (activity is IChannelManage) {
            val channelChangeListener = activity as IChannelManage?
            channelChangeListener!!.onSelectedChannel(adapter!!.getItem(position))
            nav().navigateUp()
        }
    }

    /**
     * Starting a drag flips edit mode, so the tip and button texts change with it.
     */
    override fun onItemDragStart(postion: Int) {
        toggleEdit()
    }

    override fun onItemMove(starPosition: Int, endPosition: Int) {
        Log.d("JACK8", "onItemMove() called with: starPosition = [$starPosition], endPosition = [$endPosition]")
        // Moves by remove then insert: [A, B, C, D] with start 1 and end 3 becomes [A, C, D, B].
        val list = adapter!!.getList()
        val remove = list.get(starPosition)
        list.removeAt(starPosition)
        list.add(endPosition, remove)
        adapter!!.notifyItemMoved(starPosition, endPosition)
        // Outside edit mode each move is saved at once; inside edit mode saving waits for
        // toggleEdit.
        if (!adapter!!.isEditMode() && activity is IChannelManage) {
            val bean1: List<Channel> = adapter!!.getList(0)
            val bean2: List<Channel> = adapter!!.getList(2)
            onChannelFinish(bean1, bean2)
        }
    }

    override fun onItemDismiss(position: Int) {
        Log.d("JACK8", "onItemDismiss() called with: position = [$position]")
    }

    /**
     * Each list is stored as serialized text when it has items and as an empty string when it is
     * empty; the ChannelEvent is posted only after both writes.
     */
    override fun onChannelFinish(
        selected: List<Channel>,
        unSelected: List<Channel>
    ) {
        selectedChannelList!!.clear()
        selectedChannelList!!.addAll(selected)
        unselectedChannelList = unSelected
        AppPreferencesManager.getInstance(requireContext())
            .setSelectedChannelData(
                if (selectedChannelList != null && selectedChannelList!!.size > 0) GsonUtils.fromChannelList(
                    selectedChannelList!!
                ) else ""
            )
        AppPreferencesManager.getInstance(requireContext())
            .setUnSelectedChannelData(
                if (unselectedChannelList != null && unselectedChannelList!!.size > 0) GsonUtils.fromChannelList(
                    unselectedChannelList!!
                ) else ""
            )
        EventBus.getDefault().post(ChannelEvent())
    }

    override fun onSelectedChannel(channel: Channel) {

    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop; EventBus refuses to register an object
        // without a @Subscribe method, which onMessageEvent provides.
        EventBus.getDefault().register(this)
        // Restyles the dialog's bottom-sheet container, which is looked up by the material
        // library's view id.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        bottomSheet!!.setBackgroundResource(R.drawable.shape_bottom_sheet_dialog)
        BottomSheetBehavior.from(bottomSheet)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**订阅已有频道事件*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(channelEvent: ChannelEvent) {
    }

    override fun lazyLoadData() {
        // Requires the "p_channel" argument; the non-null assertion throws if it was not supplied.
        mViewModel!!.getChannels(cid!!)
    }

    override fun onResume() {
        super.onResume()
        requireView().apply {
            isFocusableInTouchMode = true
            requestFocus()
            // Posts a ChannelEvent when the back key goes down but returns false, so the back
            // press is still handled normally afterwards.
            setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    EventBus.getDefault().post(ChannelEvent())
                }
                false
            }
        }
    }
}
