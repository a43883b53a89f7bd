package com.draletor.app.ui.fragment.edit.event

import com.draletor.app.ui.fragment.me.model.TopicBean

/**
 * Posted on EventBus when a topic is tapped in the topic list.
 */
class TopicEvent(val bean: TopicBean)
