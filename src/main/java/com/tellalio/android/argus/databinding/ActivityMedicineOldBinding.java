/*
 * Gives typed access to the activity_medicine_old layout: one custom-font view in a final field
 * and a bindable LoggingViewModel slot whose setter a subclass supplies. Static inflate and bind
 * methods create or attach the binding. The forms without a component fill in DataBindingUtil's
 * default component before calling the deprecated forms.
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
 * Typed handle onto the activity_medicine_old layout: the views the code uses.
 */
public abstract class ActivityMedicineOldBinding extends ViewDataBinding {
  /**
   * Set once by the constructor from the located views.
   */
  @NonNull
  public final com.tellalio.android.argus.view.CenteredCustomFontView toolbarCross;

  /**
   * Written by the subclass setter; getViewModel returns null until then.
   */
  @Bindable
  protected com.tellalio.android.argus.v3logger.LoggingViewModel mViewModel;

  /**
   * The subclass supplies its located toolbarCross view here; the field count goes to
   * ViewDataBinding unchanged.
   */
  protected ActivityMedicineOldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.tellalio.android.argus.view.CenteredCustomFontView toolbarCross) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbarCross = toolbarCross;
  }

  /**
   * The subclass decides whether a new model also schedules a rebind.
   */
  public abstract void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.v3logger.LoggingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false, root lends layout params only and the root view is returned
   * unattached.
   */
  @NonNull
  public static ActivityMedicineOldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMedicineOldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMedicineOldBinding>inflateInternal(inflater, R.layout.activity_medicine_old, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMedicineOldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMedicineOldBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityMedicineOldBinding>inflateInternal(inflater, R.layout.activity_medicine_old, null, false, component);
  }

  public static ActivityMedicineOldBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMedicineOldBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from activity_medicine_old.
    return (ActivityMedicineOldBinding)bind(component, view, R.layout.activity_medicine_old);
  }
}
