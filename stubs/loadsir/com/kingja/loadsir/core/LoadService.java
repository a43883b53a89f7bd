// Stand-in for LoadSir (com.kingja.loadsir, not served): swaps a view for a state's view in place.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class LoadService<T> {
    public interface Transport {
        void order(Context context, View view);
    }

    private final FrameLayout loadLayout;
    private final View successView;
    private final Callback.OnReloadListener listener;
    private final Map<Class<? extends Callback>, Callback> callbacks = new HashMap<>();
    private Class<? extends Callback> current;

    LoadService(LoadSir sir, View target, Callback.OnReloadListener listener) {
        this.successView = target;
        this.listener = listener;
        for (Callback callback : sir.callbacks) callbacks.put(callback.getClass(), callback.copy());
        Context context = target.getContext();
        loadLayout = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) target.getParent();
        ViewGroup.LayoutParams params = target.getLayoutParams();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            if (params != null) parent.addView(loadLayout, index, params);
            else parent.addView(loadLayout, index);
        }
        loadLayout.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (sir.defaultCallback != null) showCallback(sir.defaultCallback);
    }

    public void showSuccess() {
        for (int i = 0; i < loadLayout.getChildCount(); i++) {
            View child = loadLayout.getChildAt(i);
            child.setVisibility(child == successView ? View.VISIBLE : View.GONE);
        }
        // getCurrentCallback then gives null in this stub, where LoadSir reports
        // SuccessCallback.class after showSuccess.
        current = null;
    }

    public void showCallback(Class<? extends Callback> callbackClass) {
        View view = stateView(callbackClass);
        for (int i = 0; i < loadLayout.getChildCount(); i++) {
            View child = loadLayout.getChildAt(i);
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
        current = callbackClass;
    }

    /** Lets the caller change the state's view (text, image) before or while it shows. */
    public LoadService<T> setCallBack(Class<? extends Callback> callbackClass, Transport transport) {
        transport.order(loadLayout.getContext(), stateView(callbackClass));
        return this;
    }

    public Class<? extends Callback> getCurrentCallback() {
        return current;
    }

    public FrameLayout getLoadLayout() {
        return loadLayout;
    }

    private View stateView(Class<? extends Callback> callbackClass) {
        Callback callback = callbacks.get(callbackClass);
        if (callback == null) throw new IllegalArgumentException(callbackClass + " was not added to LoadSir");
        View view = callback.getRootView(loadLayout.getContext(), listener);
        if (view.getParent() == null) {
            loadLayout.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }
}
