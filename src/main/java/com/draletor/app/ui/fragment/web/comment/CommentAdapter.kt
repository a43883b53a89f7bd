/*
 * Binds comment records to item_comment rows, showing the text, nickname, formatted creation time,
 * a circular avatar and a praise icon with its count. Clicking the praise icon flips the item's
 * isPraise flag and adjusts countPraise on the item itself. It then redraws that row's count and
 * icon, and passes the item, the icon view and the adapter position to the callback registered
 * through setPraiseaClick.
 */
package com.draletor.app.ui.fragment.web.comment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.loadCircle
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.ui.fragment.web.model.jsbridge.CommentInfo
import com.draletor.mvvm.util.TimeUtils

class CommentAdapter(
    data: MutableList<CommentInfo>,
    val content: Context
) :
    BaseQuickAdapter<CommentInfo, BaseViewHolder>(R.layout.item_comment, data) {


    /**
     * The list-mode setting is read only here, when the adapter is built.
     */
    init {
        //初始化时就判断动画开关
        setAdapterAnimation(SettingUtil.getListMode())
    }

    /**
     * Defaults to a no-op, so praise clicks work before any callback is set.
     */
    private var praiseaction: ((CommentInfo, View, Int) -> Unit) = { _, _, _ -> }

    override fun convert(holder: BaseViewHolder, item: CommentInfo) {


        val image = holder.getView<ImageView>(R.id.star)

        holder.getView<TextView>(R.id.tv_titlekt).text=item.content
        holder.getView<TextView>(R.id.tv_name).text=item.commentUserNickName
        holder.getView<TextView>(R.id.tv_date).text= TimeUtils.format(item.createTime)
        //加载头像
        holder.getView<ImageView>(R.id.iv_head).loadCircle(
            content,
            item.commentUserAvatar,
            R.mipmap.ic_avatar_default
        )
        // A zero count hides the label instead of showing 0; rows are recycled, so both branches
        // must set visibility.
        if (item.countPraise==0){
            holder.setGone(R.id.tv_count,true)
        }else{
            holder.getView<TextView>(R.id.tv_count).text=item.countPraise.toString()
            holder.setVisible(R.id.tv_count,true)
        }

        if (item.isPraise){
            image.setImageResource(R.mipmap.icon_support_selected )
        }else{
            image.setImageResource(R.mipmap.icon_support_normal)
        }

        // Changes the bound item in place, so rebinding keeps the new state; for example, isPraise
        // false with countPraise 2 becomes true with 3.
        image.setOnClickListener {
            if (item.isPraise){
                item.isPraise=false
                item.countPraise=item.countPraise-1
            }else{
                item.isPraise=true
                item.countPraise=item.countPraise+1
            }
            if (item.countPraise==0){
                holder.setGone(R.id.tv_count,true)
            }else{
                holder.getView<TextView>(R.id.tv_count).text=item.countPraise.toString()
                holder.setVisible(R.id.tv_count,true)
            }

            if (item.isPraise){
                image.setImageResource(R.mipmap.icon_support_selected )
            }else{
                image.setImageResource(R.mipmap.icon_support_normal)
            }
            // Runs after the row is redrawn; adapterPosition is RecyclerView.NO_POSITION if the
            // row is no longer bound.
            praiseaction.invoke(item, image, holder.adapterPosition)
        }

    }


    /**
     * Replaces any earlier callback; only one is held.
     */
    fun setPraiseaClick(inputCollectAction: (CommentInfo, View, Int) -> Unit) {
        this.praiseaction=inputCollectAction
    }
}
