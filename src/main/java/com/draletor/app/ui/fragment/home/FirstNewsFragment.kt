/*
 * Shows a vertical list of FirstNewsData entries built from one fixed title and body. A scroll
 * listener asks for more entries when scrolling settles within three rows of the end. The list and
 * the counter i are shared with the listener and lazyLoadData through increase, which adds entries
 * only while i is below 10, so the adapter is always handed the same list of at most ten entries.
 */
package com.draletor.app.ui.fragment.home

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.draletor.app.R
import com.draletor.app.ui.fragment.home.data.FirstNewsData
import com.draletor.app.viewmodel.state.ArticleViewModel
import com.draletor.mvvm.base.fragment.BaseVmFragment

class FirstNewsFragment : BaseVmFragment<ArticleViewModel>() {

    var recyclerView: RecyclerView? = null

    private val data = mutableListOf<FirstNewsData>()
    private var i = 0

    override fun layoutId() = R.layout.fragment_recycler_view


    fun resetToTop() {
        if (recyclerView != null) {
            (recyclerView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = view?.findViewById(R.id.recycler_view) as RecyclerView?
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        // The first call to increase fills the list with its ten entries.
        val adapter = MultiTypeAdapter(increase())
        recyclerView?.adapter = adapter


        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            /**
             *
             * 是否加载
             */
            private var hasLoadMore = false

            /**
             * 下拉到最后三个的时候加载更多
             */
            val THRESHOLD_LOAD_MORE = 3

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A new drag re-arms the check, so at most one load fires per gesture.
                    hasLoadMore = false
                }

                if (newState != RecyclerView.SCROLL_STATE_DRAGGING && !hasLoadMore) {
                    val manager = recyclerView.layoutManager as LinearLayoutManager?

                    val lastVisibleItem = manager!!.findLastCompletelyVisibleItemPosition()

                    // Counts the rows below the last fully visible one: with 10 items and position
                    // 6, 10 - 6 - 1 = 3, which triggers a load; a position of -1, where no row is
                    // fully visible, gives 10, which does not.
                    if (recyclerView.adapter!!.itemCount - lastVisibleItem - 1 <= THRESHOLD_LOAD_MORE) {
                        hasLoadMore = true
                        adapter.items = increase()
                        adapter.notifyDataSetChanged()
                    }
                }
            }


            private fun findMax(lastPositions: IntArray): Int {
                var max = lastPositions[0]
                for (value in lastPositions) {
                    if (value > max) {
                        max = value
                    }
                }
                return max
            }
        })
    }


    override fun createObserver() {

    }


    override fun lazyLoadData() {
        increase()
    }

    override fun dismissLoading() {}

    override fun showLoading(message: String) {}

    internal fun increase(): List<FirstNewsData> {
        // Once i reaches 10, later calls add nothing and return the list unchanged.
        while (i < 10) {
            data.add(FirstNewsData("延展与回望别开生面的齐白石闯艺坛齐白石闯艺坛", "作为中国最早的全领域空气治理服务商，SKYISH 始\n" +
                    "终致力于与国际权威科研力量联合，利用纯天然植物\n" +
                    "萃剂的专利技术产品，全方位治理和改善空气环境。\n" +
                    "123456789012345678901234567890123456789012345678901234567890", false, 0))
            i += 1
        }
        return data
    }


}
