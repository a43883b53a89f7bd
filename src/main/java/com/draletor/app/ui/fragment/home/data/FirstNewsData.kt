package com.draletor.app.ui.fragment.home.data

/** One flash-news row: title, text, whether it is expanded, and its full line count. */
data class FirstNewsData(
    var title: String,
    var content: String,
    var zhanKai: Boolean,
    var maxLine: Int
)
