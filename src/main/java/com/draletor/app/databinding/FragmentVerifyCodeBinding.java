/*
 * Binds fragment_verify_code by holding a LoginRegisterViewModel that callers can set and read;
 * storing it schedules nothing, and with no pending work reported, a binding pass leaves the views
 * as inflated.
 */
package com.draletor.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.BR;
import com.draletor.app.viewmodel.state.LoginRegisterViewModel;

/**
 * Binding for R.layout.fragment_verify_code: holds the variable viewmodel; no view carries an expression, so
 * executeBindings writes nothing.
 */
public class FragmentVerifyCodeBinding extends ViewDataBinding {
    @Nullable
    protected LoginRegisterViewModel mViewmodel;

    public FragmentVerifyCodeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Clears the root's plain tag; setRootTag then records this binding on the view.
        root.setTag(null);
        setRootTag(root);
    }

    public void setViewmodel(@Nullable LoginRegisterViewModel viewmodel) {
        // Only stored; no code in this binding reads it.
        this.mViewmodel = viewmodel;
    }

    @Nullable
    public LoginRegisterViewModel getViewmodel() {
        return mViewmodel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts only the viewmodel id; another id returns false, and a value of the wrong type
        // fails the cast.
        if (BR.viewmodel == variableId) {
            setViewmodel((LoginRegisterViewModel) variable);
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
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
