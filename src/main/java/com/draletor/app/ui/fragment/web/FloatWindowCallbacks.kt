/*
 * Implements the EasyFloat floating-window callback interface with every hook left empty, so a
 * float window's creation result, show, hide, dismiss, touch and drag events are received and
 * ignored.
 */
package com.draletor.app.ui.fragment.web

import android.view.MotionEvent
import android.view.View
import com.lzf.easyfloat.interfaces.OnFloatCallbacks

class FloatWindowCallbacks : OnFloatCallbacks {
    override fun createdResult(isCreated: Boolean, msg: String?, view: View?) {

    }

    override fun show(view: View) {
    }

    override fun hide(view: View) {
    }

    override fun dismiss() {
    }

    override fun touchEvent(view: View, event: MotionEvent) {
    }

    override fun drag(view: View, event: MotionEvent) {
    }

    override fun dragEnd(view: View) {
    }
}
