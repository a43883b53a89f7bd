/*
 * Instance helpers for the app's version name, for comparing dotted version strings, for the
 * clipboard, and for opening a URL or the app's store page with an ACTION_VIEW intent. Both intent
 * methods add FLAG_ACTIVITY_NEW_TASK and show a toast instead when no installed app handles the
 * intent.
 */
package com.draletor.app.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** App-level helpers: version, clipboard, browser, app store. */
public class AppUtility {

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get null when the package manager cannot find this package.
            return null;
        }
    }

    /** Compares dotted versions number by number: "1.10.0" is newer than "1.9.0". */
    public int compareVersion(String version1, String version2) {
        String[] a = version1.split("\\.");
        String[] b = version2.split("\\.");
        // Missing parts count as 0, so "1.2" against "1.2.1" compares 0 with 1 and returns a
        // negative value, while "1.2" against "1.2.0" returns 0. A part that is not a number makes
        // parseInt throw NumberFormatException.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    /** Copies text to the clipboard and shows toastMsg. */
    public void copyStr(Context context, String text, String toastMsg) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.showShort(context, toastMsg);
    }

    public void openPhoneBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an Activity can only start an activity with this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(context, "没有可用的浏览器");
        }
    }

    /** Opens this app's page in an installed app store. */
    public void OpenAppShop(Context context) {
        // The market scheme is handled by app store apps; with none installed, startActivity
        // throws and the toast is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(context, "没有可用的应用市场");
        }
    }
}
