package com.draletor.app.ui.fragment.home.data

import com.draletor.app.channel.bean.Channel

/** The shortcut cards row of the home list (channels with viewPosition 1). */
data class HomeColumnBean(var channels: MutableList<Channel>)
