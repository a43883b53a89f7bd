/*
 * When a progress-bar animation ends with the bar at 100, it posts message 1 to the fragment's
 * ProgressHandler after 500 ms; lower progress posts nothing.
 */
package com.draletor.app.ui.fragment.web

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ProgressAnimationEndListener(private val fragment: QDWebViewFixFragment, private val handler: QDWebViewFixFragment.ProgressHandler) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val progressBar = fragment.mProgressBar!!

        if (progressBar.progress == 100) {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }
}
