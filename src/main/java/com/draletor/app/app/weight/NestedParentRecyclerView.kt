package com.draletor.app.app.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Outer list whose last row holds child lists. A child's upward scroll first scrolls this list
 * until its last row reaches the top; a child's downward scroll that the child cannot use scrolls
 * this list back. Listeners hear when the last row reaches the top and when it leaves it.
 */
class NestedParentRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle), NestedScrollingParent2 {

    private val childAttachListeners = mutableListOf<OnChildAttachStateListener>()
    private var childAtTop = false

    fun addOnChildAttachStateListener(listener: OnChildAttachStateListener) {
        childAttachListeners.add(listener)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val atTop = !canScrollVertically(1)
        if (atTop != childAtTop) {
            childAtTop = atTop
            childAttachListeners.forEach { if (atTop) it.onChildAttachedToTop() else it.onChildDetachedFromTop() }
        }
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean =
        axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {}

    override fun onStopNestedScroll(target: View, type: Int) {}

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (dy > 0 && canScrollVertically(1)) {
            val before = computeVerticalScrollOffset()
            scrollBy(0, dy)
            consumed[1] = computeVerticalScrollOffset() - before
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        if (dyUnconsumed < 0) scrollBy(0, dyUnconsumed)
    }
}
