/*
 * Returns the same Fragment on each call, so it can be passed as an owner producer to
 * EditFragment2StoreProvider.
 */
package com.draletor.app.ui.fragment.edit

import androidx.fragment.app.Fragment

internal class EditFragment2FragmentProvider (private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
