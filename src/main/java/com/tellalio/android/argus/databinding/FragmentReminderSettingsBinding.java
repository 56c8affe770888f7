/*
 * Abstract binding type for the fragment_reminder_settings layout. It holds a
 * DiabetesCalendarViewModel variable and provides inflate and bind factories. All inflate
 * overloads end in ViewDataBinding.inflateInternal with R.layout.fragment_reminder_settings, using
 * the default DataBindingUtil component when none is given. The subclass implements setViewModel,
 * which here only stores the model and notifies listeners.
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
 * Typed handle onto the fragment_reminder_settings layout: the views the code uses.
 */
public abstract class FragmentReminderSettingsBinding extends ViewDataBinding {
  /**
   * Only the subclass's setViewModel writes this field, and it may stay null.
   */
  @Bindable
  protected com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel mViewModel;

  protected FragmentReminderSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentReminderSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Fills in the default component and forwards to the deprecated four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentReminderSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentReminderSettingsBinding>inflateInternal(inflater, R.layout.fragment_reminder_settings, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentReminderSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with no parent, so the returned root is not attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentReminderSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent and false attachToRoot inflate a detached root whose layout params are
    // unresolved.
    return ViewDataBinding.<FragmentReminderSettingsBinding>inflateInternal(inflater, R.layout.fragment_reminder_settings, null, false, component);
  }

  public static FragmentReminderSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentReminderSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to a view already inflated from this layout and casts the result to this type.
    return (FragmentReminderSettingsBinding)bind(component, view, R.layout.fragment_reminder_settings);
  }
}
