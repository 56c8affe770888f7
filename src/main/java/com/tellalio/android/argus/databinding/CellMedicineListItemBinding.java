/*
 * Gives code a typed handle for the cell_medicine_list_item layout and the static ways to get one.
 * Overloads without a component argument fill in DataBindingUtil's default component and forward
 * to the overload that takes one. inflate passes the layout id to ViewDataBinding.inflateInternal
 * for a new tree, and bind wraps a tree already inflated. No view fields or variables are
 * declared.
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
 * Typed handle onto the cell_medicine_list_item layout: the views the code uses.
 */
public abstract class CellMedicineListItemBinding extends ViewDataBinding {
  /**
   * Receives 0 for the field count, since no observable fields are tracked.
   */
  protected CellMedicineListItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * With attachToRoot false, root only lends layout parameters and the item stays detached.
   */
  @NonNull
  public static CellMedicineListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The other factory overloads end in this one or in the two-argument form below.
   */
  @NonNull
  @Deprecated
  public static CellMedicineListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CellMedicineListItemBinding>inflateInternal(inflater, R.layout.cell_medicine_list_item, root, attachToRoot, component);
  }

  /**
   * Uses no parent, so the root carries no container layout parameters.
   */
  @NonNull
  public static CellMedicineListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellMedicineListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CellMedicineListItemBinding>inflateInternal(inflater, R.layout.cell_medicine_list_item, null, false, component);
  }

  /**
   * Expects the root of an inflated cell_medicine_list_item tree.
   */
  public static CellMedicineListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on the lookup by this layout id returning this binding type.
   */
  @Deprecated
  public static CellMedicineListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (CellMedicineListItemBinding)bind(component, view, R.layout.cell_medicine_list_item);
  }
}
