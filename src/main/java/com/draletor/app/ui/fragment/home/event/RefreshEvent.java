package com.draletor.app.ui.fragment.home.event;

import com.draletor.app.channel.bean.Channel;

/** Home pull-to-refresh: the page showing this channel reloads. */
public class RefreshEvent {

    public Channel channel;

    public RefreshEvent(Channel channel) {
        this.channel = channel;
    }
}
