/*
 * Binds feed entries to one shared row layout and picks a section of that layout by the
 * adapter-wide feedtype string: an article row for "0", a user post row for "2" and a
 * poster-with-text row for "1". For those three values convert first hides the sections that do
 * not apply and then fills the chosen one, because rows are recycled and would otherwise keep
 * views from an earlier item. Taps on topics, images, the full-text span and the like button are
 * not handled here. They go to four callbacks that the owner installs through the set...Click
 * methods, and each callback is a no-op until set. The like button also updates the entity and its
 * row in place before calling back, so the list shows the new state without rebinding.
 */
package com.draletor.app.ui.adapter

import android.graphics.drawable.Drawable
import android.text.Html.ImageGetter
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.loadCircle
import com.draletor.app.app.ext.loadFillet
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.ext.DisplayUtil
import com.draletor.app.ui.fragment.create.model.FollowFeedAttachInfo
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.weight.textview.ListMoreTextView
import com.draletor.app.utils.MySpannableString
import com.draletor.mvvm.util.CacheUtil
import com.draletor.mvvm.util.TimeUtils
import com.shehuan.niv.NiceImageView
import com.test.magictextview.span.MyClickSpan
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * Passes the initial list straight to BaseQuickAdapter with item_mycollect_feed as the layout for
 * every row, so all row kinds share one view holder layout and differ only in which sections are
 * visible.
 */
class FeedStyle2Adapter(data: ArrayList<FollowFeedEntity>) : BaseQuickAdapter<FollowFeedEntity, BaseViewHolder>(R.layout.item_mycollect_feed, data) {
    /**
     * Read on every bind, so it must be set before rows are bound, and changing it only affects
     * rows bound afterwards; any value other than "0", "1" or "2", including the default empty
     * string and null, makes convert bind nothing.
     */
    var feedtype: String? = ""
    /**
     * Receives the topic id when a topic label is tapped, either the post's own topic or the
     * reposted entry's; a no-op until setTopicClick replaces it.
     */
    private var topicAction: (id: Int) -> Unit = {}
    /**
     * Receives the whole attachment list, the tapped image view and that image's index in the list
     * (0, 1 or 2), so a handler can open the full set at the tapped picture.
     */
    private var imageAction: (data: ArrayList<FollowFeedAttachInfo>, v: View, position: Int) -> Unit = { data: ArrayList<FollowFeedAttachInfo>, v: View, position: Int -> }
    /**
     * Called when the full-text span of the post text is tapped, with the entity, the text view
     * and the row's adapter position at tap time.
     */
    private var quanwenction: (item: FollowFeedEntity, v: View, position: Int) -> Unit = { item: FollowFeedEntity, v: View, position: Int -> }
    /**
     * Called after the like button has already flipped the entity's isPraise and count and redrawn
     * the row, so the handler sees the new state.
     */
    private var praiseaction: (item: FollowFeedEntity, v: View, position: Int) -> Unit = { item: FollowFeedEntity, v: View, position: Int -> }
    /**
     * Assigned once in init and not reassigned here; it resolves Html image sources as drawable
     * resource ids.
     */
    var imageGetter: ImageGetter

    init {
        // The list mode is read from SettingUtil once, here at construction.
        setAdapterAnimation(this, SettingUtil.getListMode())
        imageGetter = ImageGetter { source ->
            val img: Int = Integer.parseInt(source!!)
            val d: Drawable = context.getResources().getDrawable(img)
            // Html needs explicit bounds to lay out the drawable; the intrinsic size draws it at
            // its natural size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight())
            d
        }
    }

