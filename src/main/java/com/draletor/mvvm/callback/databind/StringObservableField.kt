package com.draletor.mvvm.callback.databind

import androidx.databinding.ObservableField

/** An ObservableField<String> whose get() is never null. */
open class StringObservableField(value: String = "") : ObservableField<String>(value) {
    override fun get(): String = super.get()!!
}
