/*
 * A RelativeLayout row that inflates me_item_layout into itself and fills an icon, a label and the
 * label's size and colour from meItem XML attributes. Without those attributes it falls back to
 * 13sp text in gray_33. The shorter constructors delegate to the three-argument one. Its init
 * block calls init, which reads the attributes and then hands them to initView to apply to the
 * child views. dotVisible shows or hides a dot view later on.
 */
package com.draletor.app.ui.fragment.message.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.draletor.app.R

class ItemView constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var text: String? = ""
    private var icon: Drawable? = null
    private var textSize = 13f
    private var textColor = 0

    private var content: Context? = null
    private fun init(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context)
            .inflate(R.layout.me_item_layout, this, true)
        textColor = context.getColor(R.color.gray_33)
        // Converts the default size to pixels, so 13sp at a scaled density of 2.0 becomes 26px.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, context.resources.displayMetrics)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.meItem)
            text = typedArray.getString(R.styleable.meItem_item_text)
            icon = typedArray.getDrawable(R.styleable.meItem_item_icon)
            // getDimension returns pixels, so an XML value and the fallback share one unit.
            textSize = typedArray.getDimension(R.styleable.meItem_item_text_size, textSize)
            textColor =
                typedArray.getColor(R.styleable.meItem_item_text_color, context.getColor(R.color.gray_33))
            typedArray.recycle()
        }

        initView(context)
    }

    private fun initView(context: Context) {
        if (icon != null) {
            findViewById<ImageView>(R.id.img_me_item).setImageDrawable(icon)
        }
        findViewById<TextView>(R.id.tv_me_item).setText(text)
        // The size is applied as PX because it is already in pixels, which keeps it from being
        // scaled twice.
        findViewById<TextView>(R.id.tv_me_item).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        findViewById<TextView>(R.id.tv_me_item).setTextColor(textColor)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * This block sits below the property initializers, so those run first and cannot overwrite the
     * values that init sets.
     */
    init {
        init(context, attrs)
    }


    fun dotVisible( visible:Boolean){
        if (visible){
            findViewById<View>(R.id.view_me_dot).visibility = View.VISIBLE
        }else{
            // GONE, unlike INVISIBLE, also frees the dot's space in the layout.
            findViewById<View>(R.id.view_me_dot).visibility = View.GONE
        }
    }
}