    /**
     * Called for each bound row; the article-section views are looked up up front even though only
     * the "0" branch uses them.
     */
    override fun convert(helper: BaseViewHolder, item: FollowFeedEntity) {
        val item_title = helper.getView<TextView>(R.id.item_title)
        val item_image = helper.getView<NiceImageView>(R.id.item_image)
        val item_tag = helper.getView<TextView>(R.id.item_tag)
        val item_tag2 = helper.getView<TextView>(R.id.item_tag2)
        val item_useravatar = helper.getView<NiceImageView>(R.id.item_useravatar)
        val item_time = helper.getView<TextView>(R.id.item_time)
        val item_reporter = helper.getView<TextView>(R.id.item_reporter)
        val ll_author = helper.getView<LinearLayout>(R.id.ll_author)
        val item_reporter2 = helper.getView<TextView>(R.id.item_reporter2)

        // Article row: only layout_article is shown, while the post section, the copy section and
        // the action bar with its divider are hidden.
        if ("0" == feedtype) {
            helper.setVisible(R.id.layout_article, true)
            helper.setGone(R.id.layout_trends, true)
            helper.setGone(R.id.layout_copy, true)
            helper.setGone(R.id.layout_action, true)
            helper.setGone(R.id.viewline_trends, true)

            helper.setText(R.id.item_title, item.title)

            if (item.copyright == 1) {
                item_tag2.visibility = View.VISIBLE
                item_reporter.visibility = View.VISIBLE
                item_reporter2.visibility = View.GONE
                item_tag.visibility = View.GONE
                // The params are edited and then assigned back, because assigning layoutParams is
                // what requests a new layout; the cast requires item_time to sit directly in a
                // LinearLayout.
                val timeLp = item_time.layoutParams as LinearLayout.LayoutParams
                timeLp.leftMargin = DisplayUtil.dip2px(item_tag.context, 8f)
                item_time.layoutParams = timeLp
                ll_author.visibility = View.VISIBLE
                item_reporter.text = item.author
                if (com.draletor.app.utils.StringUtils.isNotNull(item.avatar)) {
                    item_useravatar.visibility = View.VISIBLE
                    // Loaded straight with Glide and no placeholder, unlike the other images here,
                    // which go through loadFillet or loadCircle with a default resource.
                    Glide.with(item_useravatar).load(item.avatar + "?x-image-process=style/sm11").into(item_useravatar);
                } else {
                    item_useravatar.visibility = View.GONE
                }
            } else {
                item_tag2.visibility = View.GONE
                item_reporter.visibility = View.GONE
                item_reporter2.visibility = View.VISIBLE
                ll_author.visibility = View.GONE
                val timeLp = item_time.layoutParams as LinearLayout.LayoutParams
                // The 17dp gap after the labels tag is only used when the tag is shown; without
                // labels the time starts at the edge with margin 0.
                if (com.draletor.app.utils.StringUtils.isNotNull(item.labels)) {
                    item_tag.visibility = View.VISIBLE
                    timeLp.leftMargin = DisplayUtil.dip2px(item_tag.context, 17f)
                } else {
                    timeLp.leftMargin = 0
                    item_tag.visibility = View.GONE
                }
                item_time.layoutParams = timeLp

                item_tag.text = item.labels
                // Author takes priority over source, and with neither the reposted-from line is
                // hidden; for example an empty author and source "X" give "转自: X".
                if (com.draletor.app.utils.StringUtils.isNotNull(item.author)) {
                    item_reporter2.text = "转自: " + item.author
                    item_reporter2.visibility = View.VISIBLE
                } else {
                    if (com.draletor.app.utils.StringUtils.isNotNull(item.source)) {
                        item_reporter2.text = "转自: " + item.source
                        item_reporter2.visibility = View.VISIBLE
                    } else {
                        item_reporter2.visibility = View.GONE
                    }
                }
            }
            // Titles whose fileID, as a string, is in the cached read history are drawn in
            // color_666666 and all others in black; the history is fetched from CacheUtil on every
            // bind.
            if (CacheUtil.getReadHistoryData().contains(item.fileID.toString())) {
                item_title.setTextColor(item_title.context.resources.getColor(R.color.color_666666))
            } else {
                item_title.setTextColor(item_title.context.resources.getColor(R.color.black))
            }

            // Joins the formatted publish time, two spaces and the click count with a fixed
            // suffix; with no publish time the text starts with the two spaces, so countClick 12
            // gives "  12阅读".
            item_time.text = (if (com.draletor.app.utils.StringUtils.isNotNull(item.publishTime)) TimeUtils.format(item.publishTime) else "") + "  " + item.countClick + "阅读"

            val titleLp = item_title.layoutParams as RelativeLayout.LayoutParams
            // With a big picture, a 45.5dp right margin keeps the title clear of the thumbnail;
            // without one the margin is reset to 0, because a recycled row may have had a picture.
            if (com.draletor.app.utils.StringUtils.isNotNull(item.bigPic)) {
                item_image.visibility = View.VISIBLE
                titleLp.rightMargin = DisplayUtil.dip2px(item_image.context, 45.5f)
            } else {
                item_image.visibility = View.GONE
                titleLp.rightMargin = 0
            }
            item_title.layoutParams = titleLp
            // The thumbnail load runs even when item_image was just hidden, using the same
            // URL-plus-suffix form as the other images.
            item_image.loadFillet(item_image.context, item.bigPic + "?x-image-process=style/md", R.mipmap.ic_image_default_ariticle)

        } else if ("2" == feedtype) {
            // Post row: shows the post section and the action bar with its divider, and hides the
            // article and copy sections.
            helper.setGone(R.id.layout_article, true)
            helper.setVisible(R.id.layout_trends, true)
            helper.setGone(R.id.layout_copy, true)
            helper.setVisible(R.id.layout_action, true)
            helper.setVisible(R.id.viewline_trends, true)
            // All header updates sit inside this check, so with no userInfo this bind leaves the
            // avatar, name, tag, follow button and sharer tip untouched.
            if (item.userInfo != null) {
                val ivmHeader = helper.getView<ImageView>(R.id.iv_m_header)
                ivmHeader.loadCircle(context, item.userInfo!!.avatar + "?x-image-process=style/sm11", R.mipmap.ic_avatar_default)
                helper.setText(R.id.tv_m_name, item.userInfo!!.nickName)
                // status 0 shows a fixed label in color_fbb554, turns the share, comment and like
                // icons grey and disables the share and like containers; a disabled view delivers
                // no clicks, so the like listener below does not fire for these rows.
                if (item.status == 0) {
                    helper.setText(R.id.tv_user_tag, "审核中")
                    helper.setTextColor(R.id.tv_user_tag, context.resources.getColor(R.color.color_fbb554))
                    helper.setVisible(R.id.tv_user_tag, true)
                    helper.setImageResource(R.id.item_share2, R.mipmap.icon_share_gray)
                    helper.setImageResource(R.id.item_message, R.mipmap.icon_message_gray)
                    helper.setImageResource(R.id.item_good, R.mipmap.icon_good_gray)
                    helper.setEnabled(R.id.layout_share, false)
                    helper.setEnabled(R.id.layout_goods, false)
                } else {
                    // For any other status the tag shows the user's introduce text in color_999,
                    // or is removed when that is empty, and the icons and containers are restored
                    // because the row may be recycled.
                    if (com.draletor.app.utils.StringUtils.isNotNull(item.userInfo!!.introduce)) {
                        helper.setVisible(R.id.tv_user_tag, true)
                        helper.setText(R.id.tv_user_tag, item.userInfo!!.introduce)
                        helper.setTextColor(R.id.tv_user_tag, context.resources.getColor(R.color.color_999))
                    } else {
                        helper.setGone(R.id.tv_user_tag, true)
                    }
                    helper.setImageResource(R.id.item_share2, R.mipmap.icon_share)
                    helper.setImageResource(R.id.item_message, R.mipmap.icon_message)
                    helper.setImageResource(R.id.item_good, R.mipmap.icon_good_n)
                    helper.setEnabled(R.id.layout_share, true)
                    helper.setEnabled(R.id.layout_goods, true)
                }
                Log.e("followUid ", item.userInfo!!.uid.toString() + " ---- " + item.userInfo!!.isFollow)
                // isFollow 1 hides the follow button; any other value shows it and resets its
                // label, its color_fbb554 text and its btn_follow background.
                if (1 == item.userInfo!!.isFollow) {
                    helper.setGone(R.id.btn_follow, true)
                } else {
                    helper.setVisible(R.id.btn_follow, true)
                    helper.setText(R.id.btn_follow, "+ 关注")
                    helper.setTextColor(R.id.btn_follow, context.resources.getColor(R.color.color_fbb554))
                    helper.setBackgroundResource(R.id.btn_follow, R.drawable.btn_follow)
                }
                /*是否显示开启分销标识*/
                if (item.userInfo!!.isOpenSharers == 1) {
                    helper.setVisible(R.id.tvTipSharer, true)
                } else {
                    helper.setGone(R.id.tvTipSharer, true)
                }
            }
            // Runs after the header block and sets the like icon again, so it decides the final
            // icon: grey for a post with status 0 and userInfo, otherwise filled when isPraise is
            // true and outlined when false.
            if (item.userInfo != null && item.status == 0) {
                helper.getView<ImageView>(R.id.item_good).setImageResource(R.mipmap.icon_good_gray)
            } else if (item.isPraise) {
                helper.getView<ImageView>(R.id.item_good).setImageResource(R.mipmap.ic_good_s)
            } else {
                helper.getView<ImageView>(R.id.item_good).setImageResource(R.mipmap.icon_good_n)
            }
            // Each of the three counters follows one rule: 0 shows a fixed word instead of a
            // number, 100 or more shows "99+", and anything else shows its digits, so 0, 7 and 150
            // give the word, "7" and "99+".
            if (item.countShare == 0) {
                helper.setText(R.id.tv_share_count, "分享")
            } else if (item.countShare >= 100) {
                helper.setText(R.id.tv_share_count, "99+")
            } else {
                helper.setText(R.id.tv_share_count, item.countShare.toString())
            }

            if (item.countDiscuss == 0) {
                helper.setText(R.id.tv_message_count, "评论")
            } else if (item.countDiscuss >= 100) {
                helper.setText(R.id.tv_message_count, "99+")
            } else {
                helper.setText(R.id.tv_message_count, item.countDiscuss.toString())
            }

            if (item.countPraise == 0) {
                helper.setText(R.id.tv_good_count, "点赞")
            } else if (item.countPraise >= 100) {
                helper.setText(R.id.tv_good_count, "99+")
            } else {
                helper.setText(R.id.tv_good_count, item.countPraise.toString())
            }
            val layoutGoods = helper.getView<LinearLayout>(R.id.layout_goods)
            // A new listener is set on every bind so it captures this row's item and helper; it
            // changes the entity itself, so a later rebind of the row still shows the toggled
            // state.
            layoutGoods.setOnClickListener { v ->
                //点赞
                if (item.isPraise) {
                    item.isPraise = false
                    // The decrement has no lower bound, so isPraise true with countPraise 0
                    // becomes -1, which the counter rule below shows as "-1".
                    item.countPraise -= 1
                } else {
                    item.isPraise = true
                    item.countPraise += 1
                }
                // Redraws the icon and counter directly on the views with the same rules as the
                // bind code, instead of notifying the adapter, so the row is not rebound.
                if (item.isPraise) {
                    helper.getView<ImageView>(R.id.item_good).setImageResource(R.mipmap.ic_good_s)
                } else {
                    helper.getView<ImageView>(R.id.item_good).setImageResource(R.mipmap.icon_good_n)
                }
                if (item.countPraise == 0) {
                    helper.setText(R.id.tv_good_count, "点赞")
                } else if (item.countPraise >= 100) {
                    helper.setText(R.id.tv_good_count, "99+")
                } else {
                    helper.setText(R.id.tv_good_count, item.countPraise.toString())
                }
                // Passes the adapter position at tap time, which can differ from the bind-time
                // position if items were inserted or removed since.
                praiseaction.invoke(item, layoutGoods, helper.getAdapterPosition())
            }
            /*文本富文本处理*/
            if (item.reweetInfo != null) {
                // The repost's topic label comes from the reposted entry's topic name; a null
                // topic or a null name leaves the buffer empty and hides the label.
                val sb = StringBuffer()
                if (item.reweetInfo!!.topicInfo != null) {
                    sb.append(item.reweetInfo!!.topicInfo!!.name.orEmpty())
                }
                if (sb.toString().length > 0) {
                    helper.setText(R.id.tv_topic_forward, sb.toString())
                    helper.setGone(R.id.tv_topic_forward, false)
                    helper.getView<TextView>(R.id.tv_topic_forward).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The id is read at tap time through the same reweetInfo chain that
                            // held a topic name when the row was bound.
                            topicAction.invoke(item.reweetInfo!!.topicInfo!!.id)
                        }

                    })
                } else {
                    helper.setGone(R.id.tv_topic_forward, true)
                }
                // A repost shows only layout_forward, and hides the post's own attachments, topic
                // label and article group.
                helper.setVisible(R.id.layout_forward, true)
                helper.setGone(R.id.layout_attach, true)
                helper.setGone(R.id.tv_topic, true)
                helper.setGone(R.id.group_article, true)

