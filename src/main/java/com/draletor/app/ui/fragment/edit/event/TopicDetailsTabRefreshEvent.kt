package com.draletor.app.ui.fragment.edit.event

/**
 * Posted on EventBus when the topic details page is pulled; its tab pages reload.
 */
class TopicDetailsTabRefreshEvent
