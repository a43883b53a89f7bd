package com.draletor.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** A short toast in the middle of the screen. */
public class CustomToAst {
    public static void ShowToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
