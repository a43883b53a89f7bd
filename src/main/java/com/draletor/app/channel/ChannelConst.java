package com.draletor.app.channel;

import com.draletor.app.channel.bean.Channel;

/** View types of the channel grid and the "more channels" header item. */
public class ChannelConst {
    public static final int TYPE_SELECTED = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_UNSELECTED = 2;

    public static Channel getMoreChannelBean() {
        Channel channel = new Channel();
        channel.setColumnName("更多频道");
        channel.setViewType(TYPE_MORE);
        return channel;
    }
}
