/*
 * Exposes the lateinit application; reading it before assignment throws.
 */
package com.draletor.mvvm.base

import android.content.Context

fun getAppContext(): Context = appContext
