/*
 * Binds `FollowFeedUserInfo` items into rows with a circular avatar, the nickname and intro text.
 * The avatar goes through the `loadCircle` extension, with a default image as its fallback. A tap
 * on `btn_follow` reaches the callback set by `setFollowClick`, along with the item, the button
 * and the row's current position. Before a callback is set, taps are ignored.
 */
package com.draletor.app.ui.fragment.me.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.loadCircle
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.ui.fragment.create.model.FollowFeedUserInfo
import com.shehuan.niv.NiceImageView

class FollowChildUserAdapter(data: ArrayList<FollowFeedUserInfo>) :
    BaseQuickAdapter<FollowFeedUserInfo, BaseViewHolder>(R.layout.item_followlist, data) {
    init {
        setAdapterAnimation(SettingUtil.getListMode())
    }

    //关注动作
    private var followAction: (item: FollowFeedUserInfo, view: View, position: Int) -> Unit =
        { _: FollowFeedUserInfo, _: View, _: Int -> }

    override fun convert(holder: BaseViewHolder, item: FollowFeedUserInfo) {
        val imageheader = holder.getView<NiceImageView>(R.id.item_header)


        // A fixed query suffix is appended to the avatar URL before loading. Because of Kotlin
        // string concatenation, a null avatar becomes the text "null" followed by that suffix.
        imageheader.loadCircle(
            context,
            item.avatar + "?x-image-process=style/sm11",
            R.mipmap.ic_avatar_default
        )
        holder.setText(R.id.item_name, item.nickName)
        holder.setText(R.id.item_intro, "粉丝" + " " + item.introduce)

        // `it` is the tapped button, so the callback can update that view directly.
        holder.getView<TextView>(R.id.btn_follow).setOnClickListener {
            followAction(item, it, holder.adapterPosition)
        }
    }

    //接口回调添加关注点击事件
    fun setFollowClick(inputCollectAction: (item: FollowFeedUserInfo, view: View, position: Int) -> Unit) {
        followAction = inputCollectAction
    }

}
