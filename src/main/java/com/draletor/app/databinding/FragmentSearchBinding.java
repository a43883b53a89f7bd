/*
 * Declares typed access to the four views of the fragment_search layout: a cancel label, a history
 * RecyclerView, an editable search field and a second label. It has no bindable variables, so a
 * caller only inflates or binds it and then works with the view fields directly. The overloads
 * without a component forward the default component to those that take one, which call
 * ViewDataBinding with R.layout.fragment_search.
 */
package com.draletor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.draletor.app.R;

public abstract class FragmentSearchBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancelText;

  @NonNull
  public final RecyclerView searchHistoryRv;

  @NonNull
  public final EditText searchText;

  @NonNull
  public final TextView searchText2;

  protected FragmentSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancelText, RecyclerView searchHistoryRv, EditText searchText, TextView searchText2) {
    // The caller's local field count is passed on so ViewDataBinding can size its table of
    // observer slots.
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelText = cancelText;
    this.searchHistoryRv = searchHistoryRv;
    this.searchText = searchText;
    this.searchText2 = searchText2;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is also added to root, and the binding is
    // returned either way.
    return ViewDataBinding.<FragmentSearchBinding>inflateInternal(inflater, R.layout.fragment_search, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching; the caller adds the root view to a container
    // itself.
    return ViewDataBinding.<FragmentSearchBinding>inflateInternal(inflater, R.layout.fragment_search, null, false, component);
  }

  public static FragmentSearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSearchBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSearchBinding)bind(component, view, R.layout.fragment_search);
  }
}
