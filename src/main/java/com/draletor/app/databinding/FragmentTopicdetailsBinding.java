package com.draletor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draletor.app.R;

/**
 * Binding for R.layout.fragment_topicdetails. No variables; the fragment finds its views by id.
 */
public abstract class FragmentTopicdetailsBinding extends ViewDataBinding {

  protected FragmentTopicdetailsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentTopicdetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentTopicdetailsBinding>inflateInternal(inflater, R.layout.fragment_topicdetails, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentTopicdetailsBinding bind(@NonNull View view) {
    return (FragmentTopicdetailsBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_topicdetails);
  }
}
