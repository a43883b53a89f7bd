/*
 * Shows a list of posts as plain TextViews made in code, each bound to one post's title.
 */
package com.draletor.app.ui.fragment.home.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.ui.fragment.home.data.NormalNewsData

/** Horizontal list of hot posts, one title per cell. */
class HotsAdapter : RecyclerView.Adapter<HotsAdapter.ViewHolder>() {
    private var posts: MutableList<NormalNewsData> = mutableListOf()

    class ViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    /**
     * Only replaces the reference and does not notify, so the caller has to notify the adapter for
     * new posts to show.
     */
    fun setPosts(posts: MutableList<NormalNewsData>) {
        this.posts = posts
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val textView = TextView(parent.context)
        // Padding values are raw pixels, not dp.
        textView.setPadding(24, 16, 24, 16)
        return ViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = posts[position].title
    }

    override fun getItemCount(): Int = posts.size
}
