/*
 * Binds each FollowFeedEntity into an item_follow_feed row. convert fills the author header, the
 * share, comment and praise counters and a praise toggle. It then takes a repost path, which fills
 * the layout_forward views from reweetInfo, or an original path, which fills layout_attach from
 * the entity itself. In each path, style 0 gives an article card, type 20 an image grid sized by
 * the attachment count, and any other type a square thumbnail. Clicks go to four callback fields
 * that start as no-ops and are replaced by the setters at the bottom.
 */
package com.draletor.app.ui.adapter

import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.loadCircle
import com.draletor.app.app.ext.loadFillet
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.ui.fragment.create.model.FollowFeedAttachInfo
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.weight.textview.ListMoreTextView
import com.draletor.app.utils.MySpannableString
import com.draletor.app.utils.StringUtils
import java.text.DecimalFormat

/**
 * The layout resource and the backing list go to BaseQuickAdapter, which inflates item_follow_feed
 * per row and calls convert with a recycled BaseViewHolder. Because holders are reused, the views
 * each branch needs are shown or hidden explicitly rather than relying on the layout defaults.
 */
class FeedStyle1Adapter(data: ArrayList<FollowFeedEntity>) :
    BaseQuickAdapter<FollowFeedEntity, BaseViewHolder>(
        R.layout.item_follow_feed,
        data
    ) {
    /**
     * Receives the topic id when a topic label is tapped. It is used by both the repost path (the
     * repost's topic) and the original path (the entity's own topic).
     */
    private var topicAction: ((Int) -> Unit) = {}
    /**
     * Receives the whole attachment list, the tapped ImageView and the zero-based index of the
     * tapped slot, so the host can open a viewer at that picture. Example: tapping the third cell
     * of a 5-image grid passes the 5-item list and index 2.
     */
    private var imageAction: ((ArrayList<FollowFeedAttachInfo>, View, Int) -> Unit) = { _, _, _ -> }
    /**
     * Fired from tv_info's all-span click in the original-post path only; the repost path never
     * sets that listener.
     */
    private var quanwenction: ((FollowFeedEntity, View, Int) -> Unit) = { _, _, _ -> }
    /**
     * Fired after the praise toggle has already changed the entity and the row. The host therefore
     * receives the post-toggle isPraise and countPraise.
     */
    private var praiseaction: ((FollowFeedEntity, View, Int) -> Unit) = { _, _, _ -> }

    /**
     * Applies the item animation for SettingUtil.getListMode() once, at construction. Within this
     * class it is not reapplied if the setting changes later.
     */
    init {
        setAdapterAnimation(SettingUtil.getListMode())
    }

    /**
     * Called once per bind, including rebinds of recycled holders. Every listener set here is
     * replaced on the next bind, so closures always capture the current item.
     */
    override fun convert(helper: BaseViewHolder, item: FollowFeedEntity) {

        // The whole header, meaning avatar, name, tag, follow button and imgvip, is set only when
        // userInfo is present. Otherwise those views keep whatever the holder last showed.
        if (item.userInfo != null) {
            // loadCircle gets the avatar URL with a fixed image-processing query suffix appended,
            // plus ic_avatar_default as the placeholder.
            helper.getView<ImageView>(R.id.iv_m_header).loadCircle(
                context,
                item.userInfo!!.avatar + "?x-image-process=style/sm11",
                R.mipmap.ic_avatar_default, false
            )
            helper.setText(R.id.tv_m_name, item.userInfo!!.nickName)
            // Status 0 turns tv_user_tag into a fixed status label in color_fbb554, switches
            // share, message and good to gray icons and disables layout_share and layout_goods. A
            // disabled view does not deliver touch clicks, so the praise listener below does not
            // fire for such rows.
            if (item.status == 0) {
                helper.setText(R.id.tv_user_tag, "审核中")
                helper.setTextColor(R.id.tv_user_tag, context.resources.getColor(R.color.color_fbb554))
                helper.setVisible(R.id.tv_user_tag, true)
                helper.setImageResource(R.id.item_share, R.mipmap.icon_share_gray)
                helper.setImageResource(R.id.item_message, R.mipmap.icon_message_gray)
                helper.setImageResource(R.id.item_good, R.mipmap.icon_good_gray)
                helper.setEnabled(R.id.layout_share,false)
                helper.setEnabled(R.id.layout_goods,false)

            } else {
                // For any other status, the tag shows the author's introduce text in color_999, or
                // is gone when introduce is empty. The action icons and layouts are reset to the
                // normal enabled state, which undoes a previous status-0 bind on a recycled
                // holder.
                if (StringUtils.isNotNull(item.userInfo!!.introduce)) {
                    helper.setVisible(R.id.tv_user_tag, true)
                    helper.setText(R.id.tv_user_tag, item.userInfo!!.introduce)
                    helper.setTextColor(R.id.tv_user_tag, context.resources.getColor(R.color.color_999))
                } else {
                    helper.setGone(R.id.tv_user_tag, true)
                }
                helper.setImageResource(R.id.item_share, R.mipmap.icon_share)
                helper.setImageResource(R.id.item_message, R.mipmap.icon_message)
                helper.setImageResource(R.id.item_good, R.mipmap.icon_good_n)
                helper.setEnabled(R.id.layout_share,true)
                helper.setEnabled(R.id.layout_goods,true)
            }
            Log.e("followUid ", "${item.userInfo!!.uid} ---- ${item?.userInfo!!.isFollow}")
            // Only isFollow == 1 hides the follow button. Any other value, including 0, shows it
            // with a fixed label, the color_fbb554 text color and the btn_follow background.
            if (1 == item.userInfo!!.isFollow) {
                helper.setGone(R.id.btn_follow, true)
            } else {
                helper.setVisible(R.id.btn_follow, true)
                helper.setText(R.id.btn_follow, "+ 关注")
                helper.setTextColor(R.id.btn_follow, context.resources.getColor(R.color.color_fbb554))
                helper.setBackgroundResource(R.id.btn_follow, R.drawable.btn_follow)
            }
            // imgvip is shown only when isOpenSharers is exactly 1 and is gone for any other
            // value.
            if(1==item.userInfo!!.isOpenSharers){
                helper.setVisible(R.id.imgvip,true)
            }else{
                helper.setGone(R.id.imgvip,true)
            }

        }
        // This runs after the status block, so the praise state decides item_good's icon, except
        // for a status 0 item, which keeps icon_good_gray.
        if (item.userInfo != null && item.status == 0) {
            helper.getView<ImageView>(R.id.item_good).setImageResource(R.mipmap.icon_good_gray)
        } else if (item.isPraise) {
            helper.getView<ImageView>(R.id.item_good).setImageResource(R.mipmap.ic_good_s)
        } else {
            helper.getView<ImageView>(R.id.item_good).setImageResource(R.mipmap.icon_good_n)
        }
        // All three counters use the same banding. 0 shows a fixed word label, 1 to 99 show the
        // number and 100 or more show "99+". Example: countShare 99 shows "99" and countShare 100
        // shows "99+".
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
        // The praise toggle changes the entity in place, then redraws only this row's icon and
        // count without notifying the adapter. The row stays consistent because the next bind
        // reads the same mutated fields.
        val layoutGoods = helper.getView<LinearLayout>(R.id.layout_goods)
        // Example: isPraise false with countPraise 99 becomes true with 100, so the label reads
        // "99+". Tapping again gives false with 99, and the label reads "99".
        layoutGoods.setOnClickListener {
            if (item.isPraise) {
                item.isPraise = false
                item.countPraise = item.countPraise - 1
            } else {
                item.isPraise = true
                item.countPraise = item.countPraise + 1
            }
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
            // helper.adapterPosition is read at click time, so it reflects any moves since the row
            // was bound rather than the position at bind time.
            praiseaction.invoke(item, layoutGoods, helper.adapterPosition)
        }
        // Forwarded posts use the forward layout, original posts the attach layout
        if (item.reweetInfo != null) {
            // The topic label is built from reweetInfo's topicInfo name. orEmpty turns a missing
            // name into "", so the label is hidden both when topicInfo is null and when its name
            // is null or empty.
            val tags = StringBuffer()
            if (item.reweetInfo!!.topicInfo != null) {
                tags.append(item.reweetInfo!!.topicInfo?.name.orEmpty())
            }
            if (tags.toString().length > 0) {
                helper.setText(R.id.tv_topic_forward, tags.toString())
                helper.setGone(R.id.tv_topic_forward, false)
                helper.getView<TextView>(R.id.tv_topic_forward).setOnClickListener {
                    // The click reads reweetInfo.topicInfo.id when tapped. It is attached only
                    // when a non-empty name exists, which implies topicInfo was non-null at bind
                    // time.
                    topicAction.invoke(item.reweetInfo!!.topicInfo!!.id)
                }
            } else {
                helper.setGone(R.id.tv_topic_forward, true)
            }
            // In BaseViewHolder, setGone(id, true) makes a view GONE and setGone(id, false) makes
            // it VISIBLE. Here the forward block is shown, the original-post attach block removed
            // and the article group hidden until the style and type checks below re-show it.
            helper.setVisible(R.id.layout_forward, true)
            helper.setGone(R.id.group_article_forward, true)
            helper.setGone(R.id.layout_attach, true)
            val forwardTextView = helper.getView<TextView>(R.id.tv_forward_text)
            if (item.reweetInfo != null) {
                val content = if (StringUtils.isNotNull(item.reweetInfo!!.title)) {
                    item.reweetInfo!!.title
                } else {
                    ""
                }
                // With a nickname, the text becomes "@name：" followed by the repost title. Without
                // one, only the title is shown, and a blank title becomes "".
                if (item.reweetInfo!!.userInfo != null && StringUtils.isNotNull(item.reweetInfo!!.userInfo!!.nickName)) {
                    val name = item.reweetInfo!!.userInfo!!.nickName
                    forwardTextView.setText("@" + name + "：" + content)
                    // The plain text is set first and read back, so MySpannableString works on the
                    // exact CharSequence shown. The local context shadows the adapter's and comes
                    // from the TextView itself.
                    val text = forwardTextView.text
                    val context = forwardTextView.getContext()
                    // Highlight the "@name：" prefix
                    forwardTextView.setText(
                        MySpannableString(context, text).first("@" + name + "：")
                            .textColor(R.color.color_296AD1)
                    )
                } else {
                    forwardTextView.setText(content)
                }

                // Unlike the three action counters, this discussion count is shown unclamped
                // inside the fixed label.
                helper.setText(
                    R.id.tv_discuss_forward,
                    "相关讨论(${item.reweetInfo!!.countDiscuss})"
                )
            }
            // On a repost, tv_info holds the reposter's own title and the article title slot holds
            // the reposted item's abstract.
            helper.setText(R.id.tv_info, item.title)
            helper.setText(R.id.tv_article_title_forward, item.reweetInfo!!.abstract)
            // style 0 is checked before type, so an article-style repost never reaches the image
            // grid. Its image slots are hidden here.
            if (item.reweetInfo!!.style == 0) {
                helper.setVisible(R.id.group_article_forward, true)
                helper.setGone(R.id.layout_attach_forward, true)
            } else if (item.reweetInfo!!.type == 20) {
                helper.setGone(R.id.group_article_forward, true)
                if (item.reweetInfo!!.attach != null && item.reweetInfo!!.attach!!.size > 0) {
                    helper.setGone(R.id.iv_image_forward_1_1, true)
                    helper.setGone(R.id.layout_attach_forward, false)
                    helper.setGone(R.id.iv_image_forward_16_9, true)
                    helper.setGone(R.id.iv_image_forward_4_3, true)
                    helper.setGone(R.id.layout_forward_2_pic, true)
                    helper.setGone(R.id.layout_forward_3_pic, true)

                    if (item.reweetInfo!!.attach == null)
                        return

                    // A single attachment of type 1 or type 5 is handled identically by aspect
                    // ratio. Any other type leaves every image slot hidden while
                    // layout_attach_forward itself stays shown.
                    if (item.reweetInfo!!.attach!!.size == 1) {
                        if (item.reweetInfo!!.attach!![0].type == 1) {
                            // The width/height ratio is rounded to two decimals through
                            // DecimalFormat and parsed back before the comparison. Example:
                            // 1000x800 gives "1.25", which is at most 1.25, so the 4:3 slot is
                            // used. 1200x900 gives "1.33", so the 16:9 slot is used. A raw 1.252
                            // rounds to "1.25" and also lands in 4:3.
                            var p =
                                DecimalFormat("0.00").format(
                                    item.reweetInfo!!.attach!![0].width.toFloat() / item.reweetInfo!!.attach!![0].height.toFloat()
                                )
                            if (DecimalFormat("0.00").parse(p).toFloat() <= 1.25f) {
                                val ivImage43 = helper.getView<ImageView>(R.id.iv_image_forward_4_3)
                                // The chosen single-image view is made VISIBLE directly, undoing
                                // the setGone above for this slot only.
                                ivImage43.visibility = View.VISIBLE
                                ivImage43.loadFillet(
                                    context, item.reweetInfo!!.attach!![0].path + "?x-image-process=style/md",
                                    R.mipmap.ic_image_default_4_3, false
                                )
                                ivImage43.setOnClickListener {
                                    imageAction.invoke(item.reweetInfo!!.attach!!, ivImage43, 0)
                                }
                            } else {
                                val ivImage169 = helper.getView<ImageView>(R.id.iv_image_forward_16_9)
                                ivImage169.visibility = View.VISIBLE
                                ivImage169.loadFillet(
                                    context, item.reweetInfo!!.attach!![0].path + "?x-image-process=style/md",
                                    R.mipmap.ic_image_default_16_9, false
                                )
                                ivImage169.setOnClickListener {
                                    imageAction.invoke(item.reweetInfo!!.attach!!, ivImage169, 0)
                                }
                            }
                        } else if (item.reweetInfo!!.attach!![0].type == 5) {
                            var p =
                                DecimalFormat("0.00").format(
                                    item.reweetInfo!!.attach!![0].width.toFloat() / item.reweetInfo!!.attach!![0].height.toFloat()
                                )
                            if (DecimalFormat("0.00").parse(p).toFloat() <= 1.25f) {
                                val ivImage43 = helper.getView<ImageView>(R.id.iv_image_forward_4_3)
                                ivImage43.visibility = View.VISIBLE
                                ivImage43.loadFillet(
                                    context,
                                    item.reweetInfo!!.attach!![0].path + "?x-image-process=style/md",
                                    R.mipmap.ic_image_default_4_3,
                                    false
                                )
                                ivImage43.setOnClickListener {
                                    imageAction.invoke(item.reweetInfo!!.attach!!, ivImage43, 0)
                                }
                            } else {
                                val ivImage169 = helper.getView<ImageView>(R.id.iv_image_forward_16_9)
                                ivImage169.visibility = View.VISIBLE
                                ivImage169.loadFillet(
                                    context,
                                    item.reweetInfo!!.attach!![0].path + "?x-image-process=style/md",
                                    R.mipmap.ic_image_default_16_9,
                                    false
                                )
                                ivImage169.setOnClickListener {
                                    imageAction.invoke(item.reweetInfo!!.attach!!, ivImage169, 0)
                                }
                            }
                        }

                    } else if (item.reweetInfo!!.attach!!.size == 2) {
                        // Two attachments fill both halves of layout_forward_2_pic. Each half
                        // reports its own index, 0 or 1, with the shared list.
                        helper.setGone(R.id.layout_forward_2_pic, false)

                        helper.getView<ImageView>(R.id.iv_image_forward_2_2_1).loadFillet(
                            context,
                            item.reweetInfo!!.attach!![0].path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_1_1, false
                        )
                        helper.getView<ImageView>(R.id.iv_image_forward_2_2_2).loadFillet(
                            context,
                            item.reweetInfo!!.attach!![1].path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_1_1, false
                        )
                        helper.getView<ImageView>(R.id.iv_image_forward_2_2_1).setOnClickListener {
                            imageAction.invoke(
                                item.reweetInfo!!.attach!!,
                                helper.getView(R.id.iv_image_forward_2_2_1),
                                0
                            )
                        }
                        helper.getView<ImageView>(R.id.iv_image_forward_2_2_2).setOnClickListener {
                            imageAction.invoke(
                                item.reweetInfo!!.attach!!,
                                helper.getView(R.id.iv_image_forward_2_2_2),
                                1
                            )
                        }
                    } else if (item.reweetInfo!!.attach!!.size >= 3) {
                        // Three or more attachments load only the first three, into one 3_1 cell
                        // and two 3_2 cells, with click indices 0, 1 and 2.
                        helper.getView<ImageView>(R.id.iv_image_forward_3_1).loadFillet(
                            context,
                            item.reweetInfo!!.attach!![0].path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_3_1, false
                        )
                        helper.getView<ImageView>(R.id.iv_image_forward_3_2).loadFillet(
                            context,
                            item.reweetInfo!!.attach!![1].path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_3_2, false
                        )
                        helper.getView<ImageView>(R.id.iv_image_forward_3_3).loadFillet(
                            context,
                            item.reweetInfo!!.attach!![2].path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_3_2, false
                        )
                        helper.getView<ImageView>(R.id.iv_image_forward_3_1).setOnClickListener {
                            imageAction.invoke(
                                item.reweetInfo!!.attach!!,
                                helper.getView(R.id.iv_image_forward_3_1),
                                0
                            )
                        }
                        helper.getView<ImageView>(R.id.iv_image_forward_3_2).setOnClickListener {
                            imageAction.invoke(
                                item.reweetInfo!!.attach!!,
                                helper.getView(R.id.iv_image_forward_3_2),
                                1
                            )
                        }
                        helper.getView<ImageView>(R.id.iv_image_forward_3_3).setOnClickListener {
                            imageAction.invoke(
                                item.reweetInfo!!.attach!!,
                                helper.getView(R.id.iv_image_forward_3_3),
                                2
                            )
                        }
                        helper.setGone(R.id.layout_forward_3_pic, false)

                        // The overflow badge shows how many attachments are not displayed.
                        // Example: 5 attachments show "+2", while exactly 3 hide the badge.
                        if (item.reweetInfo!!.attach!!.size > 3) {
                            helper.setText(
                                R.id.iv_image_forward_3_picsize,
                                "+" + (item.reweetInfo!!.attach!!.size - 3)
                            )
                            helper.setGone(R.id.iv_image_forward_3_picsize, false)
                        } else {
                            helper.setGone(R.id.iv_image_forward_3_picsize, true)
                        }
                    }
                } else {
                    helper.setGone(R.id.layout_attach_forward, true)
                }
            } else {
                // Any style other than 0 combined with any type other than 20 shows the article
                // group plus, when attachments exist, only the first one as a square thumbnail.
                // Further attachments are reachable only through imageAction's list.
                helper.setVisible(R.id.group_article_forward, true)
                if (item.reweetInfo!!.attach != null && item.reweetInfo!!.attach!!.size > 0) {
                    helper.setGone(R.id.iv_image_forward_1_1, false)
                    helper.setGone(R.id.layout_attach_forward, false)
                    helper.setGone(R.id.iv_image_forward_16_9, true)
                    helper.setGone(R.id.iv_image_forward_4_3, true)
                    helper.setGone(R.id.layout_forward_2_pic, true)
                    helper.setGone(R.id.layout_forward_3_pic, true)

                    if (item.reweetInfo!!.attach == null)
                        return

                    helper.getView<ImageView>(R.id.iv_image_forward_1_1).loadFillet(
                        context,
                        item.reweetInfo!!.attach!![0].path + "?x-image-process=style/md",
                        R.mipmap.ic_image_default_1_1, false
                    )
                    helper.getView<ImageView>(R.id.iv_image_forward_1_1).setOnClickListener {
                        imageAction.invoke(
                            item.reweetInfo!!.attach!!,
                            helper.getView(R.id.iv_image_forward_1_1),
                            0
                        )
                    }
                } else {
                    helper.setGone(R.id.layout_attach_forward, true)
                }
            }
        } else {

            // The original-post path sets tv_article_title from the title. The tv_info text itself
            // is chosen by the style and type checks below.
            helper.setText(R.id.tv_article_title, item.title)
            val tvInfo = helper.getView<ListMoreTextView>(R.id.tv_info)
            // The all-span listener is set on every original-post bind, so a recycled tv_info
            // always forwards to quanwenction with the current item and position.
            tvInfo.setOnAllSpanClickListener {
                quanwenction.invoke(item, tvInfo, helper.adapterPosition)
            }
            val tags = StringBuffer()

            // The same topic rule applies as on reposts: the label shows only for a non-null
            // topicInfo with a non-empty name, and a tap passes that topic's id.
            if (item.topicInfo == null) {
                helper.setGone(R.id.tv_topic, true)
            } else {
                if (item.topicInfo != null) {
                    tags.append(item.topicInfo?.name.orEmpty())
                }
                if (tags.toString().length > 0) {
                    helper.setText(R.id.tv_topic, tags.toString())
                    helper.setVisible(R.id.tv_topic, true)
                    helper.getView<TextView>(R.id.tv_topic).setOnClickListener {
                        topicAction.invoke(item.topicInfo!!.id)
                    }
                } else {
                    helper.setGone(R.id.tv_topic, true)
                }
            }
            // This mirrors the repost path: the forward block is gone and the attach block is
            // shown.
            helper.setGone(R.id.layout_forward, true)
            helper.setVisible(R.id.layout_attach, true)
            // style 0 takes precedence over type. tv_info shows the abstract and group_article is
            // shown, and layout_pub is hidden.
            if (item.style == 0) {
                helper.setText(R.id.tv_info, item.abstract)
                helper.setGone(R.id.group_article, false)
                helper.setGone(R.id.layout_pub, true)
            } else if (item.type == 20) {
                helper.setText(R.id.tv_info, item.title)
                helper.setGone(R.id.group_article, true)
                // All single-image slots, the video-start overlay and the multi-image layouts are
                // hidden first, so only the layout picked by the count below becomes visible.
                if (item.attach != null && item.attach!!.size > 0) {
                    helper.setGone(R.id.iv_image_1_1, true)
                    helper.setGone(R.id.layout_pub, false)
                    helper.setGone(R.id.iv_image_16_9, true)
                    helper.setGone(R.id.iv_video_start, true)
                    helper.setGone(R.id.iv_image_4_3, true)
                    helper.setGone(R.id.layout_2_pic, true)
                    helper.setGone(R.id.layout_3_pic, true)

                    if (item.attach == null)
                        return

                    if (item.attach!!.size == 1) {
                        if (item.attach!![0].type == 1) {
                            var p =
                                DecimalFormat("0.00").format(
                                    item.attach!![0].width.toFloat() / item.attach!![0].height.toFloat()
                                )
                            // This uses the same two-decimal ratio rule as the repost path. A
                            // ratio up to 1.25 uses iv_image_4_3, and anything wider uses
                            // iv_image_16_9.
                            if (DecimalFormat("0.00").parse(p).toFloat() <= 1.25f) {
                                val ivImage43 = helper.getView<ImageView>(R.id.iv_image_4_3)
                                ivImage43.visibility = View.VISIBLE
                                ivImage43.loadFillet(
                                    context, item.attach!![0].path + "?x-image-process=style/md",
                                    R.mipmap.ic_image_default_4_3, false
                                )
                                ivImage43.setOnClickListener {
                                    imageAction.invoke(item.attach!!, ivImage43, 0)
                                }
                            } else {
                                val ivImage169 = helper.getView<ImageView>(R.id.iv_image_16_9)
                                ivImage169.visibility = View.VISIBLE
                                ivImage169.loadFillet(
                                    context, item.attach!![0].path + "?x-image-process=style/md",
                                    R.mipmap.ic_image_default_16_9, false
                                )
                                ivImage169.setOnClickListener {
                                    imageAction.invoke(item.attach!!, ivImage169, 0)
                                }
                            }
                        } else if (item.attach!![0].type == 2) {
                            helper.getView<ImageView>(R.id.iv_image_16_9).visibility = View.VISIBLE
                            helper.getView<ImageView>(R.id.iv_video_start).visibility = View.VISIBLE
                            helper.getView<ImageView>(R.id.iv_image_16_9).loadFillet(
                                context, item.attach!![0]?.cover,
                                R.mipmap.ic_image_default_16_9, false
                            )
                            // The listener is cleared first and isClickable set false afterwards.
                            // Android's setOnClickListener marks a view clickable, so reversing
                            // the order would leave the slot clickable.
                            helper.getView<ImageView>(R.id.iv_image_16_9).setOnClickListener(null)
                            helper.getView<ImageView>(R.id.iv_image_16_9).isClickable = false
                        }
                        return
                    } else if (item.attach!!.size == 2) {
                        // Two attachments fill layout_2_pic. Each half passes its own index, 0 or
                        // 1, with the shared list.
                        helper.setGone(R.id.layout_2_pic, false)

                        helper.getView<ImageView>(R.id.iv_image_2_2_1).loadFillet(
                            context,
                            item.attach!![0].path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_1_1, false
                        )
                        helper.getView<ImageView>(R.id.iv_image_2_2_2).loadFillet(
                            context,
                            item.attach!![1].path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_1_1, false
                        )
                        helper.getView<ImageView>(R.id.iv_image_2_2_1).setOnClickListener {
                            imageAction.invoke(item.attach!!, helper.getView(R.id.iv_image_2_2_1), 0)
                        }
                        helper.getView<ImageView>(R.id.iv_image_2_2_2).setOnClickListener {
                            imageAction.invoke(item.attach!!, helper.getView(R.id.iv_image_2_2_2), 1)
                        }
                    } else if (item.attach!!.size >= 3) {
                        // Three or more attachments load the first three cells with click indices
                        // 0, 1 and 2. The rest are counted by the badge below.
                        helper.getView<ImageView>(R.id.iv_image_3_1).loadFillet(
                            context,
                            item.attach!![0].path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_3_1, false
                        )
                        helper.getView<ImageView>(R.id.iv_image_3_2).loadFillet(
                            context,
                            item.attach!![1].path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_3_2, false
                        )
                        helper.getView<ImageView>(R.id.iv_image_3_3).loadFillet(
                            context,
                            item.attach!![2].path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_3_2, false
                        )
                        helper.getView<ImageView>(R.id.iv_image_3_1).setOnClickListener {
                            imageAction.invoke(item.attach!!, helper.getView(R.id.iv_image_3_1), 0)
                        }
                        helper.getView<ImageView>(R.id.iv_image_3_2).setOnClickListener {
                            imageAction.invoke(item.attach!!, helper.getView(R.id.iv_image_3_2), 1)
                        }
                        helper.getView<ImageView>(R.id.iv_image_3_3).setOnClickListener {
                            imageAction.invoke(item.attach!!, helper.getView(R.id.iv_image_3_3), 2)
                        }
                        helper.setGone(R.id.layout_3_pic, false)

                        if (item.attach!!.size > 3) {
                            // Example: 7 attachments give "+4" on iv_image_3_picsize. Exactly 3
                            // hide it.
                            helper.setText(R.id.iv_image_3_picsize, "+" + (item.attach!!.size - 3))
                            helper.setGone(R.id.iv_image_3_picsize, false)
                        } else {
                            helper.setGone(R.id.iv_image_3_picsize, true)
                        }
                    }
                } else {
                    helper.setGone(R.id.layout_pub, true)
                }
            } else {
                // For other types, the abstract goes to tv_info and the article group is shown,
                // with the first attachment, if any, as a 1:1 thumbnail.
                helper.setText(R.id.tv_info, item.abstract)
                helper.setGone(R.id.group_article, false)
                if (item.attach != null && item.attach!!.size > 0) {
                    helper.setGone(R.id.iv_image_1_1, false)
                    helper.setGone(R.id.layout_pub, false)
                    helper.setGone(R.id.iv_image_16_9, true)
                    helper.setGone(R.id.iv_video_start, true)
                    helper.setGone(R.id.iv_image_4_3, true)
                    helper.setGone(R.id.layout_2_pic, true)
                    helper.setGone(R.id.layout_3_pic, true)

                    if (item.attach == null)
                        return

                    helper.getView<ImageView>(R.id.iv_image_1_1).loadFillet(
                        context,
                        item.attach!![0].path + "?x-image-process=style/md",
                        R.mipmap.ic_image_default_1_1, false
                    )
                    helper.getView<ImageView>(R.id.iv_image_1_1).setOnClickListener {
                        imageAction.invoke(item.attach!!, helper.getView(R.id.iv_image_1_1), 0)
                    }
                } else {
                    helper.setGone(R.id.layout_pub, true)
                }
            }
        }


    }

    /**
     * Html.ImageGetter that treats each source string as a decimal drawable resource id, parsed
     * with toInt and loaded from this adapter's resources. Bounds are set to the intrinsic size
     * because Html draws each image within its bounds.
     */
    var imageGetter: Html.ImageGetter = object : Html.ImageGetter {
        override fun getDrawable(source: String): Drawable {
            val d = source.toInt()
            val drawable = context.resources.getDrawable(d)
            drawable.setBounds(
                0, 0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight()
            )
            return drawable
        }
    }

    /**
     * Replaces the topic callback. Listeners read the field when clicked, so calling this after
     * rows are bound still affects later taps.
     */
    fun setTopicClick(inputCollectAction: ((Int) -> Unit)) {
        topicAction = inputCollectAction
    }

    /**
     * Replaces the image callback used by every image slot in both paths, except the type 2 cover,
     * which takes no clicks.
     */
    fun setImageClick(inputCollectAction: ((ArrayList<FollowFeedAttachInfo>, View, Int) -> Unit)) {
        imageAction = inputCollectAction
    }

    /**
     * Replaces the tv_info all-span callback, which is invoked only for original posts.
     */
    fun setQuanwenClick(inputCollectAction: ((FollowFeedEntity, View, Int) -> Unit)) {
        quanwenction = inputCollectAction
    }
    /**
     * Replaces the callback run after each praise toggle, once the entity and row already show the
     * new state.
     */
    fun setPraiseaClick(inputCollectAction: ((FollowFeedEntity, View, Int) -> Unit)) {
        praiseaction = inputCollectAction
    }
}
