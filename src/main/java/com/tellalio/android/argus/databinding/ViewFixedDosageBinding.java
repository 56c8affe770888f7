/*
 * Exposes the fixed-dosage layout's done button and its included dialog input field as a nested
 * ViewDialogInputFieldBinding, so callers reach the input's EditText and title through
 * fixedDosageInput. The inflate and bind overloads resolve to the view_fixed_dosage layout, using
 * DataBindingUtil.getDefaultComponent() when no component is given. This class declares no
 * bindable variables of its own.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;

public abstract class ViewFixedDosageBinding extends ViewDataBinding {
  @NonNull
  public final Button doneButton;

  /**
   * Binding for the included input field. Its title and hint are set on it directly, for example
   * fixedDosageInput.setTitle(...).
   */
  @NonNull
  public final ViewDialogInputFieldBinding fixedDosageInput;

  protected ViewFixedDosageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button doneButton, ViewDialogInputFieldBinding fixedDosageInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doneButton = doneButton;
    this.fixedDosageInput = fixedDosageInput;
    // Registers the nested binding with this one, so its pending rebinds run along with this
    // binding's.
    setContainedBinding(this.fixedDosageInput);
  }

  @NonNull
  public static ViewFixedDosageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewFixedDosageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewFixedDosageBinding>inflateInternal(inflater, R.layout.view_fixed_dosage, root, attachToRoot, component);
  }

  @NonNull
  public static ViewFixedDosageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewFixedDosageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns an unattached root view that the caller must add to a parent.
    return ViewDataBinding.<ViewFixedDosageBinding>inflateInternal(inflater, R.layout.view_fixed_dosage, null, false, component);
  }

  @NonNull
  public static ViewFixedDosageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewFixedDosageBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewFixedDosageBinding)bind(component, view, R.layout.view_fixed_dosage);
  }

}
