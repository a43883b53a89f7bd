package com.draletor.mvvm.callback.databind

import androidx.databinding.ObservableField

/** An ObservableField<Boolean> whose get() is never null. */
open class BooleanObservableField(value: Boolean = false) : ObservableField<Boolean>(value) {
    override fun get(): Boolean = super.get()!!
}
