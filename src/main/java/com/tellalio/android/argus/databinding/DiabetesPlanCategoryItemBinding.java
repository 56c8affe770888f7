/*
 * Gives typed access to the single title text view of the diabetes_plan_category_item layout. The
 * layout declares no bindable values, so callers set the view's contents directly through the
 * title field. The static inflate and bind factories go through ViewDataBinding and
 * DataBindingUtil and return the concrete subclass. The default-component overloads delegate to
 * the overloads that take an explicit component.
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
 * Typed handle onto the diabetes_plan_category_item layout: the views the code uses.
 */
public abstract class DiabetesPlanCategoryItemBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor; callers write to it directly because the layout has no
   * variables.
   */
  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView title;

  /**
   * The subclass supplies the title view it found by id.
   */
  protected DiabetesPlanCategoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.tellalio.android.argus.view.XMLTypefaceTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  @NonNull
  public static DiabetesPlanCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default binding component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiabetesPlanCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DiabetesPlanCategoryItemBinding>inflateInternal(inflater, R.layout.diabetes_plan_category_item, root, attachToRoot, component);
  }

  @NonNull
  public static DiabetesPlanCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiabetesPlanCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and does not attach, so the root gets no LayoutParams from a parent.
    return ViewDataBinding.<DiabetesPlanCategoryItemBinding>inflateInternal(inflater, R.layout.diabetes_plan_category_item, null, false, component);
  }

  /**
   * The view is expected to be the root of a diabetes_plan_category_item layout.
   */
  public static DiabetesPlanCategoryItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DiabetesPlanCategoryItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (DiabetesPlanCategoryItemBinding)bind(component, view, R.layout.diabetes_plan_category_item);
  }
}
