/*
 * Declares typed access to the seven views of the fragment_register layout and to two bindable
 * variables, a click handler and a LoginRegisterViewModel, whose setters are left abstract so the
 * subclass can record a dirty flag and schedule a rebind. The inflate and bind overloads without a
 * component pass the default component to those that take one, and each path ends in a
 * ViewDataBinding call with R.layout.fragment_register.
 */
package com.draletor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.R;
import com.draletor.app.ui.fragment.login.RegisterFrgment;
import com.draletor.app.viewmodel.state.LoginRegisterViewModel;

public abstract class FragmentRegisterBinding extends ViewDataBinding {
  @NonNull
  public final ImageView registerClear;

  @NonNull
  public final CheckBox registerKey;

  @NonNull
  public final CheckBox registerKey1;

  @NonNull
  public final EditText registerPwd;

  @NonNull
  public final EditText registerPwd1;

  @NonNull
  public final TextView registerSub;

  @NonNull
  public final EditText registerUsername;

  /**
   * Written by the subclass's setClick, which also flags it for rebind; getClick returns it as
   * stored.
   */
  @Bindable
  protected RegisterFrgment.ProxyClick mClick;

  /**
   * Supplies every text, visibility and password-display value the form shows, and receives the
   * username and password edits.
   */
  @Bindable
  protected LoginRegisterViewModel mViewmodel;

  protected FragmentRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView registerClear, CheckBox registerKey, CheckBox registerKey1, EditText registerPwd,
      EditText registerPwd1, TextView registerSub, EditText registerUsername) {
    // _localFieldCount tells ViewDataBinding how many observable slots to reserve for listener
    // registrations.
    super(_bindingComponent, _root, _localFieldCount);
    this.registerClear = registerClear;
    this.registerKey = registerKey;
    this.registerKey1 = registerKey1;
    this.registerPwd = registerPwd;
    this.registerPwd1 = registerPwd1;
    this.registerSub = registerSub;
    this.registerUsername = registerUsername;
  }

  /**
   * Implementations must store the value in mClick and request a rebind, because getClick reads
   * the field directly.
   */
  public abstract void setClick(@Nullable RegisterFrgment.ProxyClick click);

  @Nullable
  public RegisterFrgment.ProxyClick getClick() {
    return mClick;
  }

  public abstract void setViewmodel(@Nullable LoginRegisterViewModel viewmodel);

  @Nullable
  public LoginRegisterViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRegisterBinding>inflateInternal(inflater, R.layout.fragment_register, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRegisterBinding>inflateInternal(inflater, R.layout.fragment_register, null, false, component);
  }

  public static FragmentRegisterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegisterBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentRegisterBinding)bind(component, view, R.layout.fragment_register);
  }
}
