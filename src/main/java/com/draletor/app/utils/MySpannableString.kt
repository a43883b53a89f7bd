package com.draletor.app.utils

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Styled text built in steps: first()/last() choose the part to style (first or last occurrence
 * of a string), then textColor()/size()/bold()/applySpan() style that part.
 */
class MySpannableString(private val context: Context, text: CharSequence) : SpannableString(text) {
    private var start = 0
    private var end = 0

    fun first(target: String): MySpannableString {
        select(toString().indexOf(target), target.length)
        return this
    }

    fun last(target: String): MySpannableString {
        select(toString().lastIndexOf(target), target.length)
        return this
    }

    fun textColor(@ColorRes color: Int): MySpannableString =
        applySpan(this, ForegroundColorSpan(ContextCompat.getColor(context, color)))

    /** Text size in sp. */
    fun size(sp: Int): MySpannableString = applySpan(this, AbsoluteSizeSpan(sp, true))

    fun bold(): MySpannableString = applySpan(this, StyleSpan(Typeface.BOLD))

    /** Sets [span] on the part [target] has chosen. */
    fun applySpan(target: MySpannableString, span: Any): MySpannableString {
        if (target.end > target.start) setSpan(span, target.start, target.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    private fun select(index: Int, length: Int) {
        if (index < 0) {
            start = 0
            end = 0
        } else {
            start = index
            end = index + length
        }
    }
}
