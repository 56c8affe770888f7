/*
 * Creates or finds the binding object for the view_plus_minus_value layout, which exposes only its
 * root view. Each inflate or bind overload without a component passes
 * DataBindingUtil.getDefaultComponent() to the overload that takes one, which hands the layout id
 * to the ViewDataBinding helpers.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;

/**
 * Typed handle onto the view_plus_minus_value layout: the views the code uses.
 */
public abstract class ViewPlusMinusValueBinding extends ViewDataBinding {
  /**
   * _localFieldCount is the number of observable fields the binding watches; the constructor
   * passes it and the root view straight to ViewDataBinding.
   */
  protected ViewPlusMinusValueBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ViewPlusMinusValueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewPlusMinusValueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewPlusMinusValueBinding>inflateInternal(inflater, R.layout.view_plus_minus_value, root, attachToRoot, component);
  }

  @NonNull
  public static ViewPlusMinusValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewPlusMinusValueBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent and attachToRoot false, the caller must add the returned root view to a
    // parent itself.
    return ViewDataBinding.<ViewPlusMinusValueBinding>inflateInternal(inflater, R.layout.view_plus_minus_value, null, false, component);
  }

  public static ViewPlusMinusValueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewPlusMinusValueBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so the view must be the root of a view_plus_minus_value
    // layout.
    return (ViewPlusMinusValueBinding)bind(component, view, R.layout.view_plus_minus_value);
  }
}
