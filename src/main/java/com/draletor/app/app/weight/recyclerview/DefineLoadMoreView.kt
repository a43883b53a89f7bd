/*
 * Builds a centred horizontal footer row with a progress spinner and a grey hint text. The row
 * stays hidden until the list reports a load state. Each load-state callback sets the row's
 * visibility, the spinner and the text. A tap starts loading only once onWaitToLoadMore has handed
 * over a listener.
 */
package com.draletor.app.app.weight.recyclerview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/** List footer: "loading", "no more", an error, or "tap to load more". */
class DefineLoadMoreView(context: Context) : LinearLayout(context), SwipeRecyclerView.LoadMoreView, View.OnClickListener {
    private val progressBar: ProgressBar
    private val tipView: TextView
    private var loadMoreListener: SwipeRecyclerView.LoadMoreListener? = null

    init {
        val density = resources.displayMetrics.density
        // The row is full width and 36dp high.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (36 * density).toInt())
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
        progressBar = ProgressBar(context).apply {
            layoutParams = LayoutParams((20 * density).toInt(), (20 * density).toInt()).apply { rightMargin = (8 * density).toInt() }
        }
        tipView = TextView(context).apply {
            textSize = 13f
            setTextColor(Color.parseColor("#999999"))
        }
        addView(progressBar)
        addView(tipView)
        visibility = View.GONE
        setOnClickListener(this)
    }

    override fun onLoading() {
        visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        tipView.text = "正在加载..."
    }

    override fun onLoadFinish(dataEmpty: Boolean, hasMore: Boolean) {
        // With nothing more to load, the spinner hides and a final text shows: the empty-data
        // message when the list is empty, otherwise the no-more message.
        if (!hasMore) {
            visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            tipView.text = if (dataEmpty) "暂无数据" else "没有更多数据了"
        } else {
            // More pages remain, so the footer keeps its space but shows nothing until the next
            // loading callback.
            visibility = View.INVISIBLE
        }
    }

    override fun onWaitToLoadMore(loadMoreListener: SwipeRecyclerView.LoadMoreListener?) {
        // Kept so that a tap on the footer can ask for the next page.
        this.loadMoreListener = loadMoreListener
        visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        tipView.text = "点我加载更多"
    }

    override fun onLoadError(errorCode: Int, errorMessage: String?) {
        visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        tipView.text = errorMessage
    }

    override fun onClick(v: View?) {
        loadMoreListener?.let {
            // Switches to the loading look before calling the listener, so the tap gives feedback
            // at once.
            onLoading()
            it.onLoadMore()
        }
    }
}
