package com.draletor.app.ui.fragment.edit.beans

/**
 * Article inputs kept locally as JSON under "article_" + uid until the draft is submitted.
 */
data class CacheArtical(
    var title: String = "",
    var content: String = "",
    var imagePath: String = "",
    var topicid: String = "",
    var author: String = ""
)
