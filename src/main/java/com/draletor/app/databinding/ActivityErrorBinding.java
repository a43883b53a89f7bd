/*
 * Binds the activity_error layout and exposes its toolbar and two buttons as final fields; it
 * holds no variables, so every binding hook does nothing or reports nothing pending, and callers
 * attach their own listeners.
 */
package com.draletor.app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.R;

/** Binding for R.layout.activity_error: no variables, only the views with ids. */
public class ActivityErrorBinding extends ViewDataBinding {
    /**
     * Maps each view id to its slot in the array from mapBindings; slot 0 is the root, hence
     * numbering from 1.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.errorRestart, 2);
        sViewsWithIds.put(R.id.errorSendError, 3);
    }

    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final Button errorRestart;
    @NonNull
    public final Button errorSendError;

    public ActivityErrorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Count 4 covers the root plus the three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ActivityErrorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        toolbar = (Toolbar) bindings[1];
        errorRestart = (Button) bindings[2];
        errorSendError = (Button) bindings[3];
        ((View) bindings[0]).setTag(null);
        // Records this binding on the root so a later bind of the same view can find it.
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
