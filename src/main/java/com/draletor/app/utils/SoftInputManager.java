/*
 * Wraps the system InputMethodManager for one View so callers can show or hide the soft keyboard
 * and be told of each change. from() fetches the service through the view's context. show() and
 * hide() each call the manager, update a local flag and then notify the listener if one is set, in
 * that order.
 */
package com.draletor.app.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 操作软键盘显示隐藏的辅助类
 */
public class SoftInputManager {

    //操作软件盘的辅助类
    private final InputMethodManager imm;

    //聚焦的View
    private final View view;

    /**
     * Set by show() and hide() whatever boolean the system call returns, so it records the last
     * request made here; starts false.
     */
    private boolean isShow = false;

    private OnSoftInputListener onSoftInputListener;

    private SoftInputManager(View view, InputMethodManager imm) {
        this.view = view;
        this.imm = imm;
    }

    public static SoftInputManager from(View view) {

        // The view supplies both the context used to look up the service and the target of later
        // show and hide calls.
        return new SoftInputManager(view, (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    /**
     * 显示软键盘
     */
    public boolean show() {

        boolean show = imm.showSoftInput(view, 0);
        isShow = true;
        if (onSoftInputListener != null) {
            onSoftInputListener.onSoftInputShow(true);
        }
        return show;
    }

    /**
     * 隐藏软键盘
     */
    public boolean hide() {

        // Uses the view's window token, which is null for a view not attached to a window; the
        // returned boolean from the system is passed back unchanged.
        boolean hide = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        isShow = false;
        if (onSoftInputListener != null) {
            onSoftInputListener.onSoftInputShow(false);
        }
        return hide;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setOnSoftInputListener(OnSoftInputListener onSoftInputListener) {
        this.onSoftInputListener = onSoftInputListener;
    }

    public interface OnSoftInputListener {
        void onSoftInputShow(boolean isShow);
    }
}
