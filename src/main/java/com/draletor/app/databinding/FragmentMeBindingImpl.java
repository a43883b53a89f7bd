/*
 * Builds the concrete fragment_me binding. A static table maps 29 view ids to slots 1 to 29.
 * mapBindings walks the root once to fill a 30-slot array, with slot 0 holding the root
 * FrameLayout, and the private constructor casts each slot into the parent's fields. The one piece
 * of state is mDirtyFlags, read and written under synchronized(this): invalidateAll sets it and
 * requests a rebind, hasPendingBindings tests it for nonzero, and executeBindings zeroes it.
 * setVariable sends the BR ids for vm and click to setters that store the reference.
 */
package com.draletor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.BR;
import com.draletor.app.R;

public class FragmentMeBindingImpl extends FragmentMeBinding {

    /**
     * Null here means the layout has no included layouts that need their own binding.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers must stay unique and within 1 to 29, since mapBindings returns 30 entries
        // and slot 0 is the root. For example, R.id.layout_feedback takes slot 29, the last index.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swipeRefresh, 1);
        sViewsWithIds.put(R.id.nested_scrollview, 2);
        sViewsWithIds.put(R.id.me_linear, 3);
        sViewsWithIds.put(R.id.iv_setting, 4);
        sViewsWithIds.put(R.id.layout_notice, 5);
        sViewsWithIds.put(R.id.iv_left, 6);
        sViewsWithIds.put(R.id.tv_notice, 7);
        sViewsWithIds.put(R.id.iv_right, 8);
        sViewsWithIds.put(R.id.layout_head, 9);
        sViewsWithIds.put(R.id.imageView, 10);
        sViewsWithIds.put(R.id.iv_isopensharers, 11);
        sViewsWithIds.put(R.id.layout_info, 12);
        sViewsWithIds.put(R.id.me_name, 13);
        sViewsWithIds.put(R.id.me_score, 14);
        sViewsWithIds.put(R.id.me_info, 15);
        sViewsWithIds.put(R.id.cl_me_contract, 16);
        sViewsWithIds.put(R.id.mi_all_contract, 17);
        sViewsWithIds.put(R.id.mi_to_cont, 18);
        sViewsWithIds.put(R.id.mi_obligation, 19);
        sViewsWithIds.put(R.id.mi_shipment, 20);
        sViewsWithIds.put(R.id.mi_all_contract1, 21);
        sViewsWithIds.put(R.id.mi_to_cont1, 22);
        sViewsWithIds.put(R.id.mi_obligation1, 23);
        sViewsWithIds.put(R.id.mi_shipment1, 24);
        sViewsWithIds.put(R.id.layout_writingcenter, 25);
        sViewsWithIds.put(R.id.tv_unread_message, 26);
        sViewsWithIds.put(R.id.layout_invite, 27);
        sViewsWithIds.put(R.id.layout_about, 28);
        sViewsWithIds.put(R.id.layout_feedback, 29);
    }
    /**
     * The root FrameLayout from slot 0; it has no id, so the parent exposes no field for it.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentMeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 30 is the 29 mapped ids plus the root in slot 0. Adding an id to the table without
        // raising this count would index past the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private FragmentMeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 0 means no observable field is registered, which matches the empty
        // switch in onFieldChange. Slots are cast in the parent's parameter order; for example,
        // bindings[16] (cl_me_contract) goes first, into clMeContract.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (com.shehuan.niv.NiceImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[27]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.TextView) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (com.draletor.app.ui.fragment.me.MeItem) bindings[17]
            , (com.draletor.app.ui.fragment.me.MeItem) bindings[21]
            , (com.draletor.app.ui.fragment.me.MeItem) bindings[19]
            , (com.draletor.app.ui.fragment.me.MeItem) bindings[23]
            , (com.draletor.app.ui.fragment.me.MeItem) bindings[20]
            , (com.draletor.app.ui.fragment.me.MeItem) bindings[24]
            , (com.draletor.app.ui.fragment.me.MeItem) bindings[18]
            , (com.draletor.app.ui.fragment.me.MeItem) bindings[22]
            , (androidx.core.widget.NestedScrollView) bindings[2]
            , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[26]
            );
        // Slot 0 is always the root view passed to mapBindings.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag now that mapping has read it.
        this.mboundView0.setTag(null);
        // Tags root with this binding, so a later DataBindingUtil.getBinding or bind on the same
        // view returns this object.
        setRootTag(root);
        // Runs last, after every field is assigned, because the rebind it requests leads to
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value, here 0x4L, makes hasPendingBindings report true until
                // executeBindings clears it.
                mDirtyFlags = 0x4L;
        }
        // Schedules executeBindings for the next frame instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flag under the same lock that invalidateAll and executeBindings write it
            // under.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than BR.vm or BR.click, so a generic caller can tell the
        // variable was not taken. A value of the wrong type for either id throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.draletor.app.viewmodel.state.MeViewModel) variable);
        }
        else if (BR.click == variableId) {
            setClick((com.draletor.app.ui.fragment.me.MeFragment.ProxyClick) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.draletor.app.viewmodel.state.MeViewModel Vm) {
        // Only stores the reference; getVm returns it.
        this.mVm = Vm;
    }
    public void setClick(@Nullable com.draletor.app.ui.fragment.me.MeFragment.ProxyClick Click) {
        // Only stores the reference; getClick returns it.
        this.mClick = Click;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch is empty, so every call returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is all this does; no view property is written from vm or click.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
