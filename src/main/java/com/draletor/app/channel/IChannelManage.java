package com.draletor.app.channel;

import com.draletor.app.channel.bean.Channel;

import java.util.List;

/** Host of the channel editor: receives the edited lists and the channel tapped. */
public interface IChannelManage {
    void onChannelFinish(List<Channel> selected, List<Channel> unSelected);

    void onSelectedChannel(Channel channel);
}
