/*
 * Declares the holder for one drawer row: the drawerItemContent layout plus a CategoryModel and a
 * LoggingViewModel that the subclass's setters store and the getters return unchanged. The static
 * factories inflate item_drawer_element or bind an existing root and return that layout's binding
 * class, so callers use them rather than a constructor.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.v3logger.CategoryModel;
import com.tellalio.android.argus.v3logger.LoggingViewModel;

/**
 * Binding for R.layout.item_drawer_element with a CategoryModel item and a LoggingViewModel.
 * drawerItemContent is the only view exposed here.
 */
public abstract class ItemDrawerElementBinding extends ViewDataBinding {
  /**
   * Found by its view id rather than by a tag, at index 3 of the subclass's bindings array; the
   * row's root is a separate FrameLayout.
   */
  @NonNull
  public final ConstraintLayout drawerItemContent;

  @Bindable
  protected CategoryModel mDrawerItem;

  @Bindable
  protected LoggingViewModel mViewModel;

  protected ItemDrawerElementBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout drawerItemContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerItemContent = drawerItemContent;
  }

  /**
   * Setting the item schedules a rebind that fills the row's two text views.
   */
  public abstract void setDrawerItem(@Nullable CategoryModel drawerItem);

  @Nullable
  public CategoryModel getDrawerItem() {
    return mDrawerItem;
  }

  /**
   * The value is only stored, because the row's bindings never read the view model.
   */
  public abstract void setViewModel(@Nullable LoggingViewModel viewModel);

  @Nullable
  public LoggingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * When attachToRoot is false, root only supplies layout parameters for the inflated row.
   */
  @NonNull
  public static ItemDrawerElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemDrawerElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDrawerElementBinding>inflateInternal(inflater, R.layout.item_drawer_element, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDrawerElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemDrawerElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDrawerElementBinding>inflateInternal(inflater, R.layout.item_drawer_element, null, false, component);
  }

  /**
   * The view must be the root of an inflated item_drawer_element.
   */
  @NonNull
  public static ItemDrawerElementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemDrawerElementBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemDrawerElementBinding)bind(component, view, R.layout.item_drawer_element);
  }
}
