/*
 * Declares the holder for one category row: the row's root layout, its label and its icon view,
 * plus a LogCategory and a LoggingViewModel. Callers get an instance from the inflate or bind
 * factories, which return the binding class registered for gb_categories_item, and then call
 * setLogCategory and setViewModel. The getters return whatever those setters last stored.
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
import com.tellalio.android.argus.v3logger.LogCategory;
import com.tellalio.android.argus.v3logger.LoggingViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

/**
 * Binding for R.layout.gb_categories_item with a LogCategory and a LoggingViewModel. Subclasses
 * must store values in mLogCategory and mViewModel in their setters, because the getters only read
 * those fields.
 */
public abstract class GbCategoriesItemBinding extends ViewDataBinding {
  /**
   * Label view at index 1 of the subclass's bindings array; its text and colour follow the bound
   * category and the selection.
   */
  @NonNull
  public final XMLTypefaceTextView categoryText;

  /**
   * Icon view whose glyph text, text colour and circular background change with whether this row
   * is the selected category.
   */
  @NonNull
  public final CenteredCustomFontView imageIcon;

  /**
   * Root of the row, where the subclass attaches the click listener, so a tap anywhere on the row
   * selects the category.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @Bindable
  protected LogCategory mLogCategory;

  @Bindable
  protected LoggingViewModel mViewModel;

  protected GbCategoriesItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XMLTypefaceTextView categoryText, CenteredCustomFontView imageIcon,
      ConstraintLayout mainLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryText = categoryText;
    this.imageIcon = imageIcon;
    this.mainLayout = mainLayout;
  }

  public abstract void setLogCategory(@Nullable LogCategory logCategory);

  @Nullable
  public LogCategory getLogCategory() {
    return mLogCategory;
  }

  public abstract void setViewModel(@Nullable LoggingViewModel viewModel);

  @Nullable
  public LoggingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * When attachToRoot is true the row is added to root; otherwise root only supplies layout
   * parameters.
   */
  @NonNull
  public static GbCategoriesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GbCategoriesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GbCategoriesItemBinding>inflateInternal(inflater, R.layout.gb_categories_item, root, attachToRoot, component);
  }

  /**
   * With no parent, layout parameters declared on the row's root element are not applied.
   */
  @NonNull
  public static GbCategoriesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passing a component lets a custom DataBindingComponent supply binding adapters for this
   * inflation.
   */
  @Deprecated
  @NonNull
  public static GbCategoriesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<GbCategoriesItemBinding>inflateInternal(inflater, R.layout.gb_categories_item, null, false, component);
  }

  /**
   * The view must be the root of an already inflated gb_categories_item; the binding is looked up
   * for that layout id and cast.
   */
  @NonNull
  public static GbCategoriesItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GbCategoriesItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (GbCategoriesItemBinding)bind(component, view, R.layout.gb_categories_item);
  }
}
