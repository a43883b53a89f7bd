package com.draletor.app.ui.fragment.web

import androidx.fragment.app.Fragment

/**
 * Supplies the fragment that owns the view models.
 */
internal class QDWebViewFixFragmentOwnerFragment<out VM>(
    private val fragment: Fragment
) : () -> Fragment {
    /**
     * Every call returns the fragment given at construction, never a new one.
     */
    override operator fun invoke(): Fragment = fragment
}
