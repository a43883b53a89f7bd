package com.draletor.app.ui.fragment.home.data

import com.draletor.app.channel.bean.Channel

/**
 * The channel pager row of the home list: one tab and one page per channel.
 */
data class Last(
    val type: Int = 1,
    var channel: MutableList<Channel>
)
