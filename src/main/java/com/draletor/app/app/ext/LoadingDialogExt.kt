/*
 * Keeps at most one loading dialog in the app, held in two file-level fields and built in code as
 * a spinner above a message on a rounded panel. Showing again from the activity that owns the open
 * dialog only changes its text; showing from another activity replaces the old dialog with one
 * owned by the caller. Dismissing clears both fields. A lifecycle observer also dismisses the
 * dialog when its owner activity is destroyed.
 */
package com.draletor.app.app.ext

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** The one loading dialog on screen, with its message view. */
private var loadingDialog: Dialog? = null
private var loadingText: TextView? = null

/** Shows a non-cancelable loading dialog with [message]; a second call only changes the text. */
fun Activity.showLoadingExt(message: String = "请求网络中") {
    // An activity that is finishing gets no dialog.
    if (isFinishing) return
    val dialog = loadingDialog
    // Only the owner's open dialog is reused, so a dialog left by another activity is never
    // relabelled.
    if (dialog != null && dialog.isShowing && dialog.ownerActivity == this) {
        loadingText?.text = message
        return
    }
    // Closes a dialog from another activity, or one no longer showing, before it is replaced.
    dialog?.dismiss()
    val density = resources.displayMetrics.density
    val text = TextView(this).apply {
        text = message
        setTextColor(Color.WHITE)
        textSize = 14f
        setPadding(0, (8 * density).toInt(), 0, 0)
    }
    val content = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        val pad = (20 * density).toInt()
        setPadding(pad, pad, pad, pad)
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#99000000"))
            cornerRadius = 8 * density
        }
        addView(ProgressBar(context))
        addView(text)
    }
    loadingText = text
    loadingDialog = Dialog(this).apply {
        // ownerActivity is what the reuse check above and the destroy observer below compare
        // against.
        ownerActivity = this@showLoadingExt
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(content)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        show()
    }
    (this as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event != Lifecycle.Event.ON_DESTROY) return
            source.lifecycle.removeObserver(this)
            if (loadingDialog?.ownerActivity == this@showLoadingExt) this@showLoadingExt.dismissLoadingExt()
        }
    })
}

fun Fragment.showLoadingExt(message: String = "请求网络中") {
    activity?.showLoadingExt(message)
}

fun Activity.dismissLoadingExt() {
    loadingDialog?.dismiss()
    loadingDialog = null
    loadingText = null
}

/**
 * Clears the shared dialog whichever activity owns it, even if this fragment is detached.
 */
fun Fragment.dismissLoadingExt() {
    loadingDialog?.dismiss()
    loadingDialog = null
    loadingText = null
}
