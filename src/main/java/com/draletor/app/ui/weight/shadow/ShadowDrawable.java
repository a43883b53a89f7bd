/*
 * Draws a rounded rectangle with a blurred shadow, for use as a view background. setShadowDrawable
 * puts the view into software rendering and installs a new instance. onBoundsChange then works out
 * the shape rectangle inside the bounds, leaving room for the shadow. draw paints that rectangle
 * twice, first with the shadow paint and then with the plain paint, and alpha and color filter
 * changes go to both paints.
 */
package com.draletor.app.ui.weight.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

/** A rounded-rectangle background with a soft shadow around it. */
public class ShadowDrawable extends Drawable {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int shapeRadius;
    private final int shadowRadius;
    private final int offsetX;
    private final int offsetY;
    private RectF rect;

    private ShadowDrawable(int bgColor, int shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        this.shapeRadius = shapeRadius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        shadowPaint.setColor(bgColor);
        // The shadow paint fills with the same color as the background, so the only thing it adds
        // is the shadow layer.
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        bgPaint.setColor(bgColor);
    }

    /**
     * Sets the shadowed background on view: fill bgColor, corner radius shapeRadius px, shadow
     * shadowColor of size shadowRadius px moved by offsetX/offsetY px.
     */
    public static void setShadowDrawable(View view, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        // Older Android versions do not draw a shadow layer on shapes under hardware acceleration,
        // so the whole view is rendered in software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, new ShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Each side is inset by the shadow size and moved against the offset, so the shifted blur
        // ends at the bounds. Example: bounds 0,0,200,100 with shadowRadius 10 and offset (0,5)
        // give rect 10,5,190,85; the shadow, moved down by 5 and blurred by 10, spans 0 to 100.
        rect = new RectF(bounds.left + shadowRadius - offsetX, bounds.top + shadowRadius - offsetY,
                bounds.right - shadowRadius - offsetX, bounds.bottom - shadowRadius - offsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        // draw can run before any bounds are set, and then nothing is painted.
        if (rect == null) return;
        // The first pass draws the shape with its shadow; the second paints the shape again with a
        // paint that has no shadow layer.
        canvas.drawRoundRect(rect, shapeRadius, shapeRadius, shadowPaint);
        canvas.drawRoundRect(rect, shapeRadius, shapeRadius, bgPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shadowPaint.setAlpha(alpha);
        bgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The blurred shadow and the unpainted corners leave partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
