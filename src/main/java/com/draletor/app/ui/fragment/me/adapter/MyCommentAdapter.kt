/*
 * Lists the user's own comments. Each row shows the comment text, a header built with
 * `MySpannableString` from a prefix naming the author plus the commented title, a review-status
 * badge and the creation time. The prefix wording depends on `articleType`, and the review status
 * decides whether the badge or the delete icon is visible. A tap on the delete icon goes to the
 * callback set by `setDeleteClick`.
 */
package com.draletor.app.ui.fragment.me.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.utils.MySpannableString
import com.draletor.mvvm.util.TimeUtils

/**
 * 我的评论
 */
class MyCommentAdapter(data: ArrayList<FollowFeedEntity>) :
    BaseQuickAdapter<FollowFeedEntity, BaseViewHolder>(R.layout.item_mycomment, data) {
    init {
        setAdapterAnimation(SettingUtil.getListMode())
    }

    //删除动作
    private var deleteAction: (item: FollowFeedEntity, view: View, position: Int) -> Unit =
        { _: FollowFeedEntity, _: View, _: Int -> }

    override fun convert(holder: BaseViewHolder, item: FollowFeedEntity) {
        holder.setText(R.id.tv_comment_content, item.content)
        val mCommentDelete = holder.getView<ImageView>(R.id.iv_comment_delete)
        val mCommentOther = holder.getView<TextView>(R.id.tv_comment_other)
        val mCommentType = holder.getView<TextView>(R.id.tv_status)
        // An `articleType` of 20 gets the 动态 wording. Every other value, including unknown ones,
        // gets the 文章 wording.
        val text = if (item.articleType == 20L) {
            "评论了 ${item.author} 的动态："
        } else
            "评论了 ${item.author} 的文章："
        // The spannable is built from the prefix plus the title, with the prefix string passed to
        // `first`.
        mCommentOther.text =
            MySpannableString(context, "$text${item.title}")
                .first(text)
                .bold()
                .textColor(R.color.black)

        //评论类型:0=正在审核，1=审核成功，2=审核失败
        if (item.status == 0) {
            // Pending and rejected rows hide the delete icon and show a colored badge instead,
            // while approved rows show the delete icon without a badge.
            mCommentType.visibility = View.VISIBLE
            mCommentDelete.visibility = View.GONE
            mCommentType.text = "审核中"
            mCommentType.setTextColor(context.resources.getColor(R.color.color_fbb554))
            mCommentType.setBackgroundResource(R.drawable.bg_comment_audit)
        } else if (item.status == 1) {
            mCommentType.visibility = View.GONE
            mCommentDelete.visibility = View.VISIBLE
        } else if (item.status == 2) {
            mCommentType.visibility = View.VISIBLE
            mCommentDelete.visibility = View.GONE
            mCommentType.text = "未通过"
            mCommentType.setTextColor(context.resources.getColor(R.color.color_FE896B))
            mCommentType.setBackgroundResource(R.drawable.bg_comment_fail)
        }

        holder.setText(R.id.tv_comment, TimeUtils.format(item.createTime))

        holder.getView<ImageView>(R.id.iv_comment_delete).setOnClickListener {
            // The position is read at tap time, as in the other adapters here, and it is -1 if the
            // row has been detached.
            deleteAction(item, it, holder.adapterPosition)
        }
    }


    //接口回调添加删除点击事件
    fun setDeleteClick(inputCollectAction: (item: FollowFeedEntity, view: View, position: Int) -> Unit) {
        deleteAction = inputCollectAction
    }
}
