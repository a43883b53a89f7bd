/*
 * Shows a search screen whose saved search history appears as a three-column grid of keys. Tapping
 * a history key or pressing the keyboard's search action moves that key to the front of the
 * history and opens the result screen with it under "searchKey". The history list is held in the
 * request view model's historyData LiveData. Each write to it reaches the observer, which
 * refreshes the adapter and stores the list as JSON through CacheUtil. getHistoryData is called
 * from initView, onResume and lazyLoadData to refill that LiveData.
 */
package com.draletor.app.ui.fragment.search

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.draletor.app.R
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.ext.init
import com.draletor.app.databinding.FragmentSearchBinding
import com.draletor.app.ui.adapter.SearcHistoryAdapter
import com.draletor.app.viewmodel.request.RequestSearchViewModel
import com.draletor.app.viewmodel.state.SearchViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.util.toJson
import com.draletor.mvvm.util.CacheUtil
import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : BaseFragment<SearchViewModel, FragmentSearchBinding>() {

    // Holds the text last submitted from the keyboard.
    var keyword = ""
    private val requestSearchViewModel: RequestSearchViewModel by viewModels()
    // Starts empty and is filled only by the historyData observer.
    private val historyAdapter by lazy { SearcHistoryAdapter(arrayListOf()) }

    private fun setMenu() {
        cancelText.setOnClickListener {
            nav().navigateUp()
        }

    }

    override fun layoutId(): Int = R.layout.fragment_search


    override fun onDestroy() {
        super.onDestroy()
        mActivity.setSupportActionBar(null)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setMenu()
        // The result page may have changed the saved history: reload it before the observer rewrites it.
        requestSearchViewModel.getHistoryData()
        search_historyRv.init(GridLayoutManager(requireContext(), 3), historyAdapter)
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        // The tapped key is moved to the front of the history before navigating, so it is saved
        // even if the user never comes back.
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            val key = historyAdapter.data.get(position)
            updateKey(key)
            nav().navigateAction(
                R.id.action_searchFragment_to_searchResultFragment,
                Bundle().apply {
                    putString("searchKey", key)
                })
        }
        historyAdapter.addChildClickViewIds(R.id.item_history_del)
        historyAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.item_history_del -> {
                    //删除指定浏览历史
                    val oldData = requestSearchViewModel.historyData.value
                    // If no history has loaded yet, the tap does nothing. The list is changed in
                    // place and then assigned back, because assigning the value is what notifies
                    // the observer that redraws and saves it.
                    oldData?.let {
                        it.removeAt(position)
                        requestSearchViewModel.historyData.value = oldData
                    }
                }
            }
        }
        // Returns true only for the search action, which consumes it; other editor actions are
        // left to default handling.
        searchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = searchText.text.toString()
                updateKey(keyword)
                nav().navigateAction(
                    R.id.action_searchFragment_to_searchResultFragment,
                    Bundle().apply {
                        putString("searchKey", keyword)
                    })
                true
            } else {
                false
            }
        }
    }

    override fun createObserver() {
        requestSearchViewModel.historyData.observe(this, Observer {
            historyAdapter.setNewInstance(it)
            historyAdapter.notifyDataSetChanged()
            // Every change, whether an addition or a deletion, is saved here, so the cache follows
            // the on-screen list.
            val list = it.toJson()
            CacheUtil.setSearchHistoryData(list)
        })

    }

    override fun onResume() {
        super.onResume()
        requestSearchViewModel.getHistoryData()
    }
    override fun onStart() {
        super.onStart()
    }
    override fun lazyLoadData() {
        requestSearchViewModel.getHistoryData()
    }

    //添加到搜索历史
    fun updateKey(keyStr: String) {
        // Keeps at most ten keys, newest first. For [a, b, c] with key b, b is removed and
        // reinserted to give [b, a, c]. A new key on a full list of ten first drops the last,
        // oldest entry. Nothing is recorded while historyData is null.
        val oldData = requestSearchViewModel.historyData.value
        oldData?.let {
            if (oldData.contains(keyStr)) {
                oldData.remove(keyStr)
            } else if (oldData.size >= 10) {
                oldData.removeAt(oldData.size - 1)
            }
            oldData.add(0, keyStr)
            requestSearchViewModel.historyData.value = oldData
        }
    }

}
