/*
 * Shows a HotList as one row of the outer list, holding a horizontally scrolling inner list of its
 * posts. Each ViewHolder builds its own HotsAdapter and RecyclerView setup once, when it is
 * created. Binding only hands the posts to that adapter and asks for a full redraw.
 */
package com.draletor.app.ui.fragment.home.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.draletor.app.R
import com.draletor.app.ui.fragment.home.adapter.HotsAdapter
import com.draletor.app.ui.fragment.home.data.HotList
import com.draletor.app.ui.fragment.home.data.NormalNewsData

class HotItem : ItemViewBinder<HotList, HotItem.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: HotList) {
       holder.setPosts(item.posts)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_hot, parent, false)
        return ViewHolder(view)
    }

    /**
     * Recycled holders keep their adapter, so a bind for a different HotList reuses the same
     * adapter with new posts.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val adapter : HotsAdapter = HotsAdapter()

        private val recyclerView: RecyclerView = itemView.findViewById(R.id.post_list)

        init {
            val manager = LinearLayoutManager(itemView.context)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            recyclerView.layoutManager = manager
            // After a fling or drag, the snap helper settles the list with the nearest item
            // centred.
            LinearSnapHelper().attachToRecyclerView(recyclerView)
            recyclerView.adapter = adapter
        }

        fun setPosts(posts: MutableList<NormalNewsData>) {
            // notifyDataSetChanged redraws every inner item, because no per-item differences
            // between the old and new posts are worked out.
            adapter.setPosts(posts)
            adapter.notifyDataSetChanged()
        }
    }
}
