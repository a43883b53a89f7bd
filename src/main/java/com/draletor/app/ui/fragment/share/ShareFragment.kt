/*
 * Shows a bottom-sheet dialog that shares one feed item passed in the arguments. initView reads
 * "mType" and "info", derives the title, text, image and link from the item, and then wires every
 * button: third-party shares through ShareTypeManager, repost, poster, copy link, system chooser,
 * report and delete. Share outcomes come back through MyPlatformActionListener as message codes to
 * the callback Handler. Code 0 calls webViewModel.checkLike, whose clickStatus is observed in
 * createObserver to raise shareEvent. Delete results arrive through changecreativestatusData,
 * observed in lazyLoadData, and the private fields are the state that initView fills before any
 * click handler reads them.
 */
package com.draletor.app.ui.fragment.share

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.viewModels
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.device.id.DeviceIdUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mob.MobSDK
import com.draletor.app.R
import com.draletor.app.app.App
import com.draletor.app.app.getEventViewModel
import com.draletor.app.app.ext.toast
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.vm.CreateViewModel
import com.draletor.app.ui.fragment.web.vm.WebViewViewModel
import com.draletor.app.utils.AppUtility
import com.draletor.app.utils.StringUtils
import com.draletor.app.utils.share.ShareTypeManager
import com.draletor.mvvm.base.fragment.BaseVmDialogFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.util.CacheUtil
import kotlinx.android.synthetic.main.fragment_share.*

