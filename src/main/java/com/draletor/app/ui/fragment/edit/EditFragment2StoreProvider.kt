/*
 * Finds the ViewModelStore lazily: each invoke calls the owner producer and returns that owner's
 * store, so the owner is resolved when the store is needed and not at construction.
 */
package com.draletor.app.ui.fragment.edit

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class EditFragment2StoreProvider (private val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        val viewModelStore = ownerProducer().viewModelStore
        return viewModelStore
    }
}
