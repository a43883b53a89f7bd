/*
 * Binds FollowFeedEntity rows into item_writingcenterlist for a RecyclerView through
 * BaseQuickAdapter, picking one of three blocks (layout_article, layout_trends, layout_offical)
 * from the adapter-wide feedtype string, so every row of one adapter takes the same branch. For
 * each row, convert first sets which sibling blocks are visible or gone and then fills the chosen
 * block from the entity. The trends branch also splits on whether the entry is a repost
 * (reweetInfo), then on style, type and attachment count, to choose a picture layout. Taps on
 * topics, pictures and the praise button go to three function fields that the host replaces
 * through the set…Click methods; until then they do nothing. feedtype is read on every bind, so it
 * should be set before rows are bound or refreshed.
 */
package com.draletor.app.ui.fragment.me.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.loadFillet
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.ui.fragment.create.model.FollowFeedAttachInfo
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.utils.MySpannableString
import com.draletor.app.utils.StringUtils
import com.shehuan.niv.NiceImageView
import java.text.DecimalFormat

/**
 * Uses one row layout for every entry, holding all three blocks, and the data list passed in
 * becomes the adapter's backing list.
 */
class WritingCenterAdapter(data: ArrayList<FollowFeedEntity>) :
    BaseQuickAdapter<FollowFeedEntity, BaseViewHolder>(R.layout.item_writingcenterlist, data) {
    init {
        // Runs once at construction, so the list animation follows the SettingUtil mode read at
        // that moment; later changes to that setting do not reach an existing adapter.
        setAdapterAnimation(SettingUtil.getListMode())
    }

    /**
     * Chooses the convert branch: "0", "2" and "1" each select one block. Any other value,
     * including the default empty string, matches no branch, so convert then changes nothing and
     * the row shows only what its XML or an earlier bind left.
     */
    var feedtype: String = ""

    /**
     * Called once per bind, and again for each recycled holder, so every branch sets visibility
     * explicitly instead of relying on the layout's defaults.
     */
    override fun convert(helper: BaseViewHolder, item: FollowFeedEntity) {


        // Article mode shows only layout_article; the trends block, the action bar and its divider
        // are hidden.
        if (feedtype == "0") {
            // The cast needs item_image to be a NiceImageView in the layout; any other view type
            // makes this line throw ClassCastException.
            val imageView = helper.getView<View>(R.id.item_image) as NiceImageView
            helper.setVisible(R.id.layout_article, true)
            helper.setGone(R.id.layout_trends, true)
            helper.setGone(R.id.layout_offical, true)
            helper.setGone(R.id.layout_action, true)
            helper.setGone(R.id.viewline_trends, true)

            helper.setText(R.id.item_articletitle, item.title)
            helper.setText(R.id.item_articlecontent, item.abstract)
            helper.setText(R.id.item_articletime, item.lastmodifytime)
            val item_articlestate = helper.getView<TextView>(R.id.item_articlestate)
            // Only statuses 0 and 1 set the label's text, background and colour; any other status
            // leaves the label as it already was.
            if (item.status == 0) {
                item_articlestate.setText("审核中")
                item_articlestate.setBackgroundResource(R.drawable.bg_writingcenter_article_audio)
                item_articlestate.setTextColor(context.resources.getColor(R.color.color_fbb554))

            } else if (item.status == 1) {
                item_articlestate.setText("已发布")
                item_articlestate.setBackgroundResource(R.drawable.bg_writingcenter_article_published)
                item_articlestate.setTextColor(context.resources.getColor(R.color.color_666666))
            }
            // Loads the cover only when bigPic is non-empty; otherwise the image view is removed
            // from layout so the text fills the row.
            if (StringUtils.isNotNull(item.bigPic)) {
                // Glide.with(imageView) ties the request to the view's lifecycle, and into()
                // replaces any load still pending on a recycled view. The same query suffix is
                // appended to every remote picture URL in this adapter, except the video cover
                // further down.
                Glide.with(imageView).load(item.bigPic + "?x-image-process=style/md")
                    .placeholder(R.drawable.img_placeholder_item).into(imageView)
                imageView.setVisibility(View.VISIBLE)

            } else {
                imageView.setVisibility(View.GONE)
            }
        } else if (feedtype == "2") {
            helper.setGone(R.id.layout_article, true)
            helper.setVisible(R.id.layout_trends, true)
            helper.setGone(R.id.layout_offical, true)
            helper.setVisible(R.id.layout_action, true)
            helper.setVisible(R.id.viewline_trends, true)
            val item_officalstate = helper.getView<ImageView>(R.id.item_trendsstate)
            helper.setText(R.id.tv_info, item.title)
            // The status badge has three cases: 0 shows the audit icon, 1 hides the badge, 5 shows
            // the fail icon. Any other status leaves the badge unchanged.
            if (item.status == 0) {
                item_officalstate.setImageResource(R.mipmap.ic_offical_audio)
                item_officalstate.setVisibility(View.VISIBLE)

            } else if (item.status == 1) {
                item_officalstate.setVisibility(View.GONE)

            } else if (item.status == 5) {
                item_officalstate.setImageResource(R.mipmap.ic_offical_fail)
                item_officalstate.setVisibility(View.VISIBLE)

            }

            // The praise icon follows item.isPraise at bind time, and the click handler below
            // switches it again without a rebind.
            if (item.isPraise) {
                helper.getView<ImageView>(R.id.item_good).setImageResource(R.mipmap.ic_good_s)
            } else {
                helper.getView<ImageView>(R.id.item_good).setImageResource(R.mipmap.icon_good_n)
            }

            // The three counters share one rule: 0 shows a fixed word, 100 or more shows "99+",
            // and anything else shows the number. For example 0 shows the word, 57 shows "57", 99
            // shows "99" and 150 shows "99+".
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
            // A fresh listener is set on every bind and replaces the previous one. It captures
            // this item and this holder, so a recycled holder always acts on the entry bound last.
            val layoutGoods = helper.getView<LinearLayout>(R.id.layout_goods)
            layoutGoods.setOnClickListener(View.OnClickListener {
                // Updates the entity in place before any callback runs, so the list data already
                // holds the new state. For example, an unpraised item with countPraise 99 goes to
                // true and 100 and now shows "99+"; tapping again gives false and 99.
                if (item.isPraise) {
                    item.isPraise = false
                    item.countPraise = item.countPraise - 1
                } else {
                    item.isPraise = true
                    item.countPraise = item.countPraise + 1
                }
                // Repeats the bind-time icon and count rules here so the row updates right away
                // without notifyItemChanged.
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
                // The host learns of the change only after the local toggle. adapterPosition is
                // read when the tap happens and can be RecyclerView.NO_POSITION if the holder is
                // no longer bound.
                praiseaction(item, layoutGoods, helper.adapterPosition)
            })

            // A non-null reweetInfo marks a repost. The row then shows the forwarded card
            // (layout_forward) and hides the poster's own topic and attachment block. The else
            // branch further down binds the entry's own content instead.
            if (item.reweetInfo != null) {
                //根据数据类型绑定转发布局
                var buffer: StringBuffer = StringBuffer()
                // The forwarded topic name is collected into a buffer. orEmpty turns a null name
                // into "", so the length test below hides the topic chip both when topicInfo is
                // null and when its name is null.
                if (item.reweetInfo!!.topicInfo != null) {
                    buffer.append(item.reweetInfo!!.topicInfo!!.name.orEmpty())
                }
                if (buffer.toString().length > 0) {
                    helper.setText(R.id.tv_topic_forward, buffer.toString())
                    helper.setGone(R.id.tv_topic_forward, false)
                    helper.getView<TextView>(R.id.tv_topic_forward).setOnClickListener {
                        // topicInfo is read again when the tap happens, not at bind time, and its
                        // id is passed to whatever callback setTopicClick installed last.
                        topicAction(item!!.reweetInfo!!.topicInfo!!.id)
                    }
                } else
                    helper.setGone(R.id.tv_topic_forward, true)

                // Shows the forward card, and hides the direct attachment block and the direct
                // topic chip so that only the reposted content is shown.
                helper.setVisible(R.id.layout_forward, true)
                helper.setGone(R.id.layout_attach, true);
                helper.setGone(R.id.tv_topic, true);
                val tv_forward_text = helper.getView<TextView>(R.id.tv_forward_text)
                // Always true here, because the enclosing block already checked reweetInfo.
                if (item.reweetInfo != null) {
                    var content = ""
                    // content stays "" unless the forwarded title is non-empty, so a repost with
                    // no title shows just the "@name：" prefix, or nothing at all when there is no
                    // nickname.
                    if (StringUtils.isNotNull(item.reweetInfo!!.title)) {
                        content = item.reweetInfo!!.title.toString()
                    }
                    if (item.reweetInfo!!.userInfo != null) {
                        if (StringUtils.isNotNull(item.reweetInfo!!.userInfo!!.nickName)) {
                            val atFrom = item.reweetInfo!!.userInfo!!.nickName;

                            // Builds "@" + nickname + "：" + title, e.g. nickname Ann and title Hi
                            // give "@Ann：Hi". The text is then read back and wrapped so that the
                            // exact prefix string can be passed to MySpannableString.first with
                            // color_296AD1.
                            tv_forward_text.setText("@" + atFrom + "：" + content)
                            val s = tv_forward_text.getText()
                            val context = tv_forward_text.getContext()
                            tv_forward_text.setText(
                                MySpannableString(context, s).first("@" + atFrom + "：")
                                    .textColor(R.color.color_296AD1)
                            )
                        } else {
                            // A nickname that is null or empty falls back to the plain title with
                            // no prefix or span.
                            tv_forward_text.setText(content)

                        }
                    } else {
                        tv_forward_text.setText(content)

                    }
                    // The discussion label has the form label(n), with n taken from the forwarded
                    // entry's countDiscuss, e.g. a count of 12 is shown as 12 in brackets after
                    // the label.
                    helper.setText(
                        R.id.tv_discuss_forward,
                        "相关讨论(" + item.reweetInfo!!.countDiscuss + ")"
                    );
                }
                helper.setText(
                    R.id.tv_discuss_forward,
                    "相关讨论(" + item.reweetInfo!!.countDiscuss + ")"
                );
                // Style 0 shows only the abstract and hides the forward attachment block. A type
                // other than 20 shows at most the first attachment, in the square slot. Type 20
                // gets the full one-, two- or three-picture layouts.
                if (item.style == 0) {
                    // Style 0 shows the abstract only and hides the forwarded attachment area,
                    // whatever the attachment count.
                    helper.setText(R.id.tv_info, item.abstract)
                    helper.setGone(R.id.layout_attach_forward, true)
                } else if (item.type != 20) {
                    helper.setText(R.id.tv_info, item.abstract)
                    // Any type other than 20 shows only the first attachment in the square 1_1
                    // slot. Every other slot is hidden first, so sizes left from a recycled row
                    // cannot show through.
                    if (item.reweetInfo!!.attach != null && item.reweetInfo!!.attach!!.size > 0) {
                        helper.setGone(R.id.iv_image_forward_1_1, false)
                        helper.setGone(R.id.layout_attach_forward, false)
                        helper.setGone(R.id.iv_image_forward_16_9, true)
                        helper.setGone(R.id.iv_image_forward_4_3, true)
                        helper.setGone(R.id.layout_forward_2_pic, true)
                        helper.setGone(R.id.layout_forward_3_pic, true)
                        if (item.reweetInfo!!.attach == null) {
                            return
                        }
                        // loadFillet is the app's image-loading extension. Its last argument is
                        // the placeholder, picked to match the slot's shape.
                        val icon: ImageView = helper.getView(R.id.iv_image_forward_1_1);
                        icon.loadFillet(
                            context,
                            item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_1_1
                        )
                        // Each picture tap passes the whole attachment list plus the tapped index,
                        // so the receiver can open a gallery at that picture; here the index is
                        // always 0.
                        helper.getView<ImageView>(R.id.iv_image_forward_1_1).setOnClickListener {
                            imageAction(
                                item!!.reweetInfo!!.attach!!,
                                helper.getView(R.id.iv_image_forward_1_1),
                                0
                            )
                        }
                    } else
                        helper.setGone(R.id.layout_attach_forward, true)

                } else {
                    // Type 20 shows the title rather than the abstract and chooses a layout from
                    // the number of attachments: 1, 2, or 3 and more.
                    helper.setText(R.id.tv_info, item.title)
                    if (item.reweetInfo!!.attach != null && item.reweetInfo!!.attach!!.size > 0) {
                        // All picture slots are hidden first, including the 1_1 slot, so the count
                        // branches below only need to reveal their own slot.
                        helper.setGone(R.id.iv_image_forward_1_1, true)
                        helper.setGone(R.id.layout_attach_forward, false)
                        helper.setGone(R.id.iv_image_forward_16_9, true)
                        helper.setGone(R.id.iv_image_forward_4_3, true)
                        helper.setGone(R.id.layout_forward_2_pic, true)
                        helper.setGone(R.id.layout_forward_3_pic, true)
                        if (item.reweetInfo!!.attach == null) {
                            return
                        }
                        // With one attachment, only type 1 gets a picture. Any other type leaves
                        // every slot hidden even though layout_attach_forward is visible.
                        if (item.reweetInfo!!.attach!!.size == 1) {
                            if (item.reweetInfo!!.attach!!.get(0).type == 1) {
                                // 处理图片大小


                                var imgWidth = item.reweetInfo!!.attach!!.get(0).width
                                var imgHeight = item.reweetInfo!!.attach!!.get(0).height
                                // The aspect ratio is rounded to two decimals by formatting and
                                // then parsing with the same DecimalFormat, so the round trip uses
                                // the default locale's separators at both ends.
                                val df = DecimalFormat("0.00")
                                val imageRatioStr: String = df.format(
                                    imgWidth.toFloat() / imgHeight.toFloat()
                                )
                                var imageRatio: Float = df.parse(imageRatioStr).toFloat()
                                // A ratio of at most 1.25 (square, portrait, or slightly wide)
                                // uses the 4_3 slot; anything wider uses 16_9. For example
                                // 1080x1080 gives 1.00 and uses 4_3, 1250x1000 gives exactly 1.25
                                // and uses 4_3, and 1920x1080 gives 1.78 and uses 16_9.
                                if (imageRatio <= 1.25f) {
                                    val icon: ImageView = helper.getView(R.id.iv_image_forward_4_3)
                                    icon.setVisibility(View.VISIBLE)
                                    icon.loadFillet(
                                        context,
                                        item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md",
                                        R.mipmap.ic_image_default_4_3
                                    )
                                    icon.setOnClickListener {
                                        imageAction(item!!.reweetInfo!!.attach!!, icon, 0)
                                    }

                                } else {
                                    val icon: ImageView = helper.getView(R.id.iv_image_forward_16_9)
                                    icon.setVisibility(View.VISIBLE)
                                    icon.loadFillet(
                                        context,
                                        item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md",
                                        R.mipmap.ic_image_default_16_9
                                    )
                                    icon.setOnClickListener {
                                        imageAction(item!!.reweetInfo!!.attach!!, icon, 0)
                                    }
                                }
                            }

                        } else if (item.reweetInfo!!.attach!!.size == 2) {
                            // Two attachments reveal the two-picture row and load both squares,
                            // with tap indexes 0 and 1.
                            helper.setGone(R.id.layout_forward_2_pic, false)
                            val icon1: ImageView = helper.getView(R.id.iv_image_forward_2_2_1)
                            icon1.loadFillet(
                                context,
                                item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md",
                                R.mipmap.ic_image_default_1_1
                            )
                            val icon2: ImageView = helper.getView(R.id.iv_image_forward_2_2_2)
                            icon2.loadFillet(
                                context,
                                item.reweetInfo!!.attach!!.get(1).path + "?x-image-process=style/md",
                                R.mipmap.ic_image_default_1_1
                            )
                            helper.getView<ImageView>(R.id.iv_image_forward_2_2_1)
                                .setOnClickListener {
                                    imageAction(
                                        item!!.reweetInfo!!.attach!!,
                                        helper.getView(R.id.iv_image_forward_2_2_1),
                                        0
                                    )
                                }
                            helper.getView<ImageView>(R.id.iv_image_forward_2_2_2)
                                .setOnClickListener {
                                    imageAction(
                                        item!!.reweetInfo!!.attach!!,
                                        helper.getView(R.id.iv_image_forward_2_2_2),
                                        1
                                    )
                                }
                        } else if (item.reweetInfo!!.attach!!.size >= 3) {
                            // Three or more attachments show only the first three: a wider first
                            // slot (3_1 placeholder) and two smaller ones. Tap indexes 0 to 2
                            // point into the full list.
                            val icon1: ImageView = helper.getView(R.id.iv_image_forward_3_1)
                            icon1.loadFillet(
                                context,
                                item.reweetInfo!!.attach!!.get(0).path + "?x-image-process=style/md",
                                R.mipmap.ic_image_default_3_1
                            )
                            val icon2: ImageView = helper.getView(R.id.iv_image_forward_3_2)
                            icon2.loadFillet(
                                context,
                                item.reweetInfo!!.attach!!.get(1).path + "?x-image-process=style/md",
                                R.mipmap.ic_image_default_3_2
                            )
                            val icon3: ImageView = helper.getView(R.id.iv_image_forward_3_3)
                            icon3.loadFillet(
                                context,
                                item.reweetInfo!!.attach!!.get(2).path + "?x-image-process=style/md",
                                R.mipmap.ic_image_default_3_2
                            )
                            helper.getView<ImageView>(R.id.iv_image_forward_3_1)
                                .setOnClickListener {
                                    imageAction(
                                        item!!.reweetInfo!!.attach!!,
                                        helper.getView(R.id.iv_image_forward_3_1),
                                        0
                                    )
                                }
                            helper.getView<ImageView>(R.id.iv_image_forward_3_2)
                                .setOnClickListener {
                                    imageAction(
                                        item!!.reweetInfo!!.attach!!,
                                        helper.getView(R.id.iv_image_forward_3_2),
                                        1
                                    )
                                }
                            helper.getView<ImageView>(R.id.iv_image_forward_3_3)
                                .setOnClickListener {
                                    imageAction(
                                        item!!.reweetInfo!!.attach!!,
                                        helper.getView(R.id.iv_image_forward_3_3),
                                        2
                                    )
                                }
                            helper.setGone(R.id.layout_forward_3_pic, false)
                            // The badge counts the pictures not shown. For example five
                            // attachments give "+2"; with exactly three the badge is hidden.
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
                    } else
                        helper.setGone(R.id.layout_attach_forward, true);
                }
            } else {
                //绑定话题
                var buffer: StringBuffer = StringBuffer()
                // Not a repost: the entry's own topic goes into tv_topic, with the same orEmpty
                // and length rule as the forwarded chip.
                if (item.topicInfo != null) {
                    buffer.append(item.topicInfo!!.name.orEmpty())
                }

                if (buffer.toString().length > 0) {
                    helper.setText(R.id.tv_topic, buffer.toString())
                    helper.setGone(R.id.tv_topic, false)
                    helper.getView<TextView>(R.id.tv_topic).setOnClickListener {
                        topicAction(item!!.topicInfo!!.id)
                    }
                } else
                    helper.setGone(R.id.tv_topic, true)
                // Hides the forward card and shows the direct attachment block. The style and type
                // branches below may hide that block again.
                helper.setGone(R.id.layout_forward, true)
                helper.setVisible(R.id.layout_attach, true);
                //根据数据类型绑定附件布局
                if (item.style == 0) {
                    // Style 0 shows the abstract with no attachment area, the same as the
                    // forwarded case.
                    helper.setText(R.id.tv_info, item.abstract)
                    helper.setGone(R.id.layout_attach, true)
                } else if (item.type != 20) {
                    helper.setText(R.id.tv_info, item.abstract)
                    // Types other than 20 show only the first attachment in the 1_1 slot. The
                    // video play overlay is hidden as well, because this block can host a video
                    // cover.
                    if (item.attach != null && item.attach!!.size > 0) {
                        helper.setGone(R.id.iv_image_1_1, false)
                        helper.setGone(R.id.layout_attach, false)
                        helper.setGone(R.id.iv_image_16_9, true)
                        helper.setGone(R.id.iv_video_start, true)
                        helper.setGone(R.id.iv_image_4_3, true)
                        helper.setGone(R.id.layout_2_pic, true)
                        helper.setGone(R.id.layout_3_pic, true)
                        if (item.attach == null) {
                            return
                        }
                        val icon: ImageView = helper.getView(R.id.iv_image_1_1)
                        icon.loadFillet(
                            context,
                            item.attach!!.get(0).path + "?x-image-process=style/md",
                            R.mipmap.ic_image_default_1_1
                        )
                        helper.getView<ImageView>(R.id.iv_image_1_1).setOnClickListener {
                            imageAction(
                                item!!.attach!!,
                                helper.getView(R.id.iv_image_1_1),
                                0
                            )
                        }
                    } else
                        helper.setGone(R.id.layout_attach, true)

                } else {
                    // Type 20 uses the same count-based layouts as the forwarded card. It also
                    // hides iv_video_start, which only the single-video case shows again.
                    helper.setText(R.id.tv_info, item.title)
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
                        if (item.attach!!.size == 1) {
                            // Type 1 is a picture and is placed by the same 1.25 ratio rule as the
                            // forwarded single picture.
                            if (item.attach!!.get(0).type == 1) {
                                // 处理图片大小


                                var imgWidth = item.attach!!.get(0).width
                                var imgHeight = item.attach!!.get(0).height
                                val df = DecimalFormat("0.00")
                                val imageRatioStr: String = df.format(
                                    imgWidth.toFloat() / imgHeight.toFloat()
                                )
                                var imageRatio: Float = df.parse(imageRatioStr).toFloat()
                                if (imageRatio <= 1.25f) {
                                    val icon: ImageView = helper.getView(R.id.iv_image_4_3)
                                    icon.setVisibility(View.VISIBLE)
                                    icon.loadFillet(
                                        context,
                                        item.attach!!.get(0).path + "?x-image-process=style/md",
                                        R.mipmap.ic_image_default_4_3
                                    )
                                    icon.setOnClickListener {
                                        imageAction(item!!.attach!!, icon, 0)
                                    }

                                } else {
                                    val icon: ImageView = helper.getView(R.id.iv_image_16_9)
                                    icon.setVisibility(View.VISIBLE)
                                    icon.loadFillet(
                                        context,
                                        item.attach!!.get(0).path + "?x-image-process=style/md",
                                        R.mipmap.ic_image_default_16_9
                                    )
                                    icon.setOnClickListener {
                                        imageAction(item!!.attach!!, icon, 0)
                                    }

                                }
                            } else if (item.attach!!.get(0).type == 2) {
                                helper.getView<ImageView>(R.id.iv_image_16_9).setVisibility(View.VISIBLE)
                                // The listener is cleared and clicks are turned off because a
                                // recycled holder may still carry the picture tap handler from a
                                // type 1 bind, which would open the video's cover as a gallery.
                                helper.getView<ImageView>(R.id.iv_image_16_9).setOnClickListener(null)
                                helper.getView<ImageView>(R.id.iv_image_16_9).isClickable = false
                                helper.getView<ImageView>(R.id.iv_video_start)
                                    .setVisibility(View.VISIBLE)
                                helper.getView<ImageView>(R.id.iv_image_16_9).loadFillet(
                                    context,
                                    item.attach!!.get(0)?.cover
                                )
                            }

                        } else if (item.attach!!.size == 2) {
                            // The two-picture layout matches the forwarded one, using the entry's
                            // own attach list and tap indexes 0 and 1.
                            helper.setGone(R.id.layout_2_pic, false)
                            val icon1: ImageView = helper.getView(R.id.iv_image_2_2_1)
                            icon1.loadFillet(
                                context,
                                item.attach!!.get(0).path + "?x-image-process=style/md",
                                R.mipmap.ic_image_default_1_1
                            )
                            val icon2: ImageView = helper.getView(R.id.iv_image_2_2_2)
                            icon2.loadFillet(
                                context,
                                item.attach!!.get(1).path + "?x-image-process=style/md",
                                R.mipmap.ic_image_default_1_1
                            )
                            helper.getView<ImageView>(R.id.iv_image_2_2_1).setOnClickListener {
                                imageAction(
                                    item!!.attach!!,
                                    helper.getView(R.id.iv_image_2_2_1),
                                    0
                                )
                            }
                            helper.getView<ImageView>(R.id.iv_image_2_2_2).setOnClickListener {
                                imageAction(
                                    item!!.attach!!,
                                    helper.getView(R.id.iv_image_2_2_2),
                                    1
                                )
                            }
                        } else if (item.attach!!.size >= 3) {
                            // Three or more pictures show the first three. Taps pass indexes 0 to
                            // 2 into the full attach list, so the receiver can show the pictures
                            // that are not shown here.
                            val icon1: ImageView = helper.getView(R.id.iv_image_3_1)
                            icon1.loadFillet(
                                context,
                                item.attach!!.get(0).path + "?x-image-process=style/md",
                                R.mipmap.ic_image_default_3_1
                            )
                            val icon2: ImageView = helper.getView(R.id.iv_image_3_2)
                            icon2.loadFillet(
                                context,
                                item.attach!!.get(1).path + "?x-image-process=style/md",
                                R.mipmap.ic_image_default_3_2
                            )
                            val icon3: ImageView = helper.getView(R.id.iv_image_3_3)
                            icon3.loadFillet(
                                context,
                                item.attach!!.get(2).path + "?x-image-process=style/md",
                                R.mipmap.ic_image_default_3_2
                            )
                            helper.getView<ImageView>(R.id.iv_image_3_1).setOnClickListener {
                                imageAction(
                                    item!!.attach!!,
                                    helper.getView(R.id.iv_image_3_1),
                                    0
                                )
                            }
                            helper.getView<ImageView>(R.id.iv_image_3_2).setOnClickListener {
                                imageAction(
                                    item!!.attach!!,
                                    helper.getView(R.id.iv_image_3_2),
                                    1
                                )
                            }
                            helper.getView<ImageView>(R.id.iv_image_3_3).setOnClickListener {
                                imageAction(
                                    item!!.attach!!,
                                    helper.getView(R.id.iv_image_3_3),
                                    2
                                )
                            }
                            helper.setGone(R.id.layout_3_pic, false)
                            // The extra-picture badge shows the hidden remainder, e.g. four
                            // attachments give "+1"; with three it is hidden.
                            if (item.attach!!.size > 3) {
                                helper.setText(
                                    R.id.iv_image_3_picsize,
                                    "+" + (item.attach!!.size - 3)
                                )
                                helper.setGone(R.id.iv_image_3_picsize, false)
                            } else {
                                helper.setGone(R.id.iv_image_3_picsize, true)
                            }
                        }
                    } else
                        helper.setGone(R.id.layout_attach, true);
                }
            }
        } else if (feedtype == "1") {
            // Mode "1" shows only layout_offical and hides the trends action bar and divider.
            helper.setGone(R.id.layout_article, true)
            helper.setGone(R.id.layout_trends, true)
            helper.setVisible(R.id.layout_offical, true)
            helper.setGone(R.id.layout_action, true)
            helper.setGone(R.id.viewline_trends, true)

            val layout_officalimage = helper.getView<FrameLayout>(R.id.layout_officalimage)
            val imageView = helper.getView<ImageView>(R.id.item_officalimage)
            val item_officalstate = helper.getView<ImageView>(R.id.item_officalstate)
            val item_officalstate2 = helper.getView<ImageView>(R.id.item_officalstate2)
            // Two status icons exist: item_officalstate sits with the poster, and
            // item_officalstate2 is used when there is no poster. Exactly one is made visible
            // here, based on whether the poster is empty.
            if (StringUtils.isEmpty(item.poster)) {
                layout_officalimage.setVisibility(View.GONE)
                item_officalstate.setVisibility(View.GONE)
                item_officalstate2.setVisibility(View.VISIBLE)
                imageView.setVisibility(View.GONE)
            } else {
                layout_officalimage.setVisibility(View.VISIBLE)
                item_officalstate.setVisibility(View.VISIBLE)
                item_officalstate2.setVisibility(View.GONE)
                imageView.setVisibility(View.VISIBLE)
                imageView.loadFillet(context, item.poster, R.mipmap.ic_image_default_wenan)
            }

            // Statuses 0 and 5 set the image on both icons and leave visibility to the poster
            // check above; status 1 hides both. For example, no poster with status 5 shows
            // item_officalstate2 with the fail icon.
            if (item.status == 0) {
                item_officalstate.setImageResource(R.mipmap.ic_offical_audio)
                item_officalstate2.setImageResource(R.mipmap.ic_offical_audio)
            } else if (item.status == 1) {
                item_officalstate.setVisibility(View.GONE)
                item_officalstate2.setVisibility(View.GONE)
            } else if (item.status == 5) {
                item_officalstate.setImageResource(R.mipmap.ic_offical_fail)
                item_officalstate2.setImageResource(R.mipmap.ic_offical_fail)
            }
            // Content and author are set in every case, whatever the poster or status.
            helper.setText(R.id.item_officalcontent, item.content)
            helper.setText(R.id.item_officalauthor, item.author)

        }
    }

    /**
     * Callback for topic chip taps, given the topic id. Listeners call this field when a tap
     * happens rather than copying it at bind time, so installing it after rows are bound still
     * takes effect.
     */
    private var topicAction: (Int) -> Unit = { }

    /**
     * Replaces the topic callback; only the last function installed is kept.
     */
    fun setTopicClick(inputCollectAction: (Int) -> Unit) {
        topicAction = inputCollectAction

    }

    /**
     * Callback for picture taps, given the full attachment list, the tapped view and its index.
     * The default ignores all three.
     */
    private var imageAction: (ArrayList<FollowFeedAttachInfo>, View, Int) -> Unit = { _, _, _ -> }

    /**
     * Replaces the picture callback. Rows already bound use the new one on their next tap, because
     * their listeners read this field when tapped.
     */
    fun setImageClick(inputCollectAction: (ArrayList<FollowFeedAttachInfo>, View, Int) -> Unit) {
        imageAction = inputCollectAction

    }

    /**
     * Callback run after the praise toggle has already updated the entity, given the entity, the
     * praise button view and the holder's adapter position.
     */
    private var praiseaction: (FollowFeedEntity, View, Int) -> Unit = { _, _, _ -> }

    /**
     * Replaces the praise callback. The in-place toggle still happens even if this setter is never
     * called.
     */
    fun setPraiseaClick(inputCollectAction: (FollowFeedEntity, View, Int) -> Unit) {
        praiseaction = inputCollectAction

    }

}
