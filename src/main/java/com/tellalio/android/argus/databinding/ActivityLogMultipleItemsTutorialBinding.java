/*
 * Entry points for the activity_log_multiple_items_tutorial layout: two inflate pairs and one bind
 * pair. In each pair, the form without a component passes DataBindingUtil's default component to
 * the deprecated form, and that form calls ViewDataBinding with this layout's resource id.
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
 * Typed handle onto the activity_log_multiple_items_tutorial layout: the views the code uses.
 */
public abstract class ActivityLogMultipleItemsTutorialBinding extends ViewDataBinding {
  /**
   * The count is handed to ViewDataBinding unchanged; the subclass gives 0 because the layout has
   * no observed fields.
   */
  protected ActivityLogMultipleItemsTutorialBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * If attachToRoot is true the root view is added to root; otherwise root only lends layout
   * params.
   */
  @NonNull
  public static ActivityLogMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLogMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLogMultipleItemsTutorialBinding>inflateInternal(inflater, R.layout.activity_log_multiple_items_tutorial, root, attachToRoot, component);
  }

  /**
   * Passes a null parent and no attachment, leaving the returned root view detached.
   */
  @NonNull
  public static ActivityLogMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLogMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityLogMultipleItemsTutorialBinding>inflateInternal(inflater, R.layout.activity_log_multiple_items_tutorial, null, false, component);
  }

  public static ActivityLogMultipleItemsTutorialBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the result, so the view must come from activity_log_multiple_items_tutorial.
   */
  @Deprecated
  public static ActivityLogMultipleItemsTutorialBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityLogMultipleItemsTutorialBinding)bind(component, view, R.layout.activity_log_multiple_items_tutorial);
  }
}
