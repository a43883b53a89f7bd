/*
 * Shows centred short or long toasts through one shared Toast that every method reuses, so a new
 * message replaces the text of the toast already on screen instead of queueing another. The first
 * call creates the Toast from the given context, or from App.instance in the overloads that take
 * none. Later calls only change text and duration, so the context from that first call stays in
 * use.
 */
package com.draletor.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.draletor.app.app.App;

public class ToastUtils {
    /**
     * Shared by all methods; created lazily on first use and never cleared.
     */
    private static Toast mToast;

    public static void showShort(Context context, String message) {
        if (mToast == null) {
            mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        // Gravity is set again on every call, so a toast always appears centred whichever method
        // created it.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showShort(String message) {
        if (mToast == null) {
            mToast = Toast.makeText(App.instance, message, Toast.LENGTH_SHORT);
        } else {
            // If updating the existing toast throws, the stack trace is printed and a fresh toast
            // built from App.instance replaces the shared one before it is shown.
            try {
                mToast.setText(message);
                mToast.setDuration(Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
                mToast = Toast.makeText(App.instance, message, Toast.LENGTH_SHORT);
                mToast.setText(message);
            }
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showShort(Context context, int message) {
        if (mToast == null) {
            // The int is turned into its decimal text, e.g. 42 becomes "42"; it is not looked up
            // as a string resource.
            mToast = Toast.makeText(context, message + "", Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message + "");
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showLong(String message) {
        if (mToast == null) {
            mToast = Toast.makeText(App.instance, message, Toast.LENGTH_LONG);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showLong(Context context, String message) {
        if (mToast == null) {
            mToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showLong(Context context, int message) {
        if (mToast == null) {
            mToast = Toast.makeText(context, message + "", Toast.LENGTH_LONG);
        } else {
            mToast.setText(message + "");
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Only ensures the shared Toast exists, creating an empty one on App.instance when needed, and
     * returns it without calling show().
     */
    public static Toast showToastWithImg(String message, int imgId) {
        if (mToast == null) {
            mToast = new Toast(App.instance);
        }

        return mToast;
    }
}
