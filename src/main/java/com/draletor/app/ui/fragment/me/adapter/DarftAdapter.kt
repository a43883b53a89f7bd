/*
 * Renders one row per draft, showing its title, abstract, last-modified time and an optional cover
 * image. When `showselect` is true, each row shows a check icon whose image follows the item's
 * `selected` flag. A tap on the publish text goes to the callback set through
 * `setPublishItemClick`. Until a callback is set, taps do nothing.
 */
package com.draletor.app.ui.fragment.me.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draletor.app.R
import com.draletor.app.app.ext.setAdapterAnimation
import com.draletor.app.app.util.SettingUtil
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.utils.StringUtils
import com.shehuan.niv.NiceImageView

class DarftAdapter(data: ArrayList<FollowFeedEntity>) : BaseQuickAdapter<FollowFeedEntity, BaseViewHolder>(R.layout.item_darftlist,data) {

    init {
        setAdapterAnimation(SettingUtil.getListMode())
    }

     /**
      * This is only read inside `convert`, so rows already on screen keep their old check-icon
      * visibility until they are bound again. After changing it, the caller has to re-render the
      * list, for example with `notifyDataSetChanged`.
      */
     var showselect=false

    //发布动作
    private var publishAction: (item: FollowFeedEntity,view: View,position:Int) -> Unit = { _: FollowFeedEntity,_: View,_: Int->}

    override fun convert(holder: BaseViewHolder, item: FollowFeedEntity) {
        val  yijuanfa = holder.getView<TextView>(R.id.item_publish)
        val  imagedar = holder.getView<NiceImageView>(R.id.item_image)
        val  itembtn = holder.getView<ImageView>(R.id.item_check)

        if(showselect){
            itembtn.visibility=View.VISIBLE
        }else{
            itembtn.visibility=View.GONE
        }



        // Both branches set the image because row views are recycled, and a stale icon from the
        // previous item must be overwritten.
        if (item.selected){
            //显示选中状态
            itembtn.setImageResource(R.mipmap.ic_guanzhu_s)
        }else{
            //显示未选中状态
            itembtn.setImageResource(R.mipmap.ic_guanzhu_n)
        }

        // A null or empty title is replaced with a fixed placeholder title.
        if(StringUtils.isNotNull(item.title)){
            holder.setText(R.id.item_title,item.title)
        }else{
            holder.setText(R.id.item_title,"(无标题)")
        }

        holder.setText(R.id.item_content,item.abstract)
        holder.setText(R.id.item_time,item.lastmodifytime)
        if(StringUtils.isNotNull(item.bigPic)){
            imagedar.visibility=View.VISIBLE
            Glide.with(context).load(item.bigPic).into(imagedar)
        }else{
            imagedar.visibility=View.GONE
        }



        yijuanfa.setOnClickListener {
            // The check icon is passed as the view argument. The position is read at tap time, so
            // it reflects moves since binding, and it is -1 if the row is no longer bound.
            publishAction(item,itembtn,holder.adapterPosition)
        }
    }

    //接口回调添加发布点击事件
    fun setPublishItemClick(inputCollectAction: (item: FollowFeedEntity,view: View,position:Int) -> Unit) {
        publishAction = inputCollectAction
    }

}
