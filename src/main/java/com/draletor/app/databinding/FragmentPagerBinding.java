/*
 * Gives typed access to the views of the fragment_pager layout and builds that binding either by
 * inflating the layout or by attaching to a view already inflated from it. The overloads without a
 * component pass DataBindingUtil's default component to those that take one, which then call
 * ViewDataBinding with R.layout.fragment_pager.
 */
package com.draletor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.draletor.app.R;

public abstract class FragmentPagerBinding extends ViewDataBinding {
  /**
   * Holds the ViewPager found in the layout; being final, it is set once by the constructor and
   * never replaced.
   */
  @NonNull
  public final ViewPager pagerViewpager;

  protected FragmentPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager pagerViewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pagerViewpager = pagerViewpager;
  }

  @NonNull
  public static FragmentPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is also added to root, and the binding is
    // returned either way.
    return ViewDataBinding.<FragmentPagerBinding>inflateInternal(inflater, R.layout.fragment_pager, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, nothing is attached and the caller adds the root view to a container itself.
    return ViewDataBinding.<FragmentPagerBinding>inflateInternal(inflater, R.layout.fragment_pager, null, false, component);
  }

  public static FragmentPagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPagerBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentPagerBinding)bind(component, view, R.layout.fragment_pager);
  }
}
