/*
 * After each text change, once layout has run, the text is cut to four lines ending in a tappable
 * "...全文". setText posts cutToLines. cutToLines trims the fourth line until the suffix fits the
 * width, then sets the cut text back. It raises the cutting flag during that inner setText so it
 * posts no new cut.
 */
package com.draletor.app.ui.weight.textview

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.test.magictextview.span.MyClickSpan

/**
 * Feed text cut to [MAX_LINES] lines; a cut text ends in "...全文", and tapping that reports to the
 * listener (the list opens the whole item).
 */
class ListMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var allSpanClickListener: MyClickSpan.OnAllSpanClickListener? = null
    private var cutting = false

    fun setOnAllSpanClickListener(listener: MyClickSpan.OnAllSpanClickListener) {
        allSpanClickListener = listener
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // Posting waits until layout has been built for the new text; before that, layout is null
        // and cutToLines returns.
        if (!cutting) post { cutToLines() }
    }

    private fun cutToLines() {
        val layout = layout ?: return
        if (layout.lineCount <= MAX_LINES) return
        val lineStart = layout.getLineStart(MAX_LINES - 1)
        var end = layout.getLineVisibleEnd(MAX_LINES - 1)
        val moreWidth = paint.measureText("...$MORE")
        // Drops one character at a time from the end of the last kept line until its width plus
        // the suffix width fits the layout width. It stops at the line start even if the suffix
        // alone still does not fit.
        while (end > lineStart && paint.measureText(text, lineStart, end) + moreWidth > layout.width) end--
        val cut = SpannableStringBuilder(text.subSequence(0, end)).append("...")
        val start = cut.length
        cut.append(MORE)
        cut.setSpan(MyClickSpan { allSpanClickListener?.onClick(it) }, start, cut.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the click span would not receive taps.
        movementMethod = LinkMovementMethod.getInstance()
        cutting = true
        setText(cut)
        cutting = false
    }

    companion object {
        private const val MAX_LINES = 4
        private const val MORE = "全文"
    }
}