                val text1 = helper.getView<TextView>(R.id.tv_forward_text)
                if (item.reweetInfo != null) {
                    // A null or empty reposted title becomes an empty string, so the text built
                    // below never contains "null" for it.
                    val content: String? = if (com.draletor.app.utils.StringUtils.isNotNull(item.reweetInfo!!.title)) {
                        item.reweetInfo!!.title
                    } else {
                        ""
                    }
                    if (item.reweetInfo!!.userInfo != null) {
                        if (com.draletor.app.utils.StringUtils.isNotNull(item.reweetInfo!!.userInfo!!.nickName)) {
                            val nickName = item.reweetInfo!!.userInfo!!.nickName
                            // The plain text is written first because MySpannableString is built
                            // from text1.text; it is then given the "@nick：" prefix, with the same
                            // full-width colon, and color_296AD1.
                            text1.text = "@" + nickName + "：" + content
                            text1.text = MySpannableString(text1.context, text1.text)
                                    .first("@$nickName" + "：")
                                    .textColor(R.color.color_296AD1)
                        } else {
                            text1.text = content
                        }
                    } else {
                        text1.text = content
                    }
                    // The related-discussion label always shows the raw count in parentheses, 0
                    // included, unlike the capped counters in the action bar.
                    helper.setText(R.id.tv_discuss_forward, "相关讨论(${item.reweetInfo!!.countDiscuss})")
                }
                // In a repost, tv_info holds the reposter's own text from item.title, while the
                // forwarded card shows the original entry's abstract.
                helper.setText(R.id.tv_info, item.title)
                helper.setText(R.id.tv_article_title_forward, item.reweetInfo!!.abstract)
                // Style 0 shows the article group only, and the attachment area is hidden.
                if (item.reweetInfo!!.style == 0) {
                    helper.setVisible(R.id.group_article_forward, true)
                    helper.setGone(R.id.layout_attach_forward, true)
                } else {
                    // With a non-zero style, any type other than 20 shows the article card plus
                    // one 1:1 thumbnail; type 20 hides the article card and shows only the media
                    // grid.
                    if (item.reweetInfo!!.type != 20) {
                        helper.setVisible(R.id.group_article_forward, true)
                        if (item.reweetInfo!!.attach != null && item.reweetInfo!!.attach!!.size > 0) {
                            helper.setGone(R.id.iv_image_forward_1_1, false)
                            helper.setGone(R.id.layout_attach_forward, false)
                            // Every other image variant is set gone before the 1:1 frame is shown,
                            // because a recycled row may still show the layout of another
                            // attachment count.
                            helper.setGone(R.id.iv_image_forward_16_9, true)
                            helper.setGone(R.id.iv_image_forward_4_3, true)
                            helper.setGone(R.id.layout_forward_2_pic, true)
                            helper.setGone(R.id.layout_forward_3_pic, true)

                            if (item.reweetInfo!!.attach == null) return

                            // Only the first attachment is shown, whatever the list size, and a
                            // tap reports index 0 with the full list.
                            helper.getView<ImageView>(R.id.iv_image_forward_1_1).loadFillet(context, item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_1_1)
                            helper.getView<ImageView>(R.id.iv_image_forward_1_1).setOnClickListener { v ->
                                imageAction.invoke(item.reweetInfo!!.attach!!, helper.getView<View>(R.id.iv_image_forward_1_1), 0)
                            }
                        } else {
                            helper.setGone(R.id.layout_attach_forward, true)
                        }
                    } else {
                        helper.setGone(R.id.group_article_forward, true)

                        if (item.reweetInfo!!.attach != null && item.reweetInfo!!.attach!!.size > 0) {
                            helper.setGone(R.id.iv_image_forward_1_1, true)
                            helper.setGone(R.id.layout_attach_forward, false)
                            // All variants, the 1:1 frame included, are reset to gone so that only
                            // the branch chosen below makes one visible.
                            helper.setGone(R.id.iv_image_forward_16_9, true)
                            helper.setGone(R.id.iv_image_forward_4_3, true)
                            helper.setGone(R.id.layout_forward_2_pic, true)
                            helper.setGone(R.id.layout_forward_3_pic, true)

                            if (item.reweetInfo!!.attach == null) {
                                return
                            }
                            // A single attachment picks its frame by aspect ratio; types other
                            // than 1 and 5 leave every image view hidden.
                            if (item.reweetInfo!!.attach!!.size == 1) {
                                if (item.reweetInfo!!.attach!!.get(0).type == 1) {//图片
                                    val w = item.reweetInfo!!.attach!!.get(0).width
                                    val h = item.reweetInfo!!.attach!!.get(0).height
                                    val df = DecimalFormat("0.00")//格式化小数
                                    // Rounds width over height to two decimals by formatting and
                                    // parsing with the same DecimalFormat; 1.25 or less uses the
                                    // 4:3 frame and anything wider 16:9, so 1000x800 gives 1.25
                                    // and 4:3, while 1200x900 gives 1.33 and 16:9.
                                    val num = df.format(w.toFloat() / h.toFloat())//返回的是String类型,
                                    if (df.parse(num).toFloat() <= 1.25f) {
                                        helper.getView<ImageView>(R.id.iv_image_forward_4_3).visibility = View.VISIBLE
                                        helper.getView<ImageView>(R.id.iv_image_forward_4_3).loadFillet(context, item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_4_3)
                                        helper.getView<ImageView>(R.id.iv_image_forward_4_3).setOnClickListener { v ->
                                            imageAction.invoke(item.reweetInfo!!.attach!!, helper.getView<View>(R.id.iv_image_forward_4_3), 0)
                                        }
                                    } else {
                                        helper.getView<ImageView>(R.id.iv_image_forward_16_9).visibility = View.VISIBLE
                                        helper.getView<ImageView>(R.id.iv_image_forward_16_9).loadFillet(context, item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_16_9)
                                        helper.getView<ImageView>(R.id.iv_image_forward_16_9).setOnClickListener { v ->
                                            imageAction.invoke(item.reweetInfo!!.attach!!, helper.getView<View>(R.id.iv_image_forward_16_9), 0)
                                        }
                                    }
                                } else if (item.reweetInfo!!.attach!!.get(0).type == 5) {//视频
                                    val w = item.reweetInfo!!.attach!!.get(0).width
                                    val h = item.reweetInfo!!.attach!!.get(0).height
                                    val df = DecimalFormat("0.00")//格式化小数
                                    // Type 5 attachments follow the same ratio rule as images,
                                    // load the attachment path rather than a cover, and open
                                    // through imageAction as well.
                                    val num = df.format(w.toFloat() / h.toFloat())//返回的是String类型,
                                    if (df.parse(num).toFloat() <= 1.25f) {
                                        helper.getView<ImageView>(R.id.iv_image_forward_4_3).visibility = View.VISIBLE
                                        helper.getView<ImageView>(R.id.iv_image_forward_4_3).loadFillet(context, item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_4_3)
                                        helper.getView<ImageView>(R.id.iv_image_forward_4_3).setOnClickListener { v ->
                                            imageAction.invoke(item.reweetInfo!!.attach!!, helper.getView<View>(R.id.iv_image_forward_4_3), 0)
                                        }
                                    } else {
                                        helper.getView<ImageView>(R.id.iv_image_forward_16_9).visibility = View.VISIBLE
                                        helper.getView<ImageView>(R.id.iv_image_forward_16_9).loadFillet(context, item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_16_9)
                                        helper.getView<ImageView>(R.id.iv_image_forward_16_9).setOnClickListener { v ->
                                            imageAction.invoke(item.reweetInfo!!.attach!!, helper.getView<View>(R.id.iv_image_forward_16_9), 0)
                                        }
                                    }
                                }
                            } else if (item.reweetInfo!!.attach!!.size == 2) {
                                // Two attachments show in two 1:1 frames and report indexes 0 and
                                // 1.
                                helper.setGone(R.id.layout_forward_2_pic, false)
                                helper.getView<ImageView>(R.id.iv_image_forward_2_2_1).loadFillet(context, item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_1_1)
                                helper.getView<ImageView>(R.id.iv_image_forward_2_2_2).loadFillet(context, item.reweetInfo!!.attach!!.get(1).path + "?x-image-process=style/md", R.mipmap.ic_image_default_1_1)
                                helper.getView<ImageView>(R.id.iv_image_forward_2_2_1).setOnClickListener { v ->
                                    imageAction.invoke(item.reweetInfo!!.attach!!, helper.getView<View>(R.id.iv_image_forward_2_2_1), 0)
                                }
                                helper.getView<ImageView>(R.id.iv_image_forward_2_2_2).setOnClickListener { v ->
                                    imageAction.invoke(item.reweetInfo!!.attach!!, helper.getView<View>(R.id.iv_image_forward_2_2_2), 1)
                                }
                            } else if (item.reweetInfo!!.attach!!.size >= 3) {
                                // Three or more show only the first three; the first frame uses
                                // the 3_1 placeholder and the other two use 3_2.
                                helper.getView<ImageView>(R.id.iv_image_forward_3_1).loadFillet(context, item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_3_1)
                                helper.getView<ImageView>(R.id.iv_image_forward_3_2).loadFillet(context, item.reweetInfo!!.attach!!.get(1).path + "?x-image-process=style/md", R.mipmap.ic_image_default_3_2)
                                helper.getView<ImageView>(R.id.iv_image_forward_3_3).loadFillet(context, item.reweetInfo!!.attach!!.get(2).path + "?x-image-process=style/md", R.mipmap.ic_image_default_3_2)

                                helper.getView<ImageView>(R.id.iv_image_forward_3_1).setOnClickListener { v ->
                                    imageAction.invoke(item.reweetInfo!!.attach!!, helper.getView<View>(R.id.iv_image_forward_3_1), 0)
                                }
                                helper.getView<ImageView>(R.id.iv_image_forward_3_2).setOnClickListener { v ->
                                    imageAction.invoke(item.reweetInfo!!.attach!!, helper.getView<View>(R.id.iv_image_forward_3_2), 1)
                                }
                                helper.getView<ImageView>(R.id.iv_image_forward_3_3).setOnClickListener { v ->
                                    imageAction.invoke(item.reweetInfo!!.attach!!, helper.getView<View>(R.id.iv_image_forward_3_3), 2)
                                }
                                helper.setGone(R.id.layout_forward_3_pic, false)
                                if (item.reweetInfo!!.attach!!.size > 3) {
                                    // The badge counts attachments beyond the three shown, so 5
                                    // attachments give "+2"; with exactly three it is hidden.
                                    helper.setText(R.id.iv_image_forward_3_picsize, "+" + (item.reweetInfo!!.attach!!.size - 3))
                                    helper.setGone(R.id.iv_image_forward_3_picsize, false)
                                } else {
                                    helper.setGone(R.id.iv_image_forward_3_picsize, true)
                                }
                            }
                        } else {
                            helper.setGone(R.id.layout_attach_forward, true)
                        }
                    }
                }
            } else {
                /*文本富文本处理*/
                helper.setText(R.id.tv_article_title, item.title)
                // The post's own text: a tap on the full-text span goes to quanwenction with this
                // row's adapter position at tap time.
                val tv_info = helper.getView<ListMoreTextView>(R.id.tv_info)
                tv_info.setOnAllSpanClickListener(object : MyClickSpan.OnAllSpanClickListener {
                    override fun onClick(widget: View) {
                        quanwenction.invoke(item, tv_info, helper.getAdapterPosition())
                    }
                })
                // Same topic-label rule as the repost branch, but taken from the post's own
                // topicInfo.
                val sb = StringBuffer()
                if (item.topicInfo != null) {
                    sb.append(item.topicInfo!!.name.orEmpty())
                }
                if (sb.toString().length > 0) {
                    helper.setText(R.id.tv_topic, sb.toString())
                    helper.setGone(R.id.tv_topic, false)
                    helper.getView<TextView>(R.id.tv_topic).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            topicAction.invoke(item.topicInfo!!.id)
                        }

                    })
                } else {
                    helper.setGone(R.id.tv_topic, true)
                }
                // Hides the repost card and shows the attachment area, which the style and type
                // checks below may hide again.
                helper.setGone(R.id.layout_forward, true)
                helper.setVisible(R.id.layout_attach, true)
                // Style 0 shows the abstract with the article group and hides the attachment
                // area.
                if (item.style == 0) {
                    helper.setText(R.id.tv_info, item.abstract)
                    helper.setGone(R.id.group_article, false)
                    helper.setGone(R.id.layout_attach, true)
                } else {
                    // With a non-zero style, any type other than 20 shows the abstract with the
                    // article group and one 1:1 thumbnail; type 20 puts the title in tv_info,
                    // hides the article group and shows the media grid.
                    if (item.type != 20) {
                        helper.setText(R.id.tv_info, item.abstract)
                        helper.setGone(R.id.group_article, false)
                        if (item.attach != null && item.attach!!.size > 0) {
                            helper.setGone(R.id.iv_image_1_1, false)
                            helper.setGone(R.id.layout_attach, false)
                            // Every variant, the video start icon included, is reset before the
                            // 1:1 frame is shown, so a recycled video row loses its icon.
                            helper.setGone(R.id.iv_image_16_9, true)
                            helper.setGone(R.id.iv_video_start, true)
                            helper.setGone(R.id.iv_image_4_3, true)
                            helper.setGone(R.id.layout_2_pic, true)
                            helper.setGone(R.id.layout_3_pic, true)

                            if (item.attach == null) {
                                return
                            }

                            helper.getView<ImageView>(R.id.iv_image_1_1).loadFillet(context, item.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_1_1)
                            helper.getView<ImageView>(R.id.iv_image_1_1).setOnClickListener { v ->
                                imageAction.invoke(item.attach!!, helper.getView<View>(R.id.iv_image_1_1), 0)
                            }
                        } else {
                            helper.setGone(R.id.layout_attach, true)
                        }
                    } else {
                        helper.setText(R.id.tv_info, item.title)
                        helper.setGone(R.id.group_article, true)

                        if (item.attach != null && item.attach!!.size > 0) {
                            helper.setGone(R.id.iv_image_1_1, true)
                            helper.setGone(R.id.layout_attach, false)
                            helper.setGone(R.id.iv_image_16_9, true)
                            helper.setGone(R.id.iv_video_start, true)
                            helper.setGone(R.id.iv_image_4_3, true)
                            helper.setGone(R.id.layout_2_pic, true)
                            helper.setGone(R.id.layout_3_pic, true)

                            if (item.attach == null) {
                                return
                            }
                            // Same layout rules as the repost grid, except that a single
                            // attachment of type 2 is a video that shows its cover with a start
                            // icon instead of following the ratio rule.
                            if (item.attach!!.size == 1) {
                                if (item.attach!!.get(0).type == 1) {//图片
                                    val w = item.attach!!.get(0).width
                                    val h = item.attach!!.get(0).height
                                    val df = DecimalFormat("0.00")//格式化小数
                                    val num = df.format(w.toFloat() / h.toFloat())//返回的是String类型,
                                    if (df.parse(num).toFloat() <= 1.25f) {
                                        helper.getView<ImageView>(R.id.iv_image_4_3).visibility = View.VISIBLE
                                        helper.getView<ImageView>(R.id.iv_image_4_3).loadFillet(context, item.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_4_3)
                                        helper.getView<ImageView>(R.id.iv_image_4_3).setOnClickListener { v ->
                                            imageAction.invoke(item.attach!!, helper.getView<View>(R.id.iv_image_4_3), 0)
                                        }
                                    } else {
                                        helper.getView<ImageView>(R.id.iv_image_16_9).visibility = View.VISIBLE
                                        helper.getView<ImageView>(R.id.iv_image_16_9).loadFillet(context, item.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_16_9)
                                        helper.getView<ImageView>(R.id.iv_image_16_9).setOnClickListener { v ->
                                            imageAction.invoke(item.attach!!, helper.getView<View>(R.id.iv_image_16_9), 0)
                                        }
                                    }
                                } else if (item.attach!!.get(0).type == 2) {//视频
                                    helper.getView<ImageView>(R.id.iv_image_16_9).visibility = View.VISIBLE
                                    helper.getView<ImageView>(R.id.iv_video_start).visibility = View.VISIBLE
                                    // The video frame always uses 16:9 and loads cover without the
                                    // URL suffix; its click listener is removed and clickable
                                    // cleared, so a listener from an earlier bind of this view can
                                    // no longer reach imageAction.
                                    helper.getView<ImageView>(R.id.iv_image_16_9).loadFillet(context, item.attach!!.get(0)?.cover, R.mipmap.ic_image_default_16_9)
                                    helper.getView<ImageView>(R.id.iv_image_16_9).setOnClickListener(null)
                                    helper.getView<ImageView>(R.id.iv_image_16_9).isClickable = false
                                }
                            } else if (item.attach!!.size == 2) {
                                helper.setGone(R.id.layout_2_pic, false)
                                helper.getView<ImageView>(R.id.iv_image_2_2_1).loadFillet(context, item.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_1_1)
                                helper.getView<ImageView>(R.id.iv_image_2_2_2).loadFillet(context, item.attach!!.get(1).path + "?x-image-process=style/md", R.mipmap.ic_image_default_1_1)
                                helper.getView<ImageView>(R.id.iv_image_2_2_1).setOnClickListener { v ->
                                    imageAction.invoke(item.attach!!, helper.getView<View>(R.id.iv_image_2_2_1), 0)
                                }
                                helper.getView<ImageView>(R.id.iv_image_2_2_2).setOnClickListener { v ->
                                    imageAction.invoke(item.attach!!, helper.getView<View>(R.id.iv_image_2_2_2), 1)
                                }
                            } else if (item.attach!!.size >= 3) {
                                helper.getView<ImageView>(R.id.iv_image_3_1).loadFillet(context, item.attach!!.get(0).path + "?x-image-process=style/md", R.mipmap.ic_image_default_3_1)
                                helper.getView<ImageView>(R.id.iv_image_3_2).loadFillet(context, item.attach!!.get(1).path + "?x-image-process=style/md", R.mipmap.ic_image_default_3_2)
                                helper.getView<ImageView>(R.id.iv_image_3_3).loadFillet(context, item.attach!!.get(2).path + "?x-image-process=style/md", R.mipmap.ic_image_default_3_2)

                                helper.getView<ImageView>(R.id.iv_image_3_1).setOnClickListener { v ->
                                    imageAction.invoke(item.attach!!, helper.getView<View>(R.id.iv_image_3_1), 0)
                                }
                                helper.getView<ImageView>(R.id.iv_image_3_2).setOnClickListener { v ->
                                    imageAction.invoke(item.attach!!, helper.getView<View>(R.id.iv_image_3_2), 1)
                                }
                                helper.getView<ImageView>(R.id.iv_image_3_3).setOnClickListener { v ->
                                    imageAction.invoke(item.attach!!, helper.getView<View>(R.id.iv_image_3_3), 2)
                                }
                                helper.setGone(R.id.layout_3_pic, false)
                                if (item.attach!!.size > 3) {
                                    helper.setText(R.id.iv_image_3_picsize, "+" + (item.attach!!.size - 3))
                                    helper.setGone(R.id.iv_image_3_picsize, false)
                                } else {
                                    helper.setGone(R.id.iv_image_3_picsize, true)
                                }
                            }
                        } else {
                            helper.setGone(R.id.layout_attach, true)
                        }
                    }
                }

            }
        } else if ("1" == feedtype) {
            // Copy row: only layout_copy is shown, with the poster loaded as given without a
            // suffix, then the content text and the author.
            helper.setGone(R.id.layout_article, true)
            helper.setGone(R.id.layout_trends, true)
            helper.setVisible(R.id.layout_copy, true)
            helper.setGone(R.id.layout_action, true)
            helper.setGone(R.id.viewline_trends, true)

            val ivpic = helper.getView<ImageView>(R.id.iv_copy_poster)
            ivpic.loadFillet(context, item.poster, R.mipmap.ic_image_default_wenan)
            helper.setText(R.id.tv_copy_content, item.content)
            helper.setText(R.id.tv_copy_author, item.author)

        } else {

        }
    }

    fun setTopicClick(inputCollectAction: (id: Int) -> Unit) {
        // The click listeners read this field when they fire, not when they are set, so a new
        // callback takes effect at the next tap without rebinding.
        this.topicAction = inputCollectAction
    }

    //imageAction
    fun setImageClick(inputCollectAction: (data: ArrayList<FollowFeedAttachInfo>, v: View, position: Int) -> Unit) {
        // Takes effect at the next image tap, on rows bound before or after this call.
        this.imageAction = inputCollectAction
    }

    fun setQuanwenClick(inputCollectAction: (item: FollowFeedEntity, v: View, position: Int) -> Unit) {
        // Used by the full-text span listener of non-repost posts only.
        this.quanwenction = inputCollectAction
    }

    fun setPraiseaClick(inputCollectAction: (item: FollowFeedEntity, v: View, position: Int) -> Unit) {
        // By the time this callback runs, isPraise, countPraise, the icon and the counter already
        // show the toggled state.
        this.praiseaction = inputCollectAction
    }
}
