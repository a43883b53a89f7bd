package com.draletor.app.ui.fragment.me.event

/** Posted after the cached user changes; MeFragment redraws its header from the cache. */
class MeRefreshEvent
