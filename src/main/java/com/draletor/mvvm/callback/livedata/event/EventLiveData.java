package com.draletor.mvvm.callback.livedata.event;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A MutableLiveData for events: an observer gets only the values set after it started observing,
 * never one that was set before (a fragment: after it first observed). (Java, so that Kotlin callers keep the `value` property.)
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

    /** Fragment -> observer class -> the last version that fragment's observer of that class was given. */
    private final Map<Fragment, Map<Class<?>, int[]>> seen = new WeakHashMap<>();

    /**
     * Observes for the lifetime of the fragment's view. A fragment whose view was gone (on the back
     * stack) gets on its next view the value set meanwhile; each value reaches a fragment once.
     */
    public void observeInFragment(@NonNull Fragment fragment, @NonNull Observer<? super T> observer) {
        Map<Class<?>, int[]> byClass = seen.get(fragment);
        if (byClass == null) seen.put(fragment, byClass = new HashMap<>());
        final int[] last = byClass.computeIfAbsent(observer.getClass(), c -> new int[] {version});
        super.observe(fragment.getViewLifecycleOwner(), value -> {
            if (version > last[0]) {
                last[0] = version;
                observer.onChanged(value);
            }
        });
    }
}
