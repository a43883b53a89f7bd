/*
 * Fills the profile header from ZoneTopBean.userinfo: nickname, optional intro, avatar, sharers
 * badge, sex icon, fan and follow counts, and a follow button. The follow button is hidden when
 * the shown uid matches the uid held in appViewModel.userInfo. Clicking the button flips isFollow
 * on the bean itself, updates the label, and passes the new value to the listener.
 */
package com.draletor.app.ui.fragment.me.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.draletor.app.R
import com.draletor.app.app.appViewModel
import com.draletor.app.app.ext.loadCircle
import com.draletor.app.ui.fragment.me.data.ZoneTopBean
import com.draletor.app.utils.MySpannableString
import com.draletor.app.utils.StringUtils
import com.shehuan.niv.NiceImageView

class ZoneTopItem(var onItemClickedListener: OnItemClickedListener) :
    ItemViewBinder<ZoneTopBean, ZoneTopItem.ViewHolder>() {


    override fun onBindViewHolder(holder: ViewHolder, item: ZoneTopBean) {
        // With no userinfo, binding stops and the holder keeps whatever it showed before.
        item.userinfo ?: return

        var userinfo = item.userinfo

        holder.tv_nickname.text = userinfo!!.nickName
        // The intro row is removed from layout (GONE) whenever StringUtils.isNotNull rejects the
        // intro.
        if (StringUtils.isNotNull(userinfo.introduce)) {
            holder.tv_intro.visibility = View.VISIBLE
            holder.tv_intro.text = userinfo.introduce
        } else {
            holder.tv_intro.visibility = View.GONE
        }
        // A fixed query suffix is appended to the avatar URL. R.mipmap.ic_avatar_default is passed
        // to loadCircle along with it.
        holder.image_avatar.loadCircle(
            holder.image_avatar.context,
            userinfo.avatar + "?x-image-process=style/sm11",
            R.mipmap.ic_avatar_default
        )

        // Only the value 1 shows the badge.
        if (userinfo.isOpenSharers == 1) {
            holder.iv_isopensharers.visibility = View.VISIBLE
        } else {
            holder.iv_isopensharers.visibility = View.GONE
        }

        // Values other than 1 or 2 leave iv_sex showing whatever image it already had.
        if (userinfo.sex == 1) {
            holder.iv_sex.setImageResource(R.mipmap.ic_nan)
        } else if (userinfo.sex == 2) {
            holder.iv_sex.setImageResource(R.mipmap.ic_nv)
        }

        // The count is followed by a label. The styling chain is applied through first() with the
        // count string. For example, fansCount 120 gives the text "120 粉丝", with "120" handed to
        // first().
        val fansText = MySpannableString(
            holder.tv_fans.context,
            item.userinfo.fansCount.toString() + " 粉丝"
        )
            .first(item.userinfo.fansCount.toString()).size(15).bold().textColor(R.color.black)
        holder.tv_fans.text = fansText

        val followText = MySpannableString(
            holder.tv_follow.context,
            item.userinfo.followCount.toString() + " 关注"
        )
            .first(item.userinfo.followCount.toString()).size(15).bold().textColor(R.color.black)
        holder.tv_follow.text = followText

        // If no user value is held, the comparison is skipped and the button is shown.
        val userInfo = appViewModel.userInfo.value
        if (userInfo != null && userinfo.uid == userInfo.uid) {
            holder.btn_follow.visibility = View.GONE
        } else {
            holder.btn_follow.visibility = View.VISIBLE
            if (userinfo.isFollow == 1) {
                holder.btn_follow.text = "已关注"
            } else {
                holder.btn_follow.text = "关注"
            }
        }


        // The listener is replaced on every bind. 0 becomes 1, and any other value becomes 0. The
        // change is written into the bean, so a later rebind shows the new state.
        holder.btn_follow.setOnClickListener {
            if (userinfo!!.isFollow == 0) {
                holder.btn_follow.text = "已关注"
                userinfo!!.isFollow = 1
            } else {
                holder.btn_follow.text = "关注"
                userinfo!!.isFollow = 0
            }
            // Reports the value after the toggle, for example 0 when the user has just unfollowed.
            onItemClickedListener.onClick(R.id.btn_follow, userinfo.isFollow)
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root: View = inflater.inflate(R.layout.layout_zone_top, parent, false)
        return ViewHolder(root)
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    inner class ViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val image_avatar: NiceImageView = itemView.findViewById(R.id.image_avatar)
        val tv_nickname: TextView = itemView.findViewById(R.id.tv_nickname)
        val tv_intro: TextView = itemView.findViewById(R.id.tv_intro)
        val iv_sex: ImageView = itemView.findViewById(R.id.iv_sex)
        val tv_fans: TextView = itemView.findViewById(R.id.tv_fans)
        val tv_follow: TextView = itemView.findViewById(R.id.tv_follow)
        val btn_follow: TextView = itemView.findViewById(R.id.btn_follow)
        val btn_hezuo: TextView = itemView.findViewById(R.id.btn_hezuo)
        val iv_isopensharers: ImageView = itemView.findViewById(R.id.iv_isopensharers)
    }

    /**
     * viewId is R.id.btn_follow, and isfollow is the value after the toggle.
     */
    interface OnItemClickedListener {
        fun onClick(viewId: Int, isfollow: Int)
    }
}
