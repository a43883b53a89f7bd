/*
 * Watches an input field and recolours the tv_submit text inside a bottom-sheet dialog: the hint
 * colour when the text is empty, color_fbb554 otherwise. Only afterTextChanged acts; the other two
 * hooks are empty.
 */
package com.draletor.app.ui.fragment.web

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.draletor.app.R

class InputTextWatcher(private val dialog: BottomSheetDialog, private val fragment: QDWebViewFixFragment) :
    TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // trimEnd drops trailing whitespace first, so "   " counts as empty and keeps the hint
        // colour, while " a" switches to the active colour.
        if (s == null || s.trimEnd().isNullOrEmpty()) {
            dialog.findViewById<TextView>(R.id.tv_submit)
                ?.setTextColor(fragment.context!!.resources.getColor(R.color.textHint))
        } else {
            dialog.findViewById<TextView>(R.id.tv_submit)
                ?.setTextColor(fragment.context!!.resources.getColor(R.color.color_fbb554))
        }
    }

}
