/*
 * Plain Function0 form of the store lookup: every invoke calls the owner producer afresh and
 * returns its ViewModelStore.
 */
package com.draletor.app.ui.fragment.web

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class QDWebViewFixFragmentStoreProducerCopy(private val ownerProducer: () -> ViewModelStoreOwner) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore  = ownerProducer().getViewModelStore()
}
