package com.draletor.mvvm.callback.livedata.event;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * A MutableLiveData for events: an observer gets only the values set after it started observing,
 * never one that was set before. (Java, so that Kotlin callers keep the `value` property.)
 */
public class EventLiveData<T> extends MutableLiveData<T> {

    private int version = 0;

    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        final int startVersion = version;
        super.observe(owner, value -> {
            if (version > startVersion) observer.onChanged(value);
        });
    }

    /** Observes for the lifetime of the fragment's view. */
    public void observeInFragment(@NonNull Fragment fragment, @NonNull Observer<? super T> observer) {
        observe(fragment.getViewLifecycleOwner(), observer);
    }
}
