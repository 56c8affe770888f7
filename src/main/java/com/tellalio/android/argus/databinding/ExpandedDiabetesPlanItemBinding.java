/*
 * Wraps the expanded diabetes plan item layout, which exposes no named views or bindable values,
 * so callers reach its content only through the root view. The static inflate overloads resolve to
 * the same layout resource and return the subclass the data binding runtime creates for it. The
 * bind overloads attach a binding to an already inflated view of that layout.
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
 * Typed handle onto the expanded_diabetes_plan_item layout: the views the code uses.
 */
public abstract class ExpandedDiabetesPlanItemBinding extends ViewDataBinding {
  protected ExpandedDiabetesPlanItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    // There are no views or variables to store, so only the root and the local field count reach
    // the base class.
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ExpandedDiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExpandedDiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Returns the binding typed to this class; attachToRoot decides whether root also receives the
    // view.
    return ViewDataBinding.<ExpandedDiabetesPlanItemBinding>inflateInternal(inflater, R.layout.expanded_diabetes_plan_item, root, attachToRoot, component);
  }

  @NonNull
  public static ExpandedDiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExpandedDiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ExpandedDiabetesPlanItemBinding>inflateInternal(inflater, R.layout.expanded_diabetes_plan_item, null, false, component);
  }

  public static ExpandedDiabetesPlanItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExpandedDiabetesPlanItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of this layout.
    return (ExpandedDiabetesPlanItemBinding)bind(component, view, R.layout.expanded_diabetes_plan_item);
  }
}
