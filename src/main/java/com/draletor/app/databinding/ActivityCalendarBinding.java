/*
 * Abstract base that screens use to inflate or bind the activity_calendar layout; a concrete
 * subclass does the binding work, and every factory here goes through the default binding
 * component.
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

/** Binding for R.layout.activity_calendar: no variables and no bound views. */
public abstract class ActivityCalendarBinding extends ViewDataBinding {

  protected ActivityCalendarBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ActivityCalendarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With a null root the layout is inflated detached whatever attachToRoot says, as
    // LayoutInflater does.
    return ViewDataBinding.<ActivityCalendarBinding>inflateInternal(inflater, R.layout.activity_calendar, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  public static ActivityCalendarBinding bind(@NonNull View view) {
    return (ActivityCalendarBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_calendar);
  }
}
