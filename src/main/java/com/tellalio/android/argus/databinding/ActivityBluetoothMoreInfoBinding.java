/*
 * Gives typed access to the activity_bluetooth_more_info layout and holds the
 * JazzBluetoothPairingViewModel set on it. Each inflate overload either passes the default binding
 * component or takes one explicitly, and returns the binding built for the inflated layout. bind
 * wraps a view that already holds this layout. The view model stays null until the concrete
 * binding's setViewModel runs.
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
 * Typed handle onto the activity_bluetooth_more_info layout: the views the code uses.
 */
public abstract class ActivityBluetoothMoreInfoBinding extends ViewDataBinding {
  /**
   * Only the subclass's setViewModel writes this field. getViewModel returns the last value, or
   * null before one is set.
   */
  @Bindable
  protected com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable values the subclass listens to.
   */
  protected ActivityBluetoothMoreInfoBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityBluetoothMoreInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the app-wide default binding component, which is null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothMoreInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityBluetoothMoreInfoBinding>inflateInternal(inflater, R.layout.activity_bluetooth_more_info, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBluetoothMoreInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothMoreInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // There is no parent and the root is not attached, so the caller must add the returned root
    // view to a container itself.
    return ViewDataBinding.<ActivityBluetoothMoreInfoBinding>inflateInternal(inflater, R.layout.activity_bluetooth_more_info, null, false, component);
  }

  public static ActivityBluetoothMoreInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBluetoothMoreInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of this layout, and the cast assumes the binding found for it is
    // of this type.
    return (ActivityBluetoothMoreInfoBinding)bind(component, view, R.layout.activity_bluetooth_more_info);
  }
}
