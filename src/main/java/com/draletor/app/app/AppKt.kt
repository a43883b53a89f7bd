/*
 * Exposes the shared view models as top-level properties, fetched from App on first access.
 */
package com.draletor.app.app

import com.draletor.app.app.event.AppViewModel
import com.draletor.app.app.event.EventViewModel

val appViewModel : AppViewModel by lazy {
    App.getAppViewModelInstance()
}


val eventViewModel : EventViewModel by lazy {
    App.getEventViewModelInstance()
}
