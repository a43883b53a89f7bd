package com.draletor.mvvm.util

import android.content.Context
import android.os.Build

class BaseUtility {

    /** The app's version name, or null when the package cannot be read. */
    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /** The system's HTTP user agent, for the User-Agent header. */
    fun getUAInfo(): String = System.getProperty("http.agent") ?: "Android ${Build.VERSION.RELEASE}"
}
