/*
 * Debug logging under a shared default tag; the receiver form can take another tag.
 */
package com.draletor.mvvm.ext.util

import android.util.Log

private const val TAG = "Draletor"

fun String.logd(tag: String = TAG) {
    Log.d(tag, this)
}

fun logd(msg: String) {
    Log.d(TAG, msg)
}
