/*
 * Binds fragment_input_phone: it stores a LoginRegisterViewModel and a click proxy, and wires one
 * view's click in the constructor. The setters only store their value and never schedule a pass,
 * and executeBindings is empty, so the viewmodel reaches no view and click matters only when the
 * listener reads it.
 */
package com.draletor.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.BR;
import com.draletor.app.ui.fragment.login.InputPhoneFragment;
import com.draletor.app.viewmodel.state.LoginRegisterViewModel;

/**
 * Binding for R.layout.fragment_input_phone: variables viewmodel and click; the view tagged
 * binding_1 runs click.getCaptcha() (read at click time, a null click ignores it).
 */
public class FragmentInputPhoneBinding extends ViewDataBinding {
    @Nullable
    protected LoginRegisterViewModel mViewmodel;
    @Nullable
    protected InputPhoneFragment.ProxyClick mClick;

    public FragmentInputPhoneBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Count 2: slot 0 is the root and slot 1 the tagged view; no id table is needed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private FragmentInputPhoneBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        View getCaptcha = (View) bindings[1];
        root.setTag(null);
        getCaptcha.setTag(null);
        // Attached once here rather than in executeBindings, so it works without any binding pass
        // and picks up a later setClick at once.
        getCaptcha.setOnClickListener(v -> {
            // Copied into a local so the check and the call see the same proxy.
            InputPhoneFragment.ProxyClick click = mClick;
            if (click != null) {
                click.getCaptcha();
            }
        });
        setRootTag(root);
    }

    public void setViewmodel(@Nullable LoginRegisterViewModel viewmodel) {
        this.mViewmodel = viewmodel;
    }

    @Nullable
    public LoginRegisterViewModel getViewmodel() {
        return mViewmodel;
    }

    public void setClick(@Nullable InputPhoneFragment.ProxyClick click) {
        this.mClick = click;
    }

    @Nullable
    public InputPhoneFragment.ProxyClick getClick() {
        return mClick;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for viewmodel or click and false for any other id; a value of the wrong
        // type fails the cast.
        if (BR.viewmodel == variableId) {
            setViewmodel((LoginRegisterViewModel) variable);
        } else if (BR.click == variableId) {
            setClick((InputPhoneFragment.ProxyClick) variable);
        } else {
            return false;
        }
        return true;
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
