/*
 * Extension that sends the fragment's navigation controller along the login-screen action.
 */
package com.draletor.app.ui.fragment.web

import com.draletor.app.R
import com.draletor.mvvm.ext.nav

suspend fun QDWebViewFixFragment.navigateToLogin() {
    nav().navigate(R.id.action_to_loginFragment)
}
