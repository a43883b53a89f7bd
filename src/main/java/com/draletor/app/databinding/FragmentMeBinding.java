/*
 * Gives the fragment_me layout a typed view holder, so callers read views as fields instead of
 * looking them up by id. The constructor receives each id-bearing view already located and stores
 * it in a final field. Two bindable slots, a MeViewModel and a MeFragment.ProxyClick, are held
 * here, and a concrete subclass supplies their setters. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.fragment_me. Overloads
 * without a component use DataBindingUtil.getDefaultComponent().
 */
package com.draletor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.R;
import com.draletor.app.ui.fragment.me.MeFragment;
import com.draletor.app.ui.fragment.me.MeItem;
import com.draletor.app.viewmodel.state.MeViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.niv.NiceImageView;

/**
 * Abstract because setVm and setClick have no body here; the object returned by inflate or bind is
 * a concrete subclass that supplies them.
 */
public abstract class FragmentMeBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clMeContract;

  @NonNull
  public final NiceImageView imageView;

  @NonNull
  public final ImageView ivIsopensharers;

  @NonNull
  public final ImageView ivLeft;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final LinearLayout layoutAbout;

  @NonNull
  public final LinearLayout layoutFeedback;

  @NonNull
  public final FrameLayout layoutHead;

  @NonNull
  public final LinearLayout layoutInfo;

  @NonNull
  public final LinearLayout layoutInvite;

  @NonNull
  public final ConstraintLayout layoutNotice;

  @NonNull
  public final LinearLayout layoutWritingcenter;

  @NonNull
  public final TextView meInfo;

  @NonNull
  public final ConstraintLayout meLinear;

  @NonNull
  public final TextView meName;

  @NonNull
  public final TextView meScore;

  /**
   * Each MeItem pair, such as miAllContract and miAllContract1, is filled from two different
   * layout ids (mi_all_contract and mi_all_contract1), so the two fields refer to separate views.
   */
  @NonNull
  public final MeItem miAllContract;

  @NonNull
  public final MeItem miAllContract1;

  @NonNull
  public final MeItem miObligation;

  @NonNull
  public final MeItem miObligation1;

  @NonNull
  public final MeItem miShipment;

  @NonNull
  public final MeItem miShipment1;

  @NonNull
  public final MeItem miToCont;

  @NonNull
  public final MeItem miToCont1;

  @NonNull
  public final NestedScrollView nestedScrollview;

  @NonNull
  public final SmartRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvNotice;

  @NonNull
  public final TextView tvUnreadMessage;

  /**
   * Holds the last MeViewModel given to setVm and is null until then; getVm hands it back
   * unchanged.
   */
  @Bindable
  protected MeViewModel mVm;

  /**
   * Holds the last MeFragment.ProxyClick given to setClick and is null until then; getClick hands
   * it back unchanged.
   */
  @Bindable
  protected MeFragment.ProxyClick mClick;

  /**
   * Views arrive in alphabetical field order, not layout order, so a caller must pass each one in
   * the matching position. Fields of the same type are the risk: swapping ivLeft and ivRight, both
   * ImageView, still compiles but wires each field to the other view.
   */
  protected FragmentMeBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clMeContract,
      NiceImageView imageView, ImageView ivIsopensharers, ImageView ivLeft, ImageView ivRight,
      ImageView ivSetting, LinearLayout layoutAbout, LinearLayout layoutFeedback,
      FrameLayout layoutHead, LinearLayout layoutInfo, LinearLayout layoutInvite,
      ConstraintLayout layoutNotice, LinearLayout layoutWritingcenter, TextView meInfo,
      ConstraintLayout meLinear, TextView meName, TextView meScore, MeItem miAllContract,
      MeItem miAllContract1, MeItem miObligation, MeItem miObligation1, MeItem miShipment,
      MeItem miShipment1, MeItem miToCont, MeItem miToCont1, NestedScrollView nestedScrollview,
      SmartRefreshLayout swipeRefresh, TextView tvNotice, TextView tvUnreadMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clMeContract = clMeContract;
    this.imageView = imageView;
    this.ivIsopensharers = ivIsopensharers;
    this.ivLeft = ivLeft;
    this.ivRight = ivRight;
    this.ivSetting = ivSetting;
    this.layoutAbout = layoutAbout;
    this.layoutFeedback = layoutFeedback;
    this.layoutHead = layoutHead;
    this.layoutInfo = layoutInfo;
    this.layoutInvite = layoutInvite;
    this.layoutNotice = layoutNotice;
    this.layoutWritingcenter = layoutWritingcenter;
    this.meInfo = meInfo;
    this.meLinear = meLinear;
    this.meName = meName;
    this.meScore = meScore;
    this.miAllContract = miAllContract;
    this.miAllContract1 = miAllContract1;
    this.miObligation = miObligation;
    this.miObligation1 = miObligation1;
    this.miShipment = miShipment;
    this.miShipment1 = miShipment1;
    this.miToCont = miToCont;
    this.miToCont1 = miToCont1;
    this.nestedScrollview = nestedScrollview;
    this.swipeRefresh = swipeRefresh;
    this.tvNotice = tvNotice;
    this.tvUnreadMessage = tvUnreadMessage;
  }

  /**
   * A subclass that never assigns mVm leaves getVm returning null, because the getter only reads
   * that field.
   */
  public abstract void setVm(@Nullable MeViewModel vm);

  @Nullable
  public MeViewModel getVm() {
    return mVm;
  }

  /**
   * Same contract as setVm: getClick reads mClick and nothing else.
   */
  public abstract void setClick(@Nullable MeFragment.ProxyClick click);

  @Nullable
  public MeFragment.ProxyClick getClick() {
    return mClick;
  }

  /**
   * With attachToRoot true the inflated tree is added to root; with false, root only supplies
   * layout parameters and may be null.
   */
  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed to R.layout.fragment_me, which is what makes the result usable as
    // this type.
    return ViewDataBinding.<FragmentMeBinding>inflateInternal(inflater, R.layout.fragment_me, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root has no container layout parameters until it is
   * added to one.
   */
  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the other inflate path with root null and attachToRoot false.
    return ViewDataBinding.<FragmentMeBinding>inflateInternal(inflater, R.layout.fragment_me, null, false, component);
  }

  /**
   * The view must be the root of a tree inflated from fragment_me, because the layout id used for
   * the lookup is fixed.
   */
  public static FragmentMeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the binding found for R.layout.fragment_me is of this type.
    return (FragmentMeBinding)bind(component, view, R.layout.fragment_me);
  }
}
