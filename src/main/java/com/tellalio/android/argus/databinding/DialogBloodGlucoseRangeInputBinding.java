/*
 * Wraps the dialog_blood_glucose_range_input layout, which exposes no views and no bindable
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
 * Typed handle onto the dialog_blood_glucose_range_input layout: the views the code uses.
 */
public abstract class DialogBloodGlucoseRangeInputBinding extends ViewDataBinding {
  /**
   * The constructor takes no view arguments, because the layout names none for code.
   */
  protected DialogBloodGlucoseRangeInputBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static DialogBloodGlucoseRangeInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default binding component, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogBloodGlucoseRangeInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogBloodGlucoseRangeInputBinding>inflateInternal(inflater, R.layout.dialog_blood_glucose_range_input, root, attachToRoot, component);
  }

  @NonNull
  public static DialogBloodGlucoseRangeInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogBloodGlucoseRangeInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and does not attach, so the root gets no LayoutParams from a parent;
    // this suits content that is added to a dialog later.
    return ViewDataBinding.<DialogBloodGlucoseRangeInputBinding>inflateInternal(inflater, R.layout.dialog_blood_glucose_range_input, null, false, component);
  }

  public static DialogBloodGlucoseRangeInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds an existing view using an explicit component; the view is expected to be the root of a
   * dialog_blood_glucose_range_input layout.
   */
  @Deprecated
  public static DialogBloodGlucoseRangeInputBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogBloodGlucoseRangeInputBinding)bind(component, view, R.layout.dialog_blood_glucose_range_input);
  }
}
