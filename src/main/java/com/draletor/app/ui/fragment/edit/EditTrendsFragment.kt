/*
 * Runs the screen for writing and publishing a post: text of up to 140 characters, up to nine
 * pictures and at most one topic. Picked pictures are held in result and selectList and shown by
 * trendsPicAdapter. Topics arrive five per page from requestTopicViewModel into data and are shown
 * by topicsAdapter. topicID holds the chosen topic and is set from the arguments, a draft, a tap
 * or a sticky TopicEvent. Publishing goes through requestTrendsViewModel, then the score event;
 * its reply raises refresh events and leaves the screen.
 */
package com.draletor.app.ui.fragment.edit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.AuthorPop
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.toast
import com.draletor.app.glide.GlideEngine
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.weiget.GridSpaceItemDecoration
import com.draletor.app.ui.fragment.edit.adapter.TopicsAdapter
import com.draletor.app.ui.fragment.edit.adapter.TrendsPicAdapter
import com.draletor.app.ui.fragment.edit.beans.TrendsPicBean
import com.draletor.app.ui.fragment.edit.event.TopicEvent
import com.draletor.app.ui.fragment.me.model.TopicBean
import com.draletor.app.utils.SoftInputManager
import com.draletor.app.utils.ToastUtils
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.app.viewmodel.request.RequestTopicViewModel
import com.draletor.app.viewmodel.request.RequestTrendsViewModel
import com.draletor.app.viewmodel.state.MeViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.util.CacheUtil
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditTrendsFragment : BaseVmFragment<MeViewModel>() {

     /**
      * Built the first time a permission check fails, then reused on later failures.
      */
     var authorPopup: AuthorPop? = null

    override fun layoutId() = R.layout.fragment_edittrends

    private val requestCollectViewModel by viewModels<RequestCollectViewModel>()
    /**
     * lastFileID and rowNumber form the paging cursor for topics: the id of the last topic on the
     * current page, and the count of topics fetched so far.
     */
    private var lastFileID: Long = 0
    private var rowNumber : Long = 0
    /**
     * Pictures as last returned by the picker or left after a delete; null until the first pick.
     * submitTrends reads it, and the picker uses it as the preselection.
     */
    private var selectList: List<LocalMedia>? = null
    protected var softInputManager: SoftInputManager? = null
    /**
     * Id of the chosen topic as text; cleared when no topic is chosen.
     */
    private var topicID = ""
    private var followFeedEntity: FollowFeedEntity? = null
    /**
     * Length limit for the post text, used both in the counter label and in the trimming in
     * afterTextChanged.
     */
    private val num = 140
    /**
     * Index in topicsAdapter.data of the selected topic, or -1 when none is selected.
     */
    var currentNum = -1
    private val requestTrendsViewModel by viewModels<RequestTrendsViewModel>()
    private val requestTopicViewModel by viewModels<RequestTopicViewModel>()
    /**
     * Backing list of trendsPicAdapter; rebuilt on each pick and shrunk on each delete.
     */
    var result = ArrayList<LocalMedia>()
    private  val trendsPicAdapter = TrendsPicAdapter()
    /**
     * Topics from the latest page, plus any topic moved to the front by a TopicEvent; setadapter
     * hands it to topicsAdapter.
     */
    private var data = ArrayList<TopicBean>()
    private val topicsAdapter by lazy { TopicsAdapter(arrayListOf()) }

    override fun initView(savedInstanceState: Bundle?) {
        // "topicid" preselects a topic and "info" carries a draft being edited.
        arguments?.let {
            topicID = it.getString("topicid", "")
            followFeedEntity = it.getParcelable("info")
        }
        // Picture grid with three columns and 15dp spacing both ways.
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerview_pic).init(GridLayoutManager(context, 3), trendsPicAdapter).addItemDecoration(GridSpaceItemDecoration(3, ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f)))
        requireView().findViewById<RecyclerView>(R.id.recyclerview_topic).init(LinearLayoutManager(context), topicsAdapter)
        softInputManager = SoftInputManager.from(requireView().findViewById(R.id.et_content))

        // The keyboard is hidden before navigating up, so it does not stay open over the previous
        // screen.
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            softInputManager!!.hide()
            nav().navigateUp()
        }

        requireView().findViewById<TextView>(R.id.tv_bar_title).text = "发动态"
        requireView().findViewById<TextView>(R.id.tv_bar_right).text = "发布"
        requireView().findViewById<TextView>(R.id.tv_bar_right).setOnClickListener {
            // Publishing needs non-empty text; it always sends status "1".
            if (requireView().findViewById<EditText>(R.id.et_content).text.toString() != null && requireView().findViewById<EditText>(R.id.et_content).text.toString().length > 0) {
                submitTrends("1")

            } else {
                toast("请填写内容")
            }
        }

        trendsPicAdapter.setListener(object : TrendsPicAdapter.CallbackListener {
            override fun add() {
                selectPic()
            }

            // Removes the i-th picture and points selectList at result, so the next submit and the
            // picker's preselection both see the removal.
            override fun delete(i: Int) {
                result.removeAt(i)
                trendsPicAdapter.setDatas(result)
                trendsPicAdapter.notifyDataSetChanged()
                selectList = result
            }

            // Opens the full-screen preview of selectList at the tapped position.
            override fun item(position: Int, images: List<LocalMedia>) {
                //预览图片
                PictureSelector.create(requireActivity())
                    .themeStyle(R.style.picture_default_style)
                    .isNotPreviewDownload(true)//预览图片长按是否可以下载
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(position, selectList)
            }
        })

        // Fetches the next page of five topics after the cursor. After the last page, an empty
        // reply restarts paging from the first page.
        requireView().findViewById<TextView>(R.id.tv_changetopic).setOnClickListener {
            requestTopicViewModel.getTopicListFixed(true, lastFileID, rowNumber, 5)
        }

        // Tapping the image toggles the selection. If index 2 is selected, tapping 2 leaves
        // nothing selected and clears topicID. Tapping 4 instead selects 4 and sets topicID to its
        // id.
        topicsAdapter.addChildClickViewIds(R.id.itme_image)
        topicsAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.itme_image -> {
                    // Read from the selected flags before they are cleared, so it reflects the
                    // state before this tap rather than an earlier value.
                    currentNum = topicsAdapter.data.indexOfFirst { it.selected }
                    val count = topicsAdapter.data.size
                    // Redraws the row that was selected before, since the notify at the end only
                    // covers the tapped row.
                    if (count > 0) {
                        var i = 0
                        while (i < count) {
                            if (topicsAdapter.data[i].selected) {
                                topicsAdapter.data[i].selected = false
                                topicsAdapter.notifyItemChanged(i)
                                break
                            }
                            i++
                        }
                    }

                    for (item :TopicBean in topicsAdapter.data){
                        item.selected = false
                    }
                    if (currentNum == -1) {
                        topicsAdapter.data[position].selected = true
                        currentNum = position
                    } else if (currentNum == position) {
                        for (item : TopicBean in topicsAdapter.data){
                            item.selected = false
                        }
                         currentNum = -1
                    } else if (currentNum != position) {
                        for (item: TopicBean in topicsAdapter.data) {
                            item.selected = false
                        }
                        topicsAdapter.data[position].selected = true
                        currentNum = position
                    }
                    // topicID follows the tapped row's final state.
                    topicID = if (topicsAdapter.data[position].selected) {
                        topicsAdapter.data[position].id.toString()
                    } else ""

                    topicsAdapter.notifyItemChanged(position)
                }
            }
        }
        // A tap elsewhere on a row opens that topic's details.
        topicsAdapter.setOnItemClickListener { adapter, view, position ->
            val item = topicsAdapter.data[position]
            val bundle = Bundle()
            bundle.putString("topicid", item.id.toString())
            nav().navigateAction(R.id.action_to_TopicDetailsFragment,bundle)
        }

        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object :TextWatcher{
            // wordNum holds the latest text from onTextChanged and is checked against the limit
            // after the edit.
            private var wordNum: CharSequence? = null
            private var selectionStart = 0
            private var selectionEnd = 0
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                wordNum = s
            }

            // Updates the counter, then trims any edit that goes past num. For example, typing a
            // 141st character at the end removes the character before the cursor, which is the one
            // just typed.
            override fun afterTextChanged(s: Editable) {
                requireView().findViewById<TextView>(R.id.tv_number).text = "${s.length}/${num}"
                selectionStart = requireView().findViewById<EditText>(R.id.et_content).selectionStart;
                selectionEnd = requireView().findViewById<EditText>(R.id.et_content).selectionEnd;
                if (wordNum!!.length > num) {
                    s.delete(selectionStart - 1, selectionEnd)
                    val tempSelection = selectionEnd
                    requireView().findViewById<EditText>(R.id.et_content).setText(s)
                    requireView().findViewById<EditText>(R.id.et_content).setSelection(tempSelection)
                }
            }
        })
        // A draft opened from the drafts brings its text and topic; publishing it keeps its id.
        followFeedEntity?.let {
            requireView().findViewById<EditText>(R.id.et_content).setText(it.content)
            it.topicInfo?.let { topic -> topicID = topic.id.toString() }
        }

        // Opens the topic list with the current choice; the list reports back with a sticky
        // TopicEvent.
        requireView().findViewById<TextView>(R.id.tv_topic).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("topicid",topicID)
            nav().navigate(R.id.action_to_TopicListFragment,bundle)
        }


    }

    /**
     * The first load asks for five topics from the current cursor, which is zero at start.
     */
    override fun lazyLoadData() {
        requestTopicViewModel.getTopicListFixed(true, lastFileID, rowNumber, 5)
    }

    override fun createObserver() {
        // Each non-empty page replaces data and advances the cursor. Five topics with the last id
        // 37 give lastFileID 37 and rowNumber 5; the next page brings rowNumber to 10.
        requestTopicViewModel.topiclistDataState.observe(this) { state ->
            if (state != null && state.listData.size > 0) {
                data.clear()
                data.addAll(state.listData)
                lastFileID =if(data.size > 0) data[data.size - 1].id else 0
                rowNumber +=  data.size
            } else if (rowNumber > 0) {
                // An empty or null page after earlier pages means the list has run out, so the
                // cursor is reset and loading restarts from the first page.
                lastFileID = 0
                rowNumber = 0
                lazyLoadData()
            }
            // Marks the topic matching topicID and records its index, so a topic from the
            // arguments, a draft or an event shows as selected when it is on this page.
            if(data.size > 0 && topicID!="") {
                var i = 0
                val count = data.size
                if (count > 0) {

                    while (i < count) {
                        if (data.get(i).id.toString() == topicID) {
                            data.get(i).selected = true
                            currentNum = i
                            break
                        }
                        i++
                    }
                }
            }

            // An empty page leaves the previous list on screen, because setadapter skips empty
            // data.
            setadapter()
        }

        // A successful submit hides the loading dialog and asks for the score event, which
        // finishes the flow below.
        requestTrendsViewModel.submitCreativeTrendsViewModel.observe(this) { it ->
            if (it != null) {
                dismissLoading()
                toast("发布成功")
                ScoreEvent()
            }
        }

        // A score of "0" gets a plain success toast; any other value is shown as the points
        // earned. Both cases trigger the user and create refresh events and return to the previous
        // screen.
        requestCollectViewModel.scoreEventViewModel.observe(this) { it ->
            it?.let {
                if (it.score == "0") {
                    toast("发布成功")
                } else {
                    toast("获取"+it.score+"积分奖励")
                }
                eventViewModel.userRefreshEvent.value = true
                eventViewModel.createRefreshEvent.value = true
                nav().navigateUp()
            }
        }

    }


    /**
     * Does nothing when data is empty, so the adapter keeps its previous list.
     */
    fun setadapter(){
        if(data.size !=0){
            topicsAdapter.setList(data)
            topicsAdapter.notifyDataSetChanged()
        }

    }


    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    /**
     * Builds one TrendsPicBean per picked picture from its real path, width, height and size as
     * strings. It sends them with the text, the draft's fileID (or empty for a new post), the
     * status and topicID. Nothing is sent unless a user is cached.
     */
    fun submitTrends(status: String) {
        showLoading("正在发布")
        if (CacheUtil.getUser() != null) {
            try {
                var imagelist = ArrayList<TrendsPicBean>()
                if(selectList!=null) {
                    if (selectList!!.size > 0) {
                        for ((i, item) in selectList!!.withIndex()) {
                            val realPath = item.realPath
                            val width = item.width
                            val height = item.height
                            val size = item.size
                            imagelist.add(
                                TrendsPicBean(
                                    realPath,
                                    width.toString(),
                                    height.toString(),
                                    size.toString(),
                                    "1"
                                )
                            )
                        }
                    }
                }
                // The two empty arguments between status and topicID are passed unchanged on every
                // publish.
                requestTrendsViewModel.submitTrends(
                    imagelist,
                    requireView().findViewById<EditText>(R.id.et_content).text.toString(),
                    followFeedEntity?.fileID?.toString() ?: "",
                    status,
                    "",
                    "",topicID
                )

            } catch (e: Exception) {

            }
        }
    }

    /**
     * Refuses to open the picker when nine pictures are already chosen. Without storage and camera
     * permission it shows the permission popup instead.
     */
    private fun selectPic() {
        if (selectList != null && selectList!!.size == 9) {
            ToastUtils.showLong("最多只能选择九张图片")
            return
        }
        if (XXPermissions.isGranted(requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")) {
            // The picker opens with the current pictures preselected and a cap of nine. Its result
            // is taken as the full new selection rather than additions.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isCamera(true)
                .maxSelectNum(9)
                .enableCrop(false)
                .minimumCompressSize(100)
                .compress(true)// 是否压缩  true or false
                .selectionMedia(selectList)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    // Replaces selectList with the returned list, then copies it into result for
                    // the grid.
                    override fun onResult(result1: MutableList<LocalMedia>?) {
                        selectList = result1
                        if (selectList != null) {
                            // result is rebuilt from the returned selection. If the returned
                            // selection is empty, no pictures stay shown.
                            result.clear()
                            for (i in selectList!!.indices) {
                                val localMedia = selectList!![i]
                                result.add(localMedia)
                            }
                            trendsPicAdapter.setDatas(result)
                            trendsPicAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onCancel() {

                    }
                })
        } else {
            showauthorpop()
        }
    }



    /**
     * Registration lasts from start to stop, so topic events are only handled while the screen is
     * visible.
     */
    override fun onStart() {
        super.onStart()
        // Topic events are received while the fragment is started; the sticky one the topic list
        // posted meanwhile arrives here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Removing the sticky event after handling keeps it from being delivered again at the next
     * registration in onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(messageEvent: TopicEvent) {
        EventBus.getDefault().removeStickyEvent(messageEvent)
        // topicID follows the event topic's selected flag; every loaded topic is unselected so
        // that at most the event's topic shows as selected.
        topicID = if(messageEvent.bean.selected) messageEvent.bean.id.toString() else ""
        for(item in data){
            item.selected = false
        }

        // drop the existing copy of the event's topic before putting it first
        for(item in data){
            if(item.id == messageEvent.bean.id ){
                data.remove(item)
                break
            }
        }
        // The event's topic goes to the front of the list, so it stays visible even when it was
        // not on the loaded page.
        data.add(0,messageEvent.bean)
        setadapter()

    }


    /**
     * The popup is built once. Its button dismisses it and requests both permissions; the grant
     * result is not acted on, so the user taps add again to reach the picker.
     */
    fun showauthorpop() {
        if (authorPopup == null) {
            authorPopup = AuthorPop(requireContext(), object : AuthorPop.OnClickBottomBtnListener{
                override fun onClickBottomBtn(type: Int) {
                    authorPopup!!.dismiss()
                    XXPermissions.with(requireContext())
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .permission("android.permission.CAMERA")
                        .request { permissions, allGranted ->

                        }
                }
            })
            // The first build does not call show(); showing happens in the branch below when the
            // popup reports itself dismissed.
            XPopup.Builder(requireContext())
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup)
        }
        if (authorPopup!!.isDismiss) {
            XPopup.Builder(requireContext())
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(authorPopup)
                .show()
        }
    }

    /**
     * Asks the collect view model for score event 4; the reply is handled by the
     * scoreEventViewModel observer in createObserver.
     */
    private fun ScoreEvent() {
        requestCollectViewModel.scoreEvent(4)
    }

}
