/* Stand-in for magictextview: a clickable, un-underlined span that passes its clicks to a listener. */
package com.test.magictextview.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class MyClickSpan extends ClickableSpan {
    private final OnAllSpanClickListener listener;

    public MyClickSpan(OnAllSpanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) listener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
    }

    public interface OnAllSpanClickListener {
        void onClick(View widget);
    }
}
