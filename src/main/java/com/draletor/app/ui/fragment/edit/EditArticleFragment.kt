/*
 * Lets the user finish and publish an article whose body text arrives in the fragment arguments:
 * they set a title, an optional cover image and one topic. initView reads the arguments and fills
 * the form, and from then on the click handlers keep the fields content, imagePath, hascover and
 * topicID up to date. createObserver pages through topics five at a time, and a sticky TopicEvent
 * from the topic list can put a chosen topic first. Publishing calls submitCreativeArticle, then a
 * score request, and only that second reply closes the page. Leaving by back first saves the form
 * as JSON under a per-user cache key.
 */
package com.draletor.app.ui.fragment.edit

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.Gson
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lxj.xpopup.XPopup
import com.draletor.app.R
import com.draletor.app.app.eventViewModel
import com.draletor.app.app.ext.AuthorPop
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.loadFillet
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.toast
import com.draletor.app.glide.GlideEngine
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.edit.adapter.TopicsAdapter
import com.draletor.app.ui.fragment.edit.beans.CacheArtical
import com.draletor.app.ui.fragment.edit.event.TopicEvent
import com.draletor.app.ui.fragment.me.model.TopicBean
import com.draletor.app.utils.CustomToAst
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.request.RequestAriticleViewModel
import com.draletor.app.viewmodel.request.RequestCollectViewModel
import com.draletor.app.viewmodel.request.RequestTopicViewModel
import com.draletor.app.viewmodel.state.MeViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.util.CacheUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The form state lives in plain fields instead of the MeViewModel, so it lasts only as long as
 * this fragment instance.
 */
class EditArticleFragment : BaseVmFragment<MeViewModel>() {

    /**
     * These three view models are scoped to this fragment, so their LiveData replies reach only
     * the observers in createObserver.
     */
    private val requestAriticleViewModel: RequestAriticleViewModel by viewModels()
    private val requestCollectViewModel: RequestCollectViewModel by viewModels()
    private val requestTopicViewModel: RequestTopicViewModel by viewModels()


    /**
     * Body text from the "content" argument; the publish button refuses to submit while it is null
     * or empty, and submit relies on that check before using !!.
     */
    var content: String? = ""
    /**
     * Id of the selected topic as a string, with "" meaning none. It is set from the arguments,
     * then overridden by the feed entity's topicInfo, by chip taps and by TopicEvent.
     */
    var topicID = ""
    /**
     * When true, publishing also needs a non-empty imagePath; the two mode buttons and
     * HandlePageData switch it.
     */
    var hascover = true
    var recyclerView: RecyclerView? = null

    /**
     * Paging cursor for getTopicListFixed, together with rowNumber: the id of the last topic on
     * the current page and the count of rows fetched so far; both are 0 for the first page.
     */
    private var lastFileID: Long = 0
    private var rowNumber: Long = 0
    /**
     * Either a local file path from the picker or the feed entity's bigPic string; null means no
     * cover, and the add-picture area then opens the picker instead of the preview.
     */
    var imagePath: String? = null
    /**
     * The current page of topics, which setadapter hands to the adapter; selection flags are set
     * on these same beans.
     */
    private var data = ArrayList<TopicBean>()
    var followFeedEntity: FollowFeedEntity? = null
    /**
     * The picker's result list, kept so the preview can show the picked media; it is cleared
     * together with imagePath.
     */
    var result: List<LocalMedia>? = null


    //本地草稿存储
    val temp: CacheArtical by lazy { CacheArtical() }

