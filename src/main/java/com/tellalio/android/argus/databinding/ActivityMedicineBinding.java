/*
 * Gives typed access to the activity_medicine layout: two custom-font views held in final fields
 * and a bindable LoggingViewModel slot whose setter is left to a subclass. Static inflate and bind
 * methods create or attach the binding. The forms without a component pass DataBindingUtil's
 * default component to the deprecated forms, which call ViewDataBinding.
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
 * Typed handle onto the activity_medicine layout: the views the code uses.
 */
public abstract class ActivityMedicineBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the located views and never reassigned.
   */
  @NonNull
  public final com.tellalio.android.argus.view.CenteredCustomFontView saveMedicine;

  @NonNull
  public final com.tellalio.android.argus.view.CenteredCustomFontView toolbarCross;

  /**
   * Protected so the subclass setter can write it; getViewModel returns null until a model is set.
   */
  @Bindable
  protected com.tellalio.android.argus.v3logger.LoggingViewModel mViewModel;

  /**
   * Views arrive as saveMedicine then toolbarCross, and a subclass must pass its located views in
   * that order.
   */
  protected ActivityMedicineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.tellalio.android.argus.view.CenteredCustomFontView saveMedicine,
      com.tellalio.android.argus.view.CenteredCustomFontView toolbarCross) {
    super(_bindingComponent, _root, _localFieldCount);
    this.saveMedicine = saveMedicine;
    this.toolbarCross = toolbarCross;
  }

  /**
   * Each subclass decides whether setting the model also schedules a rebind.
   */
  public abstract void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.v3logger.LoggingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false, root only lends layout params and the returned root view stays
   * detached.
   */
  @NonNull
  public static ActivityMedicineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMedicineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMedicineBinding>inflateInternal(inflater, R.layout.activity_medicine, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMedicineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMedicineBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityMedicineBinding>inflateInternal(inflater, R.layout.activity_medicine, null, false, component);
  }

  public static ActivityMedicineBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMedicineBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_medicine.
    return (ActivityMedicineBinding)bind(component, view, R.layout.activity_medicine);
  }
}
