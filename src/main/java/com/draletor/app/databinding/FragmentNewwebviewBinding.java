/*
 * Gives the fragment_newwebview layout a typed view holder with eight final view fields, filled
 * once by the constructor and with no bindable variables. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.fragment_newwebview.
 * Overloads without a component use DataBindingUtil.getDefaultComponent().
 */
package com.draletor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.R;
import com.draletor.app.ui.fragment.web.MyQMUIWebViewContainer;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public abstract class FragmentNewwebviewBinding extends ViewDataBinding {
  @NonNull
  public final TextView etMessage;

  @NonNull
  public final ImageView ivCollect;

  @NonNull
  public final ImageView ivMessage;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ConstraintLayout layoutSubmit;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final QMUITopBarLayout topbar;

  @NonNull
  public final MyQMUIWebViewContainer webviewContainer;

  /**
   * Views arrive in alphabetical field order. ivCollect, ivMessage and ivShare are all ImageView,
   * so a caller that mixes up their positions still compiles but wires the wrong view to each
   * field.
   */
  protected FragmentNewwebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView etMessage, ImageView ivCollect, ImageView ivMessage, ImageView ivShare,
      ConstraintLayout layoutSubmit, ProgressBar progressBar, QMUITopBarLayout topbar,
      MyQMUIWebViewContainer webviewContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etMessage = etMessage;
    this.ivCollect = ivCollect;
    this.ivMessage = ivMessage;
    this.ivShare = ivShare;
    this.layoutSubmit = layoutSubmit;
    this.progressBar = progressBar;
    this.topbar = topbar;
    this.webviewContainer = webviewContainer;
  }

  /**
   * With attachToRoot true the tree is added to root; with false, root only supplies layout
   * parameters and may be null.
   */
  @NonNull
  public static FragmentNewwebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNewwebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed to R.layout.fragment_newwebview, which is what lets the result be
    // returned as this type.
    return ViewDataBinding.<FragmentNewwebviewBinding>inflateInternal(inflater, R.layout.fragment_newwebview, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false.
   */
  @NonNull
  public static FragmentNewwebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNewwebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentNewwebviewBinding>inflateInternal(inflater, R.layout.fragment_newwebview, null, false, component);
  }

  /**
   * The view must be the root of a tree inflated from fragment_newwebview, since that layout id is
   * fixed for the lookup.
   */
  public static FragmentNewwebviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNewwebviewBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentNewwebviewBinding)bind(component, view, R.layout.fragment_newwebview);
  }
}
