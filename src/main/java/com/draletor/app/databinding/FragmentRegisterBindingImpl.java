/*
 * Keeps the register form and a LoginRegisterViewModel in step in both directions. Each of the
 * viewmodel's eight observable fields takes a registration slot 0 to 7 and a dirty bit; a change
 * on a field, or a new viewmodel or click handler through the setters, ORs in a bit and asks for a
 * rebind, and executeBindings later reads only the flagged fields and pushes them into the views.
 * Edits in the three text fields flow back through inverse listeners that write the viewmodel's
 * fields, and the clear and submit views reach the click handler through numbered callbacks routed
 * by _internalCallbackOnClick.
 */
package com.draletor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

public class FragmentRegisterBindingImpl extends FragmentRegisterBinding implements com.draletor.app.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Reads the password field's current text and writes it into viewmodel.password; if the
     * viewmodel or that field is null the edit goes nowhere. Writing the field fires slot 6 in
     * onFieldChange, so the next pass pushes the same text back to the EditText.
     */
    private InverseBindingListener registerPwdandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodel.password.get()
            //         is viewmodel.password.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(registerPwd);
            com.draletor.app.viewmodel.state.LoginRegisterViewModel viewmodel = mViewmodel;
            boolean viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {
                com.draletor.mvvm.callback.databind.StringObservableField viewmodelPassword = viewmodel.getPassword();
                boolean viewmodelPasswordJavaLangObjectNull = (viewmodelPassword) != (null);
                if (viewmodelPasswordJavaLangObjectNull) {
                    viewmodelPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same path for the confirm field, writing viewmodel.password2, whose change lands in slot 0
     * and bit 0x1.
     */
    private InverseBindingListener registerPwd1androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodel.password2.get()
            //         is viewmodel.password2.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(registerPwd1);
            com.draletor.app.viewmodel.state.LoginRegisterViewModel viewmodel = mViewmodel;
            boolean viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {
                com.draletor.mvvm.callback.databind.StringObservableField viewmodelPassword2 = viewmodel.getPassword2();
                boolean viewmodelPassword2JavaLangObjectNull = (viewmodelPassword2) != (null);
                if (viewmodelPassword2JavaLangObjectNull) {
                    viewmodelPassword2.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Username counterpart, writing viewmodel.username; the resulting change lands in slot 2 and
     * bit 0x4.
     */
    private InverseBindingListener registerUsernameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodel.username.get()
            //         is viewmodel.username.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(registerUsername);
            com.draletor.app.viewmodel.state.LoginRegisterViewModel viewmodel = mViewmodel;
            boolean viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {
                com.draletor.mvvm.callback.databind.StringObservableField viewmodelUsername = viewmodel.getUsername();
                boolean viewmodelUsernameJavaLangObjectNull = (viewmodelUsername) != (null);
                if (viewmodelUsernameJavaLangObjectNull) {
                    viewmodelUsername.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Built once in the constructor: mCallback10 carries source id 1 for the clear icon and
     * mCallback11 source id 2 for the submit view.
     */
    private final android.view.View.OnClickListener mCallback11;
    private final android.view.View.OnClickListener mCallback10;
    // Bits 0x1-0x80: viewmodel observable fields, 0x100: click, 0x200: viewmodel, 0x400: initial binding
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentRegisterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 8 views in the order the private constructor unpacks: 0
        // root, 1 username, 2 clear icon, 3 password, 4 first checkbox, 5 confirm, 6 second
        // checkbox, 7 submit.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentRegisterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the local field count, one slot per observable field passed to
        // updateRegistration, matching the ids 0 to 7 in onFieldChange.
        super(bindingComponent, root, 8
            , (android.widget.ImageView) bindings[2]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.EditText) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each tag mapBindings relied on is cleared, and setRootTag then links root to this
        // binding.
        this.mboundView0.setTag(null);
        this.registerClear.setTag(null);
        this.registerKey.setTag(null);
        this.registerKey1.setTag(null);
        this.registerPwd.setTag(null);
        this.registerPwd1.setTag(null);
        this.registerSub.setTag(null);
        this.registerUsername.setTag(null);
        setRootTag(root);
        // The listeners call back into this binding with their source id, so the click handler is
        // looked up when the click happens, not when the listener is made.
        mCallback11 = new com.draletor.app.generated.callback.OnClickListener(this, 2);
        mCallback10 = new com.draletor.app.generated.callback.OnClickListener(this, 1);
        // Starts with bit 0x400, so the first pass attaches both callbacks and the text watchers
        // and fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x400 alone; every mask in executeBindings includes that
                // bit (for example 0x400 & 0x601 is nonzero), so the next pass re-reads all fields
                // and rebuilds every view.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still owed, including a bit set by a field change that
            // arrived after the last snapshot.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 1 and 2 name the click and viewmodel variables; any other id returns false to say it
        // was not used, and a value of the wrong type makes the cast throw ClassCastException.
        if (1 == variableId) {
            setClick((com.draletor.app.ui.fragment.login.RegisterFrgment.ProxyClick) variable);
        }
        else if (2 == variableId) {
            setViewmodel((com.draletor.app.viewmodel.state.LoginRegisterViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClick(@Nullable com.draletor.app.ui.fragment.login.RegisterFrgment.ProxyClick Click) {
        // The field is written before the flag so the scheduled pass reads the new handler; bit
        // 0x100 appears only in mask 0x500, so only the checkbox-listener block reruns.
        this.mClick = Click;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        // notifyPropertyChanged(1) tells observers of this binding that the click variable
        // changed; requestRebind then schedules executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setViewmodel(@Nullable com.draletor.app.viewmodel.state.LoginRegisterViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x200 is in every field mask from 0x601 to 0x680, so a new viewmodel, or null,
            // makes each field block re-read its field and move its registration to the new
            // object. With null, every registration is dropped and views get defaults: null text,
            // false for password display, and visibility 0, which is View.VISIBLE.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings, so these cases
        // must match those calls; an unknown slot returns false and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelPassword2((com.draletor.mvvm.callback.databind.StringObservableField) object, fieldId);
            case 1 :
                return onChangeViewmodelIsShowPwd2((com.draletor.mvvm.callback.databind.BooleanObservableField) object, fieldId);
            case 2 :
                return onChangeViewmodelUsername((com.draletor.mvvm.callback.databind.StringObservableField) object, fieldId);
            case 3 :
                return onChangeViewmodelPasswordVisible2((androidx.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onChangeViewmodelClearVisible((androidx.databinding.ObservableInt) object, fieldId);
            case 5 :
                return onChangeViewmodelIsShowPwd((com.draletor.mvvm.callback.databind.BooleanObservableField) object, fieldId);
            case 6 :
                return onChangeViewmodelPassword((com.draletor.mvvm.callback.databind.StringObservableField) object, fieldId);
            case 7 :
                return onChangeViewmodelPasswordVisible((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelPassword2(com.draletor.mvvm.callback.databind.StringObservableField ViewmodelPassword2, int fieldId) {
        // fieldId 0 is the whole-object change an observable field reports when set; returning
        // true asks ViewDataBinding for a rebind, and bit 0x1 limits it to the confirm-password
        // text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsShowPwd2(com.draletor.mvvm.callback.databind.BooleanObservableField ViewmodelIsShowPwd2, int fieldId) {
        // Slot 1, bit 0x2: only the confirm field's show-password state is reapplied.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelUsername(com.draletor.mvvm.callback.databind.StringObservableField ViewmodelUsername, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPasswordVisible2(androidx.databinding.ObservableInt ViewmodelPasswordVisible2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelClearVisible(androidx.databinding.ObservableInt ViewmodelClearVisible, int fieldId) {
        // Slot 4, bit 0x10: only the clear icon's visibility is reapplied.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsShowPwd(com.draletor.mvvm.callback.databind.BooleanObservableField ViewmodelIsShowPwd, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPassword(com.draletor.mvvm.callback.databind.StringObservableField ViewmodelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPasswordVisible(androidx.databinding.ObservableInt ViewmodelPasswordVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot then reset under the lock, so a change arriving during the pass sets a fresh
        // bit and triggers another pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults reach the views whenever the viewmodel or a field is null: 0 for
        // visibilities, null for text, false for booleans.
        int viewmodelPasswordVisible2Get = 0;
        java.lang.String viewmodelPasswordGet = null;
        java.lang.String viewmodelPassword2Get = null;
        int viewmodelClearVisibleGet = 0;
        boolean viewmodelIsShowPwdGet = false;
        boolean viewmodelIsShowPwd2Get = false;
        com.draletor.mvvm.callback.databind.BooleanObservableField viewmodelIsShowPwd2 = null;
        com.draletor.app.ui.fragment.login.RegisterFrgment.ProxyClick click = mClick;
        java.lang.String viewmodelUsernameGet = null;
        androidx.databinding.ObservableInt viewmodelPasswordVisible = null;
        androidx.databinding.ObservableInt viewmodelPasswordVisible2 = null;
        android.widget.CompoundButton.OnCheckedChangeListener clickOnCheckedChangeListener1 = null;
        com.draletor.app.viewmodel.state.LoginRegisterViewModel viewmodel = mViewmodel;
        androidx.databinding.ObservableInt viewmodelClearVisible = null;
        int viewmodelPasswordVisibleGet = 0;
        com.draletor.mvvm.callback.databind.BooleanObservableField viewmodelIsShowPwd = null;
        android.widget.CompoundButton.OnCheckedChangeListener clickOnCheckedChangeListener2 = null;
        com.draletor.mvvm.callback.databind.StringObservableField viewmodelPassword2 = null;
        com.draletor.mvvm.callback.databind.StringObservableField viewmodelUsername = null;
        com.draletor.mvvm.callback.databind.StringObservableField viewmodelPassword = null;

        // 0x6ff gathers the eight field bits with the viewmodel and initial bits, so a click-only
        // change (0x100) skips every viewmodel read.
        if ((dirtyFlags & 0x6ffL) != 0) {


            // Worked case: the user edits the confirm field, onFieldChange sets 0x1, and with
            // dirtyFlags == 0x1 only this block and the setText on registerPwd1 below run, since
            // 0x1 is in 0x601 and in no other block mask.
            if ((dirtyFlags & 0x601L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.password2
                        viewmodelPassword2 = viewmodel.getPassword2();
                    }
                    // Registration runs even when the field is null, which removes any listener
                    // left on the previous object in slot 0.
                    updateRegistration(0, viewmodelPassword2);


                    if (viewmodelPassword2 != null) {
                        // read viewmodel.password2.get()
                        viewmodelPassword2Get = viewmodelPassword2.get();
                    }
            }
            if ((dirtyFlags & 0x602L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isShowPwd2
                        viewmodelIsShowPwd2 = viewmodel.isShowPwd2();
                    }
                    updateRegistration(1, viewmodelIsShowPwd2);


                    // read viewmodel.isShowPwd2.get()
                    viewmodelIsShowPwd2Get = ViewDataBinding.safeUnbox(viewmodelIsShowPwd2 != null ? viewmodelIsShowPwd2.get() : null);
            }
            if ((dirtyFlags & 0x604L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.username
                        viewmodelUsername = viewmodel.getUsername();
                    }
                    updateRegistration(2, viewmodelUsername);


                    if (viewmodelUsername != null) {
                        // read viewmodel.username.get()
                        viewmodelUsernameGet = viewmodelUsername.get();
                    }
            }
            if ((dirtyFlags & 0x608L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.passwordVisible2
                        viewmodelPasswordVisible2 = viewmodel.getPasswordVisible2();
                    }
                    updateRegistration(3, viewmodelPasswordVisible2);


                    if (viewmodelPasswordVisible2 != null) {
                        // read viewmodel.passwordVisible2.get()
                        viewmodelPasswordVisible2Get = viewmodelPasswordVisible2.get();
                    }
            }
            if ((dirtyFlags & 0x610L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.clearVisible
                        viewmodelClearVisible = viewmodel.getClearVisible();
                    }
                    updateRegistration(4, viewmodelClearVisible);


                    if (viewmodelClearVisible != null) {
                        // read viewmodel.clearVisible.get()
                        viewmodelClearVisibleGet = viewmodelClearVisible.get();
                    }
            }
            if ((dirtyFlags & 0x620L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isShowPwd
                        viewmodelIsShowPwd = viewmodel.isShowPwd();
                    }
                    updateRegistration(5, viewmodelIsShowPwd);


                    // read viewmodel.isShowPwd.get()
                    viewmodelIsShowPwdGet = ViewDataBinding.safeUnbox(viewmodelIsShowPwd != null ? viewmodelIsShowPwd.get() : null);
            }
            if ((dirtyFlags & 0x640L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.password
                        viewmodelPassword = viewmodel.getPassword();
                    }
                    updateRegistration(6, viewmodelPassword);


                    if (viewmodelPassword != null) {
                        // read viewmodel.password.get()
                        viewmodelPasswordGet = viewmodelPassword.get();
                    }
            }
            if ((dirtyFlags & 0x680L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.passwordVisible
                        viewmodelPasswordVisible = viewmodel.getPasswordVisible();
                    }
                    updateRegistration(7, viewmodelPasswordVisible);


                    if (viewmodelPasswordVisible != null) {
                        // read viewmodel.passwordVisible.get()
                        viewmodelPasswordVisibleGet = viewmodelPasswordVisible.get();
                    }
            }
        }
        // Runs only when 0x400 is set, on the first pass and after invalidateAll, to attach the
        // click listeners and text watchers.
        if ((dirtyFlags & 0x400L) != 0) {

            this.registerClear.setOnClickListener(mCallback10);
            // setTextWatcher installs a watcher that calls the inverse listener after each text
            // change, which is how typing reaches the viewmodel.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.registerPwd, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, registerPwdandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.registerPwd1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, registerPwd1androidTextAttrChanged);
            this.registerSub.setOnClickListener(mCallback11);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.registerUsername, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, registerUsernameandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x610L) != 0) {

            // The viewmodel's int goes straight to setVisibility, so it must hold a View
            // visibility constant; a missing field yields 0, which is View.VISIBLE.
            this.registerClear.setVisibility(viewmodelClearVisibleGet);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            this.registerKey.setVisibility(viewmodelPasswordVisibleGet);
        }
        // Reruns when the handler changes or on the first pass; with a null handler both
        // checkChange calls receive null listeners.
        if ((dirtyFlags & 0x500L) != 0) {

                if (click != null) {
                    // read click::getOnCheckedChangeListener1
                    clickOnCheckedChangeListener1 = click.getOnCheckedChangeListener1();
                    // read click::getOnCheckedChangeListener2
                    clickOnCheckedChangeListener2 = click.getOnCheckedChangeListener2();
                }
                com.draletor.app.data.bindadapter.CustomBindAdapter.checkChange(this.registerKey, clickOnCheckedChangeListener1);
                com.draletor.app.data.bindadapter.CustomBindAdapter.checkChange(this.registerKey1, clickOnCheckedChangeListener2);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            this.registerKey1.setVisibility(viewmodelPasswordVisible2Get);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            // The data binding adapter's setText returns early when the new text matches what the
            // view holds, so text written back by the inverse listener does not start a loop.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.registerPwd, viewmodelPasswordGet);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            com.draletor.app.data.bindadapter.CustomBindAdapter.showPwd(this.registerPwd, viewmodelIsShowPwdGet);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.registerPwd1, viewmodelPassword2Get);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            com.draletor.app.data.bindadapter.CustomBindAdapter.showPwd(this.registerPwd1, viewmodelIsShowPwd2Get);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.registerUsername, viewmodelUsernameGet);
        }
    }
    /**
     * Called by the click listeners with the source id given at construction: 2 goes to register
     * and 1 to clear. mClick is read at click time, so a handler from setClick applies before the
     * next rebind; with no handler the click is ignored, as is any other id.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        com.draletor.app.ui.fragment.login.RegisterFrgment.ProxyClick click = mClick;
        boolean clickJavaLangObjectNull = false;

        switch(sourceId) {
            case 2: {
                // click != null
                clickJavaLangObjectNull = (click) != (null);
                if (clickJavaLangObjectNull) {
                    click.register();
                }
                break;
            }
            case 1: {
                // click != null
                clickJavaLangObjectNull = (click) != (null);
                if (clickJavaLangObjectNull) {
                    click.clear();
                }
                break;
            }
        }
    }
}
