package com.draletor.app.app

import com.draletor.app.app.event.EventViewModel

/** Function form of [eventViewModel]. */
fun getEventViewModel(): EventViewModel = eventViewModel
