package com.draletor.app.ui.fragment.home.data

/** A horizontal row of hot posts. */
data class HotList(var posts: MutableList<NormalNewsData>)
