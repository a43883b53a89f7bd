/*
 * Shows up to picMax picked media thumbnails plus a trailing add slot, and reports add, open and
 * delete taps through a CallbackListener. getItemCount adds one slot while below the limit, and
 * onBindViewHolder treats any position at or past datalist.size as that slot. setDatas does not
 * notify the adapter, so the owner refreshes it after swapping or editing the list.
 */
package com.draletor.app.ui.fragment.edit.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.entity.LocalMedia
import com.draletor.app.R
import com.draletor.app.app.ext.loadFillet

class TrendsPicAdapter : RecyclerView.Adapter<TrendsPicAdapter.ViewHolder>() {
    /**
     * setDatas stores the caller's list reference rather than a copy.
     */
    var datalist = ArrayList<LocalMedia>()
    private val picMax = 9
    fun setDatas(datalist: ArrayList<LocalMedia>) {
        this.datalist = datalist
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_trendspiclist, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //点击添加图片
        if ((position >= datalist.size) && (position <= picMax - 1)) {
            // Add slot: with 3 photos, position 3 lands here while 0 to 2 show thumbnails.
            holder.iv_addpic.visibility = View.VISIBLE
            holder.iv_pic.visibility = View.GONE
            holder.iv_delete.visibility = View.GONE

        } else {
            holder.iv_addpic.visibility = View.GONE
            holder.iv_pic.visibility = View.VISIBLE

            holder.iv_pic.loadFillet(holder.iv_pic.context, datalist[position].realPath)

            holder.iv_delete.visibility = View.VISIBLE
        }
        holder.iv_delete.setOnClickListener {
            // Only reachable on photo slots, since the add slot hides this icon.
            listener!!.delete(position)
        }
        holder.layout_add_pic.setOnClickListener {
            // Repeats the bind test, so a tap either asks to add or opens the tapped photo with
            // the whole list.
            if (position >= datalist.size && position <= picMax - 1) {
                listener!!.add()
            } else {
                listener!!.item(position, datalist)
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 0 photos gives 1 slot, 4 gives 5, and 9 or more gives 9 with no add slot.
        return if (datalist.size == 0) {
            1
        } else if (datalist.size >= picMax) {
            picMax
        } else {
            datalist.size + 1
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_addpic: ImageView = itemView.findViewById(R.id.iv_addpic)
        var iv_pic: ImageView = itemView.findViewById(R.id.iv_pic)
        var iv_delete: ImageView = itemView.findViewById(R.id.iv_delete)
        var layout_add_pic: LinearLayout = itemView.findViewById(R.id.layout_add_pic)

    }

    fun setListener(listener: CallbackListener?) {
        this.listener = listener
    }

    interface CallbackListener {
        fun add();
        fun item(position: Int, mList: List<LocalMedia>);
        fun delete(position: Int);
    }

    private var listener: CallbackListener? = null
}
