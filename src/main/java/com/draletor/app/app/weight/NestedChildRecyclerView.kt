package com.draletor.app.app.weight

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A list inside the last row of a NestedParentRecyclerView; it hands its vertical scroll to the
 * parent first (nested scrolling), so the parent scrolls until that row reaches the top.
 */
class NestedChildRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {
    init {
        isNestedScrollingEnabled = true
    }
}
