/*
 * Binds a recommended user's avatar as a circle with a default image, their name and introduction,
 * and a check icon chosen from isFollow.
 */
package com.draletor.app.ui.fragment.create.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.loadCircle
import com.draletor.app.ui.fragment.create.model.FollowFeedUserInfo

/**
 * Recommended-user card: avatar, name, introduction and a check icon that shows isFollow
 * (1 = chosen for one-key follow).
 */
class UserFeedAdapter : BaseQuickAdapter<FollowFeedUserInfo, BaseViewHolder>(R.layout.item_user_feed) {

    override fun convert(holder: BaseViewHolder, item: FollowFeedUserInfo) {
        holder.getView<ImageView>(R.id.iv_m_header)
            .loadCircle(context, item.avatar, R.mipmap.ic_avatar_default)
        holder.setText(R.id.tv_name, item.nickName)
        holder.setText(R.id.tv_intro, item.introduce)
        // Any value other than 1 shows the unchosen icon.
        holder.getView<ImageView>(R.id.iv_follow)
            .setImageResource(if (item.isFollow == 1) R.mipmap.ic_guanzhu_s else R.mipmap.ic_guanzhu_n)
    }
}
