/* Stand-in for EasyFloat: receives the float's view once its layout is inflated. */
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
