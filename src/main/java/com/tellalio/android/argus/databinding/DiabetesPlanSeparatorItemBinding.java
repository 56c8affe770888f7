/*
 * Wraps the diabetes_plan_separator_item layout, which exposes no views and declares no bindable
 * values. Its static inflate and bind factories go through ViewDataBinding and DataBindingUtil to
 * produce the concrete subclass. The default-component overloads delegate to the ones that take an
 * explicit component. Callers can reach the inflated view only through getRoot.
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
 * Typed handle onto the diabetes_plan_separator_item layout: the views the code uses.
 */
public abstract class DiabetesPlanSeparatorItemBinding extends ViewDataBinding {
  /**
   * No view arguments are taken, because the layout names none for code.
   */
  protected DiabetesPlanSeparatorItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static DiabetesPlanSeparatorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default binding component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiabetesPlanSeparatorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DiabetesPlanSeparatorItemBinding>inflateInternal(inflater, R.layout.diabetes_plan_separator_item, root, attachToRoot, component);
  }

  @NonNull
  public static DiabetesPlanSeparatorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiabetesPlanSeparatorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and does not attach, so the root gets no LayoutParams from a parent.
    return ViewDataBinding.<DiabetesPlanSeparatorItemBinding>inflateInternal(inflater, R.layout.diabetes_plan_separator_item, null, false, component);
  }

  public static DiabetesPlanSeparatorItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit binding component instead of the default one.
   */
  @Deprecated
  public static DiabetesPlanSeparatorItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (DiabetesPlanSeparatorItemBinding)bind(component, view, R.layout.diabetes_plan_separator_item);
  }
}
