/*
 * Function object that, on each call, asks the owner producer for a ViewModelStoreOwner and
 * returns that owner's ViewModelStore, so the owner is resolved lazily.
 */
package com.draletor.app.ui.fragment.web

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class QDWebViewFixFragmentStoreProducer<out VM>(
    /** Supplies the [ViewModelStoreOwner] whose store is returned */
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
