package com.draletor.app.app.weight

/** Told when the last row of a NestedParentRecyclerView reaches the top of the list or leaves it. */
interface OnChildAttachStateListener {
    fun onChildAttachedToTop()
    fun onChildDetachedFromTop()
}
