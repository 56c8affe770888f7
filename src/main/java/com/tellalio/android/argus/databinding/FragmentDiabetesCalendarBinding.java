/*
 * Abstract binding type for the fragment_diabetes_calendar layout. It holds a
 * DiabetesCalendarViewModel variable and provides inflate and bind factories. All inflate
 * overloads funnel into ViewDataBinding.inflateInternal with R.layout.fragment_diabetes_calendar,
 * using the default DataBindingUtil component unless one is given. The subclass implements
 * setViewModel, and in this layout it only stores and announces the model.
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
 * Typed handle onto the fragment_diabetes_calendar layout: the views the code uses.
 */
public abstract class FragmentDiabetesCalendarBinding extends ViewDataBinding {
  /**
   * Set only through the subclass's setViewModel and may be null; the getter below returns it as
   * is.
   */
  @Bindable
  protected com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel mViewModel;

  protected FragmentDiabetesCalendarBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentDiabetesCalendarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The three-argument form fills in the default component and delegates to the deprecated
    // four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDiabetesCalendarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDiabetesCalendarBinding>inflateInternal(inflater, R.layout.fragment_diabetes_calendar, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDiabetesCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and never attaches, so the caller must add the root to a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDiabetesCalendarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // The parent is null and attachToRoot is false here, so the returned root is detached.
    return ViewDataBinding.<FragmentDiabetesCalendarBinding>inflateInternal(inflater, R.layout.fragment_diabetes_calendar, null, false, component);
  }

  public static FragmentDiabetesCalendarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDiabetesCalendarBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to a view already inflated from this layout and casts the base result to this type.
    return (FragmentDiabetesCalendarBinding)bind(component, view, R.layout.fragment_diabetes_calendar);
  }
}
