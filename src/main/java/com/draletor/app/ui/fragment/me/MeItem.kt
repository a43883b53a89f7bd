/*
 * A RelativeLayout compound row for the 我的 page that inflates me_item_layout into itself and reads
 * optional text, icon, text size and text colour from the meItem styleable attributes. It then
 * pushes those values into the inflated text and image children. Every constructor funnels into
 * the three-argument one, so init and initView run once per instance. dotVisible can be called
 * afterwards to show or hide a separate dot view.
 */
package com.draletor.app.ui.fragment.me

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.draletor.app.R
import com.draletor.mvvm.base.getAppContext

/**
 *     desc   : 我的页面中带图标、文字和提示点的条目
 */
class MeItem : RelativeLayout {
    private var text: String? = ""
    private var icon: Drawable? = null
    /**
     * Held in sp, because initView hands it to TextView.textSize, which treats a plain float as
     * sp.
     */
    private var textSize: Float = 13f
    private var textColor: Int = getAppContext().getColor(R.color.gray_33)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        init(context, attributeSet)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // attachToRoot is true, so the layout's children become children of this view and the
        // later findViewById calls can reach them.
        LayoutInflater.from(context).inflate(R.layout.me_item_layout, this, true)
        if (attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.meItem)
            text = typedArray.getString(R.styleable.meItem_meItemText)
            icon = typedArray.getDrawable(R.styleable.meItem_meItemIcon)
            // getDimension returns pixels, so the sp default is scaled up to pixels and the result
            // divided back. With scaledDensity 2 and no attribute, 13 becomes 26px and then 13
            // again; an attribute of 16sp gives 32px and then 16.
            textSize = typedArray.getDimension(
                R.styleable.meItem_meItemTextSize,
                textSize * resources.displayMetrics.scaledDensity
            ) / resources.displayMetrics.scaledDensity
            textColor = typedArray.getColor(R.styleable.meItem_meItemTextColor, textColor)
            typedArray.recycle()
        }
        initView()
    }

    private fun initView() {
        // With no icon attribute, the image the layout itself declares is left in place.
        if (icon != null) {
            findViewById<ImageView>(R.id.img_me_item).setImageDrawable(icon)
        }
        findViewById<TextView>(R.id.tv_me_item).text = text
        findViewById<TextView>(R.id.tv_me_item).textSize = textSize
        findViewById<TextView>(R.id.tv_me_item).setTextColor(textColor)
    }

    fun dotVisible(visible: Boolean) {
        // GONE also frees the dot's space in the row, unlike INVISIBLE.
        findViewById<View>(R.id.view_me_dot).visibility = if (visible) View.VISIBLE else View.GONE
    }


}
