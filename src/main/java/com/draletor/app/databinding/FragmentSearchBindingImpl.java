/*
 * Concrete binding for fragment_search: it finds the cancel text, history list, search field and
 * second search text by id and passes them to the superclass constructor. No variables exist, so
 * every hook is a no-op or a refusal and nothing is ever pending.
 */
package com.draletor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draletor.app.R;

/**
 * Concrete binding for fragment_search: no variables, so executeBindings writes nothing.
 */
public class FragmentSearchBindingImpl extends FragmentSearchBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each value is a slot in the mapBindings array, with slot 0 left for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cancelText, 1);
        sViewsWithIds.put(R.id.search_historyRv, 2);
        sViewsWithIds.put(R.id.searchText, 3);
        sViewsWithIds.put(R.id.searchText2, 4);
    }

    public FragmentSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Count 5 is the root plus the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private FragmentSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order here must match the id table above: 1 cancel text, 2 history list, 3 edit
        // field, 4 second search text.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        root.setTag(null);
        setRootTag(root);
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

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
