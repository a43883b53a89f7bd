package com.draletor.app.ui.fragment.me.event

/** Posted by the zone's pull-to-refresh; each ZoneChildFragment reloads its list. */
class ZoneRefreshEvent
