package com.draletor.app.ui.fragment.edit.data

import com.draletor.app.ui.fragment.me.model.TopicBean

/**
 * Head item of the topic details list; topicbean stays null until the topic info has loaded.
 */
class TopicDetailsTopBean {
    var topicbean: TopicBean? = null
}
