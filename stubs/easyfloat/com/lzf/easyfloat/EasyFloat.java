/*
 * Stand-in for EasyFloat: a float is the inflated layout added over the activity's content view at
 * a given position, kept by tag until dismissed. Touches are reported to the callbacks and, when
 * dragging is on, move the float.
 */
package com.lzf.easyfloat;

import android.animation.Animator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.LinkedHashMap;
import java.util.Map;

public class EasyFloat {
    private static final String DEFAULT_TAG = "default";
    private static final Map<String, FloatWindow> floats = new LinkedHashMap<>();
    private static FloatWindow lastCreated;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void show(String tag) {
        FloatWindow window = find(tag);
        if (window != null && window.getVisibility() != View.VISIBLE) {
            window.setVisibility(View.VISIBLE);
            if (window.builder.callbacks != null) window.builder.callbacks.show(window.content);
        }
    }

    public static void hide(String tag) {
        FloatWindow window = find(tag);
        if (window != null && window.getVisibility() == View.VISIBLE) {
            window.setVisibility(View.GONE);
            if (window.builder.callbacks != null) window.builder.callbacks.hide(window.content);
        }
    }

    public static boolean isShow(String tag) {
        FloatWindow window = find(tag);
        return window != null && window.getVisibility() == View.VISIBLE;
    }

    /** Floats leave without an exit animation here, so force changes nothing. */
    public static void dismiss(String tag, boolean force) {
        dismiss(tag);
    }

    public static void dismiss(String tag) {
        FloatWindow window = floats.remove(key(tag));
        if (window == null) return;
        if (window == lastCreated) lastCreated = null;
        if (window.getParent() != null) ((ViewGroup) window.getParent()).removeView(window);
        if (window.builder.callbacks != null) window.builder.callbacks.dismiss();
    }

    /** The view of the float created last that is still there. */
    public static View getFloatView() {
        return lastCreated == null ? null : lastCreated.content;
    }

    /** The float kept under this tag, forgetting one whose activity is gone. */
    private static FloatWindow find(String tag) {
        FloatWindow window = floats.get(key(tag));
        if (window != null && window.builder.activity.isDestroyed()) {
            floats.remove(key(tag));
            if (window == lastCreated) lastCreated = null;
            return null;
        }
        return window;
    }

    private static String key(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static class Builder {
        private final Activity activity;
        private String tag;
        private int layoutId;
        private OnInvokeView invokeView;
        private SidePattern sidePattern = SidePattern.DEFAULT;
        private int x;
        private int y;
        private boolean dragEnable = true;
        private Animator animator;
        private OnFloatCallbacks callbacks;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLayout(int layoutId) {
            return setLayout(layoutId, null);
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        /** Top-left corner of the float in the activity's content view, in pixels. */
        public Builder setLocation(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        /** Played on the float's view when it appears; null shows it without animation. */
        public Builder setAnimator(Animator animator) {
            this.animator = animator;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public void show() {
            String key = key(tag);
            ViewGroup parent = activity.findViewById(android.R.id.content);
            boolean exists = find(tag) != null;
            if (exists || parent == null || layoutId == 0) {
                if (callbacks != null) {
                    callbacks.createdResult(false, exists
                            ? "A float with tag " + key + " is already shown" : "No layout or no content view", null);
                }
                return;
            }
            FloatWindow window = new FloatWindow(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.addView(window, params);
            window.setX(x);
            window.setY(y);
            floats.put(key, window);
            lastCreated = window;
            if (invokeView != null) invokeView.invoke(window.content);
            if (animator != null) {
                animator.setTarget(window.content);
                animator.start();
            }
            if (callbacks != null) {
                callbacks.createdResult(true, null, window.content);
                callbacks.show(window.content);
            }
        }
    }

    private static final class FloatWindow extends FrameLayout {
        final Builder builder;
        final View content;
        final int touchSlop;
        boolean dragging;
        float downRawX, downRawY, startX, startY;

        FloatWindow(Builder builder) {
            super(builder.activity);
            this.builder = builder;
            content = LayoutInflater.from(builder.activity).inflate(builder.layoutId, this, false);
            addView(content);
            touchSlop = ViewConfiguration.get(builder.activity).getScaledTouchSlop();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            OnFloatCallbacks callbacks = builder.callbacks;
            if (callbacks != null) callbacks.touchEvent(content, event);
            if (builder.dragEnable) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startX = getX();
                        startY = getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downRawX, dy = event.getRawY() - downRawY;
                        if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                            dragging = true;
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                        if (dragging) {
                            setX(startX + dx);
                            setY(startY + dy);
                            if (callbacks != null) callbacks.drag(content, event);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            dragging = false;
                            settle();
                            if (callbacks != null) callbacks.dragEnd(content);
                            return true;
                        }
                        break;
                }
            }
            super.dispatchTouchEvent(event);
            return true;
        }

        private void settle() {
            if (builder.sidePattern != SidePattern.RESULT_HORIZONTAL) return;
            View parent = (View) getParent();
            boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
            // The float jumps to the edge at once here, while EasyFloat animates this move to the
            // side.
            setX(left ? 0 : parent.getWidth() - getWidth());
        }
    }
}
