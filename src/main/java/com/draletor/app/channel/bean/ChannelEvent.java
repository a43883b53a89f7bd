package com.draletor.app.channel.bean;

/** Posted when the saved channel lists changed, so the home pager rebuilds. */
public class ChannelEvent {
}
