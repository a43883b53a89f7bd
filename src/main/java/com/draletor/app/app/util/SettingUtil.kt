package com.draletor.app.app.util

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.draletor.app.R
import com.draletor.mvvm.base.appContext

/** User settings kept in the default preferences: theme colour and list animation mode. */
object SettingUtil {

    /** Theme colour; the app's primary colour until one is chosen. */
    fun getColor(context: Context): Int =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("color", ContextCompat.getColor(context, R.color.colorPrimary))

    /** List item animation: 0 none, 1..5 the list adapter's built-in animations. */
    fun getListMode(): Int = PreferenceManager.getDefaultSharedPreferences(appContext).getInt("mode", 2)

    /** A colour list holding one colour for every state. */
    fun getOneColorStateList(color: Int): ColorStateList = ColorStateList(arrayOf(intArrayOf()), intArrayOf(color))
}
