/*
 * An image toggle whose setter swaps between the collected and uncollected drawables each time
 * isChecked is assigned.
 */
package com.draletor.app.app.weight.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.draletor.app.R

/** Collect (heart) toggle: the picture follows isChecked. */
class CollectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    var isChecked: Boolean = false
        set(value) {
            field = value
            setImageResource(if (value) R.drawable.ic_collected else R.drawable.ic_collect)
        }

    init {
        // Goes through the setter so the uncollected picture shows from the start; the property's
        // initializer sets only the field and loads no image.
        isChecked = false
    }
}
