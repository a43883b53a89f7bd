package com.draletor.mvvm.base

import android.app.Application

/** The application, set by the app's Application.onCreate. */
lateinit var appContext: Application
