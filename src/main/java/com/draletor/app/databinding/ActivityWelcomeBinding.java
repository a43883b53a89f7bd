/*
 * Binds the activity_welcome layout: it exposes the banner, image and join button, holds the click
 * variable and routes the join button's clicks through an OnClickListener with source id 1. Dirty
 * bit 0x1 tracks click and 0x2 a full invalidation; executeBindings clears both, but only 0x2
 * causes work.
 */
package com.draletor.app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.BR;
import com.draletor.app.R;
import com.draletor.app.ui.activity.WelcomeActivity;
import com.zhpan.bannerview.BannerViewPager;

/**
 * Binding for R.layout.activity_welcome. Variable click: welcomeJoin (binding_1) calls
 * click.toMain() when clicked.
 */
public class ActivityWelcomeBinding extends ViewDataBinding implements com.draletor.app.generated.callback.OnClickListener.Listener {
    /**
     * Slots 2 and 3 of the mapBindings array; the join button takes slot 1 through its binding tag
     * instead of an id.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.banner_view, 2);
        sViewsWithIds.put(R.id.welcome_image, 3);
    }

    @NonNull
    public final BannerViewPager bannerView;
    @NonNull
    public final ConstraintLayout welcomeImage;
    @NonNull
    public final Button welcomeJoin;
    @Nullable
    protected WelcomeActivity.ProxyClick mClick;
    private final View.OnClickListener mCallback1;
    /**
     * All bits set until the constructor's invalidateAll narrows the flags to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityWelcomeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ActivityWelcomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        bannerView = (BannerViewPager) bindings[2];
        welcomeImage = (ConstraintLayout) bindings[3];
        welcomeJoin = (Button) bindings[1];
        ((View) bindings[0]).setTag(null);
        welcomeJoin.setTag(null);
        setRootTag(root);
        // Created before invalidateAll so the pass that call schedules has a listener to attach.
        mCallback1 = new com.draletor.app.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void setClick(@Nullable WelcomeActivity.ProxyClick click) {
        mClick = click;
        synchronized (this) {
            // Marks click dirty; executeBindings ignores this bit, so setting click never
            // re-attaches the listener.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that click changed, then schedules a pass.
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }

    @Nullable
    public WelcomeActivity.ProxyClick getClick() {
        return mClick;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.click == variableId) {
            setClick((WelcomeActivity.ProxyClick) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Example: after construction and setClick the flags are 0x3; this pass reads 0x3, resets
        // them to 0 and attaches the listener. A later setClick leaves 0x1, so the next pass only
        // clears it.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The listener reads click at click time, so it is set once, on the first pass.
        if ((dirtyFlags & 0x2L) != 0) {
            welcomeJoin.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Read once into a local so the null check and the call use the same value.
        WelcomeActivity.ProxyClick click = mClick;
        if (sourceId == 1 && click != null) {
            click.toMain();
        }
    }
}
