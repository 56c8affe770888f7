/*
 * Abstract binding type for the fragment_bottom_drawer layout. It holds the LoggingViewModel
 * variable and offers static factories that either inflate the layout or attach to an already
 * inflated view. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.fragment_bottom_drawer. The subclass implements setViewModel and decides how the model
 * reaches the views.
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
 * Typed handle onto the fragment_bottom_drawer layout: the views the code uses.
 */
public abstract class FragmentBottomDrawerBinding extends ViewDataBinding {
  /**
   * Written only through the subclass's setViewModel, and null until a model is set.
   */
  @Bindable
  protected com.tellalio.android.argus.v3logger.LoggingViewModel mViewModel;

  protected FragmentBottomDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.v3logger.LoggingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentBottomDrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the component registered with DataBindingUtil.setDefaultComponent, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBottomDrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBottomDrawerBinding>inflateInternal(inflater, R.layout.fragment_bottom_drawer, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBottomDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument form, which inflates with no parent and does not attach. The
    // root's layout params are therefore not resolved against any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBottomDrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentBottomDrawerBinding>inflateInternal(inflater, R.layout.fragment_bottom_drawer, null, false, component);
  }

  public static FragmentBottomDrawerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBottomDrawerBinding bind(@NonNull View view, @Nullable Object component) {
    // Runs the base bind for this layout id and casts the result to this type.
    return (FragmentBottomDrawerBinding)bind(component, view, R.layout.fragment_bottom_drawer);
  }
}
