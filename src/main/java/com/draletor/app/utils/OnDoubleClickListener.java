/*
 * Counts ACTION_DOWN events on a main-thread handler. The first down schedules a check 300 ms
 * later that reports one click if no second down came. A second down within that window cancels
 * the check and reports a double click at once.
 */
package com.draletor.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells one tap from two taps within 300 ms. The touch is not consumed, so the view's own click
 * handling still runs.
 */
public class OnDoubleClickListener implements View.OnTouchListener {
    private static final long DOUBLE_TIME = 300;
    private final MyClickCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int count = 0;

    public interface MyClickCallBack {
        void oneClick();

        void doubleClick();
    }

    public OnDoubleClickListener(MyClickCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            count++;
            if (count == 1) {
                handler.postDelayed(() -> {
                    if (count == 1) callBack.oneClick();
                    // Resetting here lets the next tap start a new window.
                    count = 0;
                }, DOUBLE_TIME);
            } else if (count == 2) {
                // Clears every pending task on this handler, which here is only the single-click
                // check.
                handler.removeCallbacksAndMessages(null);
                count = 0;
                callBack.doubleClick();
            }
        }
        return false;
    }
}
