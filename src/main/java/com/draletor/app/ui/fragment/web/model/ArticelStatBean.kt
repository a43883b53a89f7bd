/*
 * Holds an article's mutable counters and the current user's collect and praise flags.
 */
package com.draletor.app.ui.fragment.web.model

data class ArticelStatBean(
    var countClick: Int,
    var countCollect: Int,
    var countDiscuss: Int,
    var countPraise: Int,
    var countShare: Int,
    var id: Int,
    var isCollect: Boolean,
    var isPraise: Boolean
)
