/*
 * Small helpers: JSON text from a new default Gson on each call, and the clipboard service or
 * null.
 */
package com.draletor.mvvm.ext.util

import android.content.ClipboardManager
import android.content.Context
import com.google.gson.Gson

fun Any?.toJson(): String = Gson().toJson(this)

val Context.clipboardManager: ClipboardManager?
    get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
