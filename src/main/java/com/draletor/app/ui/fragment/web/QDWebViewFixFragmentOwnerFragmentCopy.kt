/*
 * Function object that hands back the fragment given at construction on every call.
 */
package com.draletor.app.ui.fragment.web

import androidx.fragment.app.Fragment

class QDWebViewFixFragmentOwnerFragmentCopy(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
