/*
 * Wraps the fragment_changephone root with no variables: setVariable rejects every id, and the
 * remaining hooks do nothing and report nothing pending.
 */
package com.draletor.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.fragment_changephone: no variables; ChangePhoneFragment finds its views by id.
 */
public class FragmentChangephoneBinding extends ViewDataBinding {

    public FragmentChangephoneBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Clears the root's plain tag; setRootTag then stores this binding there for later lookup
        // from the view.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // false tells the caller no variable of that id exists here.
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
