/*
 * Holds the app name and app icon as two mutable strings.
 */
package com.draletor.app.ui.fragment.main.model

data class BasicBean(var appName: String, var appIcon: String)