    /**
     * Arguments must be read before HandlePageData, because that method returns at once unless
     * followFeedEntity is already set.
     */
    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            content = it.getString("content")
            topicID = it.getString("topicid", "")
            followFeedEntity = it.getParcelable<FollowFeedEntity>("info")
        }

        HandlePageData()

        // The first use of topicsAdapter here creates the lazy adapter.
        requireView().findViewById<RecyclerView>(R.id.recyclerview_topic)
            .init(LinearLayoutManager(context), topicsAdapter)


        // The toolbar back arrow saves the draft before leaving, the same as the back callback
        // registered below.
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            saveInputData()
            nav().navigateUp()
        }
        requireView().findViewById<TextView>(R.id.tv_bar_right).text = "发布"

        // The checks run in order (title, then content, then cover when hascover is on), and the
        // first failure shows a toast and stops before submit.
        requireView().findViewById<TextView>(R.id.tv_bar_right).setOnClickListener {
            //标题必填 && 封面图必填 （开启封面图）&& 内容必填
            if (requireView().findViewById<EditText>(R.id.et_title).text.toString() == null || requireView().findViewById<EditText>(
                    R.id.et_title
                ).text.toString().isEmpty()
            ) {
                CustomToAst.ShowToast(requireContext(), "请填写标题")
                return@setOnClickListener
            }

            // content comes only from the arguments, and this screen has no field to edit it,
            // hence the hint to go back a step.
            if (content == null || content!!.isEmpty()) {
                toast("请返回上一步填写内容")
                return@setOnClickListener
            }

            if (hascover) {
                if (imagePath == null) {
                    toast("请添加封面图")
                    return@setOnClickListener
                } else if (imagePath!!.isEmpty()) {
                    toast("请添加封面图")
                    return@setOnClickListener
                }
            }



            submit()
        }

        requireView().findViewById<FrameLayout>(R.id.layout_add_pic).setOnClickListener {

            // Once an image is set, tapping the area previews it instead of picking again. The
            // preview reads from result, or from imagePath when result is null.
            if (imagePath != null) {
                //预览图片
                PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style) // 设置主题样式
                    .isNotPreviewDownload(true) // 预览图片长按是否可以下载
                    .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
                    .openExternalPreview(0, result ?: arrayListOf(LocalMedia().apply { path = imagePath }));
            } else {
                // Both storage and camera must already be granted; otherwise the explanation popup
                // asks for them and this tap does nothing more.
                if (XXPermissions.isGranted(
                        requireContext(),
                        Permission.WRITE_EXTERNAL_STORAGE,
                        Permission.CAMERA
                    )
                ) {

                    // Opens the gallery, with a camera option, for a single image that is cropped
                    // and compressed before it is returned.
                    PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .isCamera(true)
                        .maxSelectNum(1)// 最大图片选择数量
                        .enableCrop(true) // 裁剪功能
                        .minimumCompressSize(100) // 小于100kb的图片不压缩
                        .compress(true)
                        .withAspectRatio(1, 1) // 裁剪比例
                        .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                        .isDragFrame(true) // 是否可拖动裁剪框(固定)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(data: MutableList<LocalMedia>?) {
                                // The whole list is kept for the preview, while only the first
                                // item's path becomes imagePath.
                                this@EditArticleFragment.result = data

                                data?.let {
                                    // Picks the most processed file: the compressed path if
                                    // compression ran, otherwise the cropped path, otherwise the
                                    // real path. For example, an image that was both cropped and
                                    // compressed yields compressPath.
                                    imagePath = it[0].run { if (isCompressed) compressPath else if (isCut) cutPath else realPath }
                                    requireView().findViewById<ImageView>(R.id.iv_add_pic)
                                        .loadFillet(requireContext(), imagePath)

                                    requireView().findViewById<TextView>(R.id.tv_add_pic)
                                        .visibility = View.GONE
                                    requireView().findViewById<ImageView>(R.id.iv_add_pic)
                                        .visibility = View.VISIBLE

                                    requireView().findViewById<ImageView>(R.id.iv_delete)
                                        .visibility = View.VISIBLE
                                }
                            }

                            // Cancelling leaves the previous image and result as they were.
                            override fun onCancel() {}
                        })


                } else {
                    showauthorpop()
                }

            }


        }

        //有封面图
        requireView().findViewById<TextView>(R.id.tv_single_pic).setOnClickListener {
            // Switching to cover mode keeps any existing imagePath, so a cover picked before is
            // still valid for publishing.
            hascover = true
            requireView().findViewById<FrameLayout>(R.id.layout_add_pic).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_no_pic)
                .setBackgroundResource(R.drawable.shape_black_btn_normal)
            requireView().findViewById<TextView>(R.id.tv_single_pic)
                .setBackgroundResource(R.drawable.shape_black_btn)
            requireView().findViewById<TextView>(R.id.tv_single_pic).setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.tv_no_pic)
                .setTextColor(resources.getColor(R.color.color_666666))
        }

        //无封面图
        requireView().findViewById<TextView>(R.id.tv_no_pic).setOnClickListener {
            // No-cover mode drops the image and the picker result, so switching back to cover mode
            // needs a new pick before publishing.
            hascover = false
            imagePath = null
            result = null
            requireView().findViewById<FrameLayout>(R.id.layout_add_pic).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_no_pic)
                .setBackgroundResource(R.drawable.shape_black_btn)
            requireView().findViewById<TextView>(R.id.tv_single_pic)
                .setBackgroundResource(R.drawable.shape_black_btn_normal)
            requireView().findViewById<TextView>(R.id.tv_single_pic)
                .setTextColor(resources.getColor(R.color.color_666666))
            requireView().findViewById<TextView>(R.id.tv_no_pic)
                .setTextColor(resources.getColor(R.color.white))
        }


        //换一换
        requireView().findViewById<TextView>(R.id.tv_changetopic).setOnClickListener {
            // Reuses the cursor left by the last page, so each tap asks for the next five topics;
            // the observer wraps back to the start when a later page comes back empty.
            requestTopicViewModel.getTopicListFixed(true, lastFileID, rowNumber, 5)
        }


        // Only the child view with this id fires the child-click listener below; taps elsewhere on
        // the item use the item click listener.
        topicsAdapter.addChildClickViewIds(R.id.itme_image)
        // Inside this lambda, i is the tapped position. The var i declared in the size > 0 block
        // below shadows it only inside that block, so the lines after the block use the position
        // again.
        topicsAdapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, i ->
            if (view.id == R.id.itme_image) {
                //取消之前的选中
                val size: Int = topicsAdapter.data.size
                // Clears the first selected bean and refreshes only its row, so the old chip is
                // redrawn unselected.
                if (size > 0) {

                    var i = 0
                    while (i < size) {
                        var bean: TopicBean = topicsAdapter.data.get(i)
                        if (bean.selected) {
                            bean.selected = false
                            topicsAdapter.notifyItemChanged(i)
                            break
                        }
                        i++
                    }

                }



                //取消所有的选中
                for (bean in topicsAdapter.data) {
                    bean.selected = false
                }

                //点击的位置选中
                if (currentNum == -1) {
                    topicsAdapter.data.get(i).selected = true
                    currentNum = i
                } else if (currentNum == i) {
                    for (bean in topicsAdapter.data) {
                        bean.selected = false
                    }
                    currentNum = -1
                } else if (currentNum != i) {
                    for (bean in topicsAdapter.data) {
                        bean.selected = false
                    }

                    topicsAdapter.data.get(i).selected = true
                    currentNum = i
                }
                // topicID follows the tapped bean's final state, so deselecting a topic also
                // clears the topic that will be sent with the article.
                if (topicsAdapter.data.get(i).selected) {
                    topicID = topicsAdapter.data.get(i).id.toString()
                } else {
                    topicID = ""
                }
                topicsAdapter.notifyItemChanged(i)


            }
        })
        // A tap on the item body, not on the child view, opens that topic's details and does not
        // change the selection.
        topicsAdapter.setOnItemClickListener { adapter, view, position ->
            val bean: TopicBean = topicsAdapter.data.get(position)
            val bundle = Bundle()
            bundle.putString("topicid", bean.id.toString())
            nav().navigateAction(R.id.action_to_TopicDetailsFragment, bundle)
        }
        //更多话题
        requireView().findViewById<TextView>(R.id.tv_topic).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("topicid", topicID)
            nav().navigate(R.id.action_to_TopicListFragment, bundle)

        }

        //删除图片
        requireView().findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            // Removing the image does not switch off cover mode, so publishing then asks for a new
            // cover.
            imagePath = null
            result = null

            requireView().findViewById<TextView>(R.id.tv_add_pic).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_add_pic).visibility = View.GONE

            requireView().findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        }

        // The dispatcher runs only the most recently added enabled callback. So whichever of this
        // callback and the one in createObserver is registered later decides whether a system back
        // press saves the draft.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // 处理返回按钮点击事件
                    saveInputData()
                    nav().navigateUp()
                }

            })


    }

    /**
     * Starts with an empty list and gets the data only through setadapter.
     */
    private val topicsAdapter by lazy { TopicsAdapter(ArrayList()) }


    /**
     * Prefills the form from an existing feed entity: title, cover mode and image, and topic. It
     * uses requireView, so it must run after the view exists.
     */
    fun HandlePageData() {
        if (followFeedEntity == null) {
            return
        }
        followFeedEntity?.let {
            requireView().findViewById<EditText>(R.id.et_title).setText(it.title)

            var bigPic: String? = null
            bigPic = it.bigPic

            // With a stored cover, imagePath gets that string while result stays null, so the
            // preview builds a LocalMedia from the path.
            if (StringUtils.isNotNull(bigPic)) {
                imagePath = bigPic

                requireView().findViewById<ImageView>(R.id.iv_add_pic)
                    .loadFillet(requireContext(), bigPic)

                requireView().findViewById<TextView>(R.id.tv_add_pic).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_add_pic).visibility = View.VISIBLE

                requireView().findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                //有封面图
                hascover = true
                requireView().findViewById<FrameLayout>(R.id.layout_add_pic).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_no_pic)
                    .setBackgroundResource(R.drawable.shape_black_btn_normal)
                requireView().findViewById<TextView>(R.id.tv_single_pic)
                    .setBackgroundResource(R.drawable.shape_black_btn)
                requireView().findViewById<TextView>(R.id.tv_single_pic)
                    .setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<TextView>(R.id.tv_no_pic)
                    .setTextColor(resources.getColor(R.color.color_666666))

            } else {

                // Without a stored cover, the form opens in no-cover mode, so publishing does not
                // require an image.
                hascover = false

                imagePath = null
                result = null

                requireView().findViewById<FrameLayout>(R.id.layout_add_pic).visibility = View.GONE

                //无封面图
                requireView().findViewById<TextView>(R.id.tv_no_pic)
                    .setBackgroundResource(R.drawable.shape_black_btn)
                requireView().findViewById<TextView>(R.id.tv_single_pic)
                    .setBackgroundResource(R.drawable.shape_black_btn_normal)
                requireView().findViewById<TextView>(R.id.tv_single_pic)
                    .setTextColor(resources.getColor(R.color.color_666666))
                requireView().findViewById<TextView>(R.id.tv_no_pic)
                    .setTextColor(resources.getColor(R.color.white))
            }

            // When the entity has topic info, its id overrides the "topicid" argument read in
            // initView.
            it.topicInfo?.let {
                topicID = it.id.toString()
            }
        }
    }

    /**
     * Also used by the observer after it resets the cursor to 0, so that call reloads the first
     * page.
     */
    override fun lazyLoadData() {
        requestTopicViewModel.getTopicListFixed(true, lastFileID, rowNumber, 5)
    }


    override fun createObserver() {
        requestTopicViewModel.topiclistDataState.observe(this, Observer {
            // A non-empty page replaces the list and moves the cursor forward. For example, after
            // two pages of 5, rowNumber is 10 and lastFileID is the last item's id. A null or
            // empty page after the first resets the cursor to 0 and reloads, so "换一换" wraps
            // back to the start.
            if (it != null && it.listData.size > 0) {
                // A new page replaces the old one, and any earlier chip selection index is dropped
                // until the id match below sets it again.
                data.clear()
                data.addAll(it.listData)
                currentNum = -1
                lastFileID = if (data.size > 0) data[data.size - 1].id else 0
                rowNumber += data.size
            } else if (rowNumber != 0L) {
                lastFileID = 0
                rowNumber = 0
                lazyLoadData()
            }

            // The selection is reapplied by id on every new page, and currentNum is set to its
            // index (-1 when it is not on the page).
            if (data.size > 0 && topicID != "") {
                //匹配选中项
                val size: Int = data.size
                if (size > 0) {

                    var i = 0
                    while (i < size) {
                        var bean: TopicBean = data[i]
                        if (bean.id.toString() == topicID) {
                            bean.selected = true
                            currentNum = i
                            break
                        }
                        i++
                    }
                }
            }

            setadapter()
        })



        // On success the loading dialog closes and the score request starts; on failure the server
        // message is shown and the page stays open.
        requestAriticleViewModel.submitCreativeArticleViewModel.observe(this, Observer {
            it?.let {
                if (it.success) {
                    dismissLoading()

                    //执行完发布操作之后积分奖励
                    ScoreEvent()

                } else {
                    dismissLoading()
                    toast(it.msg)
                }
            }
        })


        //积分奖励
        requestCollectViewModel.scoreEventViewModel.observe(this, Observer {
            it?.let {
                if (it.score.equals("0")) {
                    toast("发布成功")
                } else {
                    toast("获取" + it.score + "积分奖励")
                }

                eventViewModel.userRefreshEvent.value = true
                eventViewModel.createRefreshEvent.value = true
                eventViewModel.darftRefreshEvent.value = true
                eventViewModel.publishSuccessEvent.value = true
                nav().navigateUp()

            }

        })


        // This callback leaves without saving the draft, unlike the one in initView and the
        // toolbar arrow.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // 处理返回按钮点击事件
                    nav().navigateUp()
                }

            })


    }

    /**
     * An empty list returns early, so the chips from the last non-empty page stay on screen.
     */
    fun setadapter() {
        if (data.size == 0) {
            return
        }

        topicsAdapter.setList(data)
        topicsAdapter.notifyDataSetChanged()
    }

    override fun layoutId() = R.layout.fragment_editarticle

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    /**
     * The loading dialog is shown before the user check and is closed only by the publish
     * observer.
     */
    fun submit() {
        showLoading("正在发布")
        var user = CacheUtil.getUser()
        user?.let {

            try {
                val bigPic = imagePath ?: ""
                //原文
                var rawrFileID = ""
                followFeedEntity?.let {
                    // When editing a feed entity, its fileID is sent along; a new article sends
                    // "".
                    rawrFileID = it.fileID.toString()
                }
                val title = requireView().findViewById<EditText>(R.id.et_title).text.toString()
                val content = this.content!!

                requestAriticleViewModel.submitCreativeArticle(
                    bigPic,
                    title,
                    "1",
                    rawrFileID,
                    content,
                    "1",
                    "0",
                    "",
                    "",
                    "",
                    "",
                    topicID
                )
            } catch (e: Exception) {
            }


        }

    }

    /**
     * Registering and unregistering are paired in onStart and onStop, so events reach this
     * fragment only while it is started; the sticky TopicEvent of the topic list arrives on return.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Index in data of the selected topic, or -1 for none; the chip handler, the page observer and
     * onMessageEvent all keep it in step with topicID.
     */
    var currentNum = -1

    /**
     * The sticky event is removed at once, so it is not delivered again when onStart registers the
     * fragment the next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: TopicEvent) {
        EventBus.getDefault().removeStickyEvent(event)

        // For example, with data ids [7, 8, 9] and a selected event bean with id 8, the old 8 is
        // removed and the list becomes [8, 7, 9], with currentNum 0 and topicID "8".
        if (event.bean.selected) {
            topicID = event.bean.id.toString()
        } else {
            topicID = ""
        }

        //取消所有的选中
        for (bean in data) {
            bean.selected = false
        }


        //删除与该话题相同的项
        for (bean in data) {
            if (bean.id == topicID.toLongOrNull()) {
                data.remove(bean)
                // The loop stops right after the remove, because going on through an ArrayList
                // after changing it throws ConcurrentModificationException.
                break
            }
        }

        //然后将该话题排列到数据的第一位
        data.add(0, event.bean)
        currentNum = if (event.bean.selected) 0 else -1
        setadapter()

    }


    /**
     * Created on the first call and then reused; the check below shows it only while it is
     * dismissed.
     */
    var authorPopup: AuthorPop? = null
    fun showauthorpop() {
        if (authorPopup == null) {
            authorPopup = AuthorPop(
                requireContext(),
                object : AuthorPop.OnClickBottomBtnListener {
                    override fun onClickBottomBtn(type: Int) {
                        // The bottom button asks for storage and camera together. The callback
                        // ignores the answer, so after granting, the user taps the add-picture
                        // area again to open the picker.
                        authorPopup!!.dismiss()
                        XXPermissions.with(requireContext())
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .permission(Permission.CAMERA)
                            .request { permissions: List<String?>?, never: Boolean -> }
                    }

                })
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
            authorPopup!!.show()
        }
    }


    //积分奖励
    private fun ScoreEvent() {
        // Its reply arrives in the scoreEventViewModel observer, which closes the page.
        requestCollectViewModel.scoreEvent(4)
    }


    /**
     * Only non-empty values overwrite the lazily created temp, so a field cleared since the last
     * save keeps its old draft value.
     */
    private fun saveInputData() {
        // 保存标题

        if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_title).text.toString())) {
            temp.title = requireView().findViewById<EditText>(R.id.et_title).text.toString()
        }
        // 保存内容
        if (!TextUtils.isEmpty(content)) {
            temp.content = content!!
        }
        // 保存图片路径
        if (!TextUtils.isEmpty(imagePath)) {
            temp.imagePath = imagePath!!
        }
        if (!TextUtils.isEmpty(topicID)) {
            temp.topicid = topicID
        }

        // Without a cached user nothing is written; otherwise the whole draft is stored as JSON
        // under "article_" plus the user's uid, one draft per user.
        var user = CacheUtil.getUser()
        user?.let {
            var article: String = "article_" + user.uid
            val json = Gson().toJson(temp)
            CacheUtil.setValue(article, json.toString())


        }


    }


}
