package com.draletor.app.data.model.bean

/** One page of a paged list; over is true on the last page. */
data class PagerResponse<T>(val datas: ArrayList<T>, val over: Boolean) {
    fun isEmpty() = datas.isEmpty()
    fun hasMore() = !over
}
