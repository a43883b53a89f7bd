/* Stand-in for XPopup: a popup shown in the middle of the screen at its content's width. */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

public abstract class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    int getPopupGravity() {
        return Gravity.CENTER;
    }

    @Override
    int getPopupWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
