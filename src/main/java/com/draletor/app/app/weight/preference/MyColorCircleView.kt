/*
 * Draws a colour swatch. setColor fills the circle and setBorder derives a darker ring colour, and
 * each one redraws the view. Both circles are sized from the view's smaller side.
 */
package com.draletor.app.app.weight.preference

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A filled circle in the chosen theme colour with a ring around it. */
class MyColorCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The ring stroke is 2dp, converted to pixels with the screen density.
        strokeWidth = 2 * resources.displayMetrics.density
    }

    fun setColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    /** The ring is drawn in a darker shade of [color]. */
    fun setBorder(color: Int) {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Lowers the brightness (HSV value) to 80% and keeps hue and saturation, so a value of 1.0
        // becomes 0.8.
        hsv[2] *= 0.8f
        borderPaint.color = Color.HSVToColor(Color.alpha(color), hsv)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = minOf(width, height) / 2f
        // The fill is inset by the whole stroke and the ring's centre line by half of it. The ring
        // then spans from radius minus stroke to radius: its outer edge meets the view's edge and
        // its inner edge meets the fill.
        canvas.drawCircle(width / 2f, height / 2f, radius - borderPaint.strokeWidth, fillPaint)
        canvas.drawCircle(width / 2f, height / 2f, radius - borderPaint.strokeWidth / 2, borderPaint)
    }
}
