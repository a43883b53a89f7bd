/* Stand-in for XPopup: a popup shown along the bottom edge, as wide as the screen. */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

public abstract class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    int getPopupGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    int getPopupWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
