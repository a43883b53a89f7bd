/*
 * Gives the fragment_onkeylogin layout a typed view holder. The constructor stores twelve
 * id-bearing views in final fields, and one bindable slot holds a LoginRegisterViewModel whose
 * setter a concrete subclass supplies. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.fragment_onkeylogin.
 * Overloads without a component use DataBindingUtil.getDefaultComponent().
 */
package com.draletor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.R;
import com.draletor.app.viewmodel.state.LoginRegisterViewModel;

public abstract class FragmentOnkeyloginBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbRegAgree;

  @NonNull
  public final ConstraintLayout clBar;

  @NonNull
  public final ImageView imgBarBack;

  @NonNull
  public final ImageFilterView ivQq;

  @NonNull
  public final ImageFilterView ivWeibo;

  @NonNull
  public final ImageFilterView ivWx;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvPhoneLogin;

  @NonNull
  public final TextView tvPhoneLoginOther;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvXieyi;

  /**
   * Holds the last LoginRegisterViewModel passed to setViewmodel and is null until then;
   * getViewmodel returns it unchanged.
   */
  @Bindable
  protected LoginRegisterViewModel mViewmodel;

  /**
   * Views arrive in alphabetical field order. ivQq, ivWeibo and ivWx are all ImageFilterView, and
   * five fields are TextView, so a swapped position compiles but wires the wrong view to a field.
   */
  protected FragmentOnkeyloginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbRegAgree, ConstraintLayout clBar, ImageView imgBarBack, ImageFilterView ivQq,
      ImageFilterView ivWeibo, ImageFilterView ivWx, LinearLayout layoutTitle, TextView tvPhone,
      TextView tvPhoneLogin, TextView tvPhoneLoginOther, TextView tvTips, TextView tvXieyi) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbRegAgree = cbRegAgree;
    this.clBar = clBar;
    this.imgBarBack = imgBarBack;
    this.ivQq = ivQq;
    this.ivWeibo = ivWeibo;
    this.ivWx = ivWx;
    this.layoutTitle = layoutTitle;
    this.tvPhone = tvPhone;
    this.tvPhoneLogin = tvPhoneLogin;
    this.tvPhoneLoginOther = tvPhoneLoginOther;
    this.tvTips = tvTips;
    this.tvXieyi = tvXieyi;
  }

  /**
   * getViewmodel reads only mViewmodel, so a subclass that never assigns it leaves the getter
   * returning null.
   */
  public abstract void setViewmodel(@Nullable LoginRegisterViewModel viewmodel);

  @Nullable
  public LoginRegisterViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * With attachToRoot true the tree is added to root; with false, root only supplies layout
   * parameters and may be null.
   */
  @NonNull
  public static FragmentOnkeyloginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnkeyloginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed to R.layout.fragment_onkeylogin, which is what lets the result be
    // returned as this type.
    return ViewDataBinding.<FragmentOnkeyloginBinding>inflateInternal(inflater, R.layout.fragment_onkeylogin, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false.
   */
  @NonNull
  public static FragmentOnkeyloginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnkeyloginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentOnkeyloginBinding>inflateInternal(inflater, R.layout.fragment_onkeylogin, null, false, component);
  }

  /**
   * The view must be the root of a tree inflated from fragment_onkeylogin, because that layout id
   * is fixed for the lookup.
   */
  public static FragmentOnkeyloginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOnkeyloginBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentOnkeyloginBinding)bind(component, view, R.layout.fragment_onkeylogin);
  }
}