class ShareFragment : BaseVmDialogFragment<CreateViewModel>() {
    // The feed item from the arguments; when it is null, every field derived from it keeps its
    // empty-string default.
    private var info: FollowFeedEntity? = null
    // A true clickStatus, which follows the checkLike call made after a completed share, is
    // forwarded as shareEvent on the shared event view model; false emissions do nothing.
    override fun createObserver() {
        webViewModel.clickStatus.observe(this) {
            if (it){
                getEventViewModel().shareEvent.value = true
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_share
    }

    override fun initView(savedInstanceState: Bundle?) {
        // mType must be read before the info block below, because every branch there depends on
        // it.
        arguments?.let {
            mType = it.getString("mType")
            info=it.getParcelable("info")
        }


        // Created before any share button can be tapped, so SDK results always reach the callback
        // Handler.
        myPlatformActionListener = MyPlatformActionListener(callback)
        val user = CacheUtil.getUser()
        if (user != null) {
            // useruid is later compared with the item owner's uid to decide whether the delete
            // button is shown.
            useruid = user.uid.toString()
        }

        // mType selects the content: "0" article, "1" official, "2" creative, with item type 20
        // treated separately under "2". For any other mType, title, text, imageurl and linkurl
        // stay "". Example: mType "2" with type 20 builds text from userInfo's nickname when
        // userInfo exists, otherwise from the item's own nickName, and uses the creativeTrends
        // link path plus fileID.
        info?.let {
            fileid = it.fileID.toString()
            if (it.userInfo != null) {
                uid = it.userInfo?.uid.toString()
            }
            // createtime is passed only to the Weibo share.
            if (StringUtils.isNotNull(it.createtime)) {
                createtime = it.createtime
            }
            if (mType == "0") {
                title = it.title
                text = it.abstract
                imageurl = it.bigPic
                linkurl = "https://h5.app.example/site/detailArticle/" + it.fileID
            } else if (mType == "1") {
                title = it.content
                text = if (it.userInfo != null){
                    "来自于" + it.userInfo?.nickName + "示例应用文案"
                }else{
                    "来自于" + it.nickName + "示例应用文案"
                }
                imageurl = it.bigPic
                linkurl = "https://h5.app.example/site/detailOffical/" + it.fileID
            } else if (mType == "2") {
                if (it.type == 20){
                    title = it.title
                    text = if (it.userInfo != null){
                        "来自于" + it.userInfo?.nickName + "示例应用动态"
                    }else{
                        "来自于" + it.nickName + "示例应用动态"
                    }
                    imageurl = it.bigPic
                    linkurl = "https://h5.app.example/site/creativeTrends/" + it.fileID
                }else{
                    title = it.title
                    text = it.abstract
                    imageurl = it.bigPic
                    linkurl = "https://h5.app.example/site/creativeArticle/" + it.fileID
                }

            }
        }
        // img falls back to a fixed default logo when the item has no image, and it is used only
        // by the three platform shares.
        var img :String?=""
        if (StringUtils.isEmpty(imageurl)){
            img = "https://cdn.app.example/global/app/default/img/circleLogo.png"
        }else{
            img=imageurl
        }
        tv_cancel.setOnClickListener {
            nav().navigateUp()
        }
        // Repost collects a picture, nickname, abstract and origin ID and opens the forward
        // screen. mType "1" sets neither nickname nor picurl, so those keep whatever an earlier
        // tap or the defaults left.
        tv_nhj.setOnClickListener {

            info?.let {
                if (mType == "0") {
                    nickname = it.author
                    // The first attachment's path serves as the repost picture.
                    if (it.attach != null && it.attach?.size!! > 0) {
                        picurl = it.attach?.get(0)?.path
                    }
                } else if (mType == "1") {

                } else if (mType == "2") {
                    if (it.userInfo != null) {
                        nickname = it.userInfo?.nickName
                    }
                    if (it.type == 20){
                        if (it.attach != null && it.attach?.size!! > 0) {
                            picurl = it.attach?.get(0)?.path
                        }
                    }else{
                        picurl = it.bigPic
                    }

                }
                // Reposting a repost points at the original: with reweetInfo present, originID is
                // its fileID; otherwise it is this item's fileid. Example: item 42 reposting item
                // 7 gives "7".
                originID = if (it.reweetInfo != null){
                    it.reweetInfo?.fileID.toString()
                }else{
                    fileid
                }
                abstractText = it.title

                var bundle = Bundle()
                bundle.putString("bigPic", picurl)
                bundle.putString("nickname", nickname)
                bundle.putString("abstract", abstractText)
                bundle.putString("originID", originID)
                bundle.putString("originType", mType)
                nav().navigate(R.id.action_to_forwardFragment, bundle)
            }
        }
        // Each tap builds a new ShareTypeManager for the WeChat platform. It passes "" as the
        // sixth argument, where the Weibo button passes createtime.
        tv_weixin.setOnClickListener {
            val wechat =
                cn.sharesdk.framework.ShareSDK.getPlatform(Wechat.NAME)
            ShareTypeManager(
                requireActivity(),
                wechat,
                myPlatformActionListener
            )
                .shareShow(
                    4,
                    title,
                    text,
                    linkurl,
                    img,
                    "",
                    requireActivity()
                )
        }
        // Identical to the WeChat share apart from the platform, which is WeChat Moments.
        tv_pyq.setOnClickListener {
            val weChatMoments =
                cn.sharesdk.framework.ShareSDK.getPlatform(WechatMoments.NAME)
            ShareTypeManager(
                requireActivity(),
                weChatMoments,
                myPlatformActionListener
            )
                .shareShow(
                    4,
                    title,
                    text,
                    linkurl,
                    img,
                    "",
                    requireActivity()
                )
        }
        // The only share that forwards createtime.
        tv_weibo.setOnClickListener {

            val weiBo =
                cn.sharesdk.framework.ShareSDK.getPlatform(SinaWeibo.NAME)
            ShareTypeManager(
                requireActivity(),
                weiBo,
                myPlatformActionListener
            )
                .shareShow(
                    4,
                    title,
                    text,
                    linkurl,
                    img,
                    createtime,
                    requireActivity()
                )
        }
        // The poster button is hidden only when both mType and fileid are empty; either one being
        // set shows it.
        if (StringUtils.isEmpty(mType) && StringUtils.isEmpty(fileid)){
            tv_poster.visibility = View.GONE
        }else{
            tv_poster.visibility = View.VISIBLE
        }
        tv_poster.setOnClickListener {
            // The sheet is closed first, then the poster screen opens with a URL carrying
            // source=3, the type, the item id and an MD5-hashed device ID.
            nav().navigateUp()
            val deviceId = DeviceIdUtils.getDeviceId(App.instance, md5 = true)
            val posterurl = "https://h5.app.example/api/poster?source=3&type=" + mType + "&aid=" + fileid +"&deviceID="+deviceId
            var bundle = Bundle()
            bundle.putString("fileid", fileid)
            bundle.putString("mType", mType)
            bundle.putString("posterurl", posterurl)
            nav().navigate(R.id.action_to_sharePosterFragment, bundle)
        }
        tv_copylink.setOnClickListener {
            // Copying is skipped when linkurl fails StringUtils.isNotNull; copyStr receives the
            // confirmation text to show.
            if (StringUtils.isNotNull(linkurl)){
                AppUtility().copyStr(requireContext(),linkurl,"复制成功")
            }
            
        }
        // The system chooser receives only text and title as plain text; linkurl is not added.
        tv_more.setOnClickListener {
            sharesystem(text!!,title!!)
        }
        tv_jb.setOnClickListener {
            var bundle = Bundle()
            bundle.putString("fileid", fileid)
            bundle.putString("mType", mType)
            nav().navigate(R.id.action_to_ReportFragment, bundle )
        }
        // Delete is offered only when the cached user's uid equals the item owner's uid.
        if (StringUtils.isNotNull(useruid) && useruid == uid){
            tv_del.visibility = View.VISIBLE
        }else{
            tv_del.visibility = View.GONE
        }
        tv_del.setOnClickListener {
            // fileid must parse as a number here; its default is "". Official copy (mType "1") has its own delete.
            if (mType == "1") mViewModel.deleteOffical(fileid.toLong()) else mViewModel.changeCreativeStatus(fileid.toLong(), -1)
        }
    }

    // Observes delete results. A null result is ignored. On success the sheet is closed and
    // createRefreshEvent is set so listeners can reload; on failure the server's msg is toasted.
    override fun lazyLoadData() {
        mViewModel.changecreativestatusData.observe(this) {
            when {
                it != null -> {
                    when {
                        it.success -> {
                            // dismissLoading is empty in this class, so this call has no visible
                            // effect.
                            dismissLoading()
                            toast("删除成功")
                            nav().navigateUp()
                            getEventViewModel().createRefreshEvent.value = true
                        }
                        else -> {
                            dismissLoading()
                            toast(it.msg)
                        }
                    }
                }
            }
        }
    }


    // Finds the dialog's design_bottom_sheet container, opens it fully, and resets it to expanded
    // whenever dragging starts, so the user cannot drag the sheet down.
    override fun onStart() {
        super.onStart()

        val dialog = dialog
        val bottomSheet = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)

        val behavior = BottomSheetBehavior.from(bottomSheet!!)

        //初始为展开状态
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                //这里是bottomSheet 状态的改变，回调
                //如果是拖动状态，就恢复为展开状态，即可跳过拖拽
                if (newState == BottomSheetBehavior.STATE_DRAGGING) behavior.state =
                    BottomSheetBehavior.STATE_EXPANDED

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                //这里是拖拽中的回调
            }
        })
    }






    // Left empty, so this dialog shows no loading indicator.
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }
    // Wraps an ACTION_SEND intent in a chooser with a null chooser title, letting the user pick
    // any app that accepts plain text.
    fun sharesystem(text: String,title: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.putExtra(Intent.EXTRA_TITLE, title)
        intent.type = "text/plain"
        val chooser: Intent = Intent.createChooser(intent, null)
        this.startActivity(chooser)
    }

    // Set in initView and read by the click handlers and the Handler; the string defaults are
    // empty rather than null, so handlers can pass them even when no item was given.
    private var myPlatformActionListener: MyPlatformActionListener? = null
    private var title: String? = ""
    private var text: String? = ""
    private var createtime: String? = ""
    private var mType: String? = ""
    private var linkurl: String? = ""
    private var imageurl: String? = ""
    private var picurl: String? = ""
    private var nickname: String? = ""
    private var abstractText: String? = ""
    private var fileid: String = ""
    private var uid: String = ""
    private var useruid: String = ""
    private var originID: String = ""
    // Scoped to this fragment through viewModels(), so createObserver watches this fragment's own
    // instance.
    private val webViewModel: WebViewViewModel by viewModels()

    // Turns listener message codes into toasts. Code 0 also reports the completed share through
    // checkLike with mType, fileid and 8; codes 1 and 2 only toast, and any other code is ignored.
    val callback: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

            when {
                msg.what == 0 -> {
                    Toast.makeText(MobSDK.getContext(), "分享完成", Toast.LENGTH_LONG).show()
                    webViewModel.checkLike(mType!!, fileid, 8)
                }
                msg.what == 1 -> {
                    Toast.makeText(MobSDK.getContext(), "分享失败", Toast.LENGTH_LONG).show()
                }
                msg.what == 2 -> {
                    Toast.makeText(MobSDK.getContext(), "分享取消", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    // Adapts the share SDK's callbacks to Handler messages, mapping complete to 0, error to 1 and
    // cancel to 2; it holds nothing besides the Handler.
    class MyPlatformActionListener(callback: Handler) :
        PlatformActionListener {
        val callback: Handler = callback
        override fun onComplete(
            platform: Platform,
            action: Int,
            hashMap: HashMap<String, Any>
        ) {
            callback.sendEmptyMessage(0)
        }

        override fun onError(platform: Platform, action: Int, throwable: Throwable) {
            // The stack trace is printed before failure code 1 is sent.
            throwable.printStackTrace()
            callback.sendEmptyMessage(1)
        }

        override fun onCancel(platform: Platform, action: Int) {
            callback.sendEmptyMessage(2)
        }
    }

}
