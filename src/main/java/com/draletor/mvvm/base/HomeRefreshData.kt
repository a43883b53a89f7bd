package com.draletor.mvvm.base

/** One cached recommendation line of the home page. */
data class RefreshBeanData(var author: String, var source: String, var content: String)

/** Cached recommendations with the time (epoch ms as text) they were fetched. */
data class HomeRefreshData(var date: String, var list: ArrayList<RefreshBeanData>)
