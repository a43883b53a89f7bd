/*
 * Event object that carries one Channel in a public field, set by the constructor.
 */
package com.draletor.app.ui.fragment.create.bean;

import com.draletor.app.channel.bean.Channel;

@SuppressWarnings("SpellCheckingInspection")
public class CreateTabEvent {

	public Channel channel;

	public CreateTabEvent(Channel channel) {
		this.channel = channel;
	}
	
}
