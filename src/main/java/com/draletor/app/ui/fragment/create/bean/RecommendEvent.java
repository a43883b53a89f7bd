/*
 * Event object that carries a Boolean flag and a Channel in public fields, both set together by
 * the constructor.
 */
package com.draletor.app.ui.fragment.create.bean;

import com.draletor.app.channel.bean.Channel;

@SuppressWarnings("SpellCheckingInspection")
public class RecommendEvent {

    public Boolean isexpand;
    public Channel channel;

    public RecommendEvent(Boolean isexpand, Channel channel) {
        this.isexpand = isexpand;
        this.channel = channel;
    }

}
