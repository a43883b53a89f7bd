/*
 * Small UI helpers: a short toast shown through the application context, so no Activity is needed,
 * and a message dialog reachable from an Activity or a Fragment through one private builder. The
 * toast needs appContext, which App.onCreate sets.
 */
package com.draletor.app.app.ext

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.draletor.mvvm.base.appContext

/** Short toast, callable anywhere. */
fun toast(message: String) {
    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
}

@JvmName("toastString")
fun String.toast() = toast(this)

private fun Context.messageDialog(
    message: String, title: String, positiveButtonText: String, positiveAction: () -> Unit,
    negativeButtonText: String, negativeAction: () -> Unit
) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(true)
        .setPositiveButton(positiveButtonText) { _, _ -> positiveAction() }
        .apply {
            // An empty negative label, which is the default, adds no cancel button, so
            // negativeAction can never run.
            if (negativeButtonText.isNotEmpty()) setNegativeButton(negativeButtonText) { _, _ -> negativeAction() }
        }
        .show()
}

/** A message dialog: title, text, a confirm button and an optional cancel button. */
fun android.app.Activity.showMessage(
    message: String, title: String = "温馨提示", positiveButtonText: String = "确定",
    positiveAction: () -> Unit = {}, negativeButtonText: String = "", negativeAction: () -> Unit = {}
) = messageDialog(message, title, positiveButtonText, positiveAction, negativeButtonText, negativeAction)

fun Fragment.showMessage(
    message: String, title: String = "温馨提示", positiveButtonText: String = "确定",
    positiveAction: () -> Unit = {}, negativeButtonText: String = "", negativeAction: () -> Unit = {}
) {
    // A fragment that is not attached to an activity shows no dialog and raises no error.
    activity?.messageDialog(message, title, positiveButtonText, positiveAction, negativeButtonText, negativeAction)
}
