/*
 * Exposes the dialog input field's EditText and title view, and holds two bindable strings, title
 * and hint, whose setters the subclass implements. Every inflate and bind overload ends in
 * inflateInternal or bind with the view_dialog_input_field layout id.
 * DataBindingUtil.getDefaultComponent() is used when no component is given.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ViewDialogInputFieldBinding extends ViewDataBinding {
  @NonNull
  public final EditText input;

  @NonNull
  public final XMLTypefaceTextView title;

  /**
   * Shown as the EditText hint once the subclass rebinds, and null until setHint runs.
   */
  @Bindable
  protected String mHint;

  /**
   * Shown in the title view once the subclass rebinds, and null until setTitle runs.
   */
  @Bindable
  protected String mTitle;

  /**
   * Both views are assigned once here and never reassigned.
   */
  protected ViewDialogInputFieldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText input, XMLTypefaceTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.input = input;
    this.title = title;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  public abstract void setHint(@Nullable String hint);

  @Nullable
  public String getHint() {
    return mHint;
  }

  @NonNull
  public static ViewDialogInputFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Handles root and attachToRoot the same way as LayoutInflater.inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewDialogInputFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewDialogInputFieldBinding>inflateInternal(inflater, R.layout.view_dialog_input_field, root, attachToRoot, component);
  }

  @NonNull
  public static ViewDialogInputFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewDialogInputFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the root view comes back unattached.
    return ViewDataBinding.<ViewDialogInputFieldBinding>inflateInternal(inflater, R.layout.view_dialog_input_field, null, false, component);
  }

  @NonNull
  public static ViewDialogInputFieldBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewDialogInputFieldBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an existing view inflated from view_dialog_input_field.
    return (ViewDialogInputFieldBinding)bind(component, view, R.layout.view_dialog_input_field);
  }

}
