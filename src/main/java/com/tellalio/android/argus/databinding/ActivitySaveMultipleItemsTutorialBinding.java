/*
 * Gives code a typed handle for the activity_save_multiple_items_tutorial layout, along with the
 * static ways to obtain one. Overloads without a component argument fill in DataBindingUtil's
 * default component and forward to the overload that takes one. inflate passes the layout id to
 * ViewDataBinding.inflateInternal for a fresh tree, and bind wraps a tree that exists already. No
 * view fields or variables are declared, so the handle exposes only the root.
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
 * Typed handle onto the activity_save_multiple_items_tutorial layout: the views the code uses.
 */
public abstract class ActivitySaveMultipleItemsTutorialBinding extends ViewDataBinding {
  /**
   * The subclass supplies 0 for the field count, since no observable fields are tracked.
   */
  protected ActivitySaveMultipleItemsTutorialBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * When attachToRoot is false, root lends only layout parameters and the new tree stays detached.
   */
  @NonNull
  public static ActivitySaveMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * All the other factory overloads end up here or in the two-argument form below.
   */
  @NonNull
  @Deprecated
  public static ActivitySaveMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySaveMultipleItemsTutorialBinding>inflateInternal(inflater, R.layout.activity_save_multiple_items_tutorial, root, attachToRoot, component);
  }

  /**
   * Uses no parent, so the root has no container layout parameters until it is attached.
   */
  @NonNull
  public static ActivitySaveMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySaveMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivitySaveMultipleItemsTutorialBinding>inflateInternal(inflater, R.layout.activity_save_multiple_items_tutorial, null, false, component);
  }

  /**
   * view has to be the root of an inflated activity_save_multiple_items_tutorial tree.
   */
  public static ActivitySaveMultipleItemsTutorialBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast depends on the lookup by this layout id returning this binding type.
   */
  @Deprecated
  public static ActivitySaveMultipleItemsTutorialBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySaveMultipleItemsTutorialBinding)bind(component, view, R.layout.activity_save_multiple_items_tutorial);
  }
}
