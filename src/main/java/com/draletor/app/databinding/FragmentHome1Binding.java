/*
 * Abstract base used to inflate or bind the fragment_home1 layout; each factory passes the default
 * binding component, and the concrete subclass supplies the binding work.
 */
package com.draletor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.R;

/** Binding for R.layout.fragment_home1: no variables and no bound views. */
public abstract class FragmentHome1Binding extends ViewDataBinding {

  protected FragmentHome1Binding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentHome1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates through LayoutInflater, so a null root yields a detached view regardless of
    // attachToRoot.
    return ViewDataBinding.<FragmentHome1Binding>inflateInternal(inflater, R.layout.fragment_home1, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHome1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentHome1Binding bind(@NonNull View view) {
    // Passes the layout id so that the binding built for view is the one for fragment_home1.
    return (FragmentHome1Binding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_home1);
  }
}
