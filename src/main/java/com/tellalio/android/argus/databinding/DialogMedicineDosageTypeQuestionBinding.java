/*
 * Gives callers typed access to the medicine dosage type question dialog: an included fixed-dosage
 * binding, the medicine name text view, yes and no buttons, and the bindable medicine name. All
 * the static inflate and bind overloads resolve to the same layout resource and return the
 * concrete subclass chosen by the data binding runtime. The overloads without a component pass the
 * default component from DataBindingUtil. The setter is abstract so the subclass can mark itself
 * dirty and rebind when the name changes; the getter reads the shared field directly.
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
 * Typed handle onto the dialog_medicine_dosage_type_question layout: the views the code uses.
 */
public abstract class DialogMedicineDosageTypeQuestionBinding extends ViewDataBinding {
  @NonNull
  public final com.tellalio.android.argus.databinding.ViewFixedDosageBinding fixedDosageView;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView medicineNameTextView;

  @NonNull
  public final android.widget.Button noButton;

  @NonNull
  public final android.widget.Button yesButton;

  /**
   * Written only by the subclass setter. executeBindings copies it into medicineNameTextView, and
   * it may be null.
   */
  @Bindable
  protected String mMedicineName;

  protected DialogMedicineDosageTypeQuestionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.tellalio.android.argus.databinding.ViewFixedDosageBinding fixedDosageView,
      com.tellalio.android.argus.view.XMLTypefaceTextView medicineNameTextView,
      android.widget.Button noButton,
      android.widget.Button yesButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fixedDosageView = fixedDosageView;
    this.medicineNameTextView = medicineNameTextView;
    this.noButton = noButton;
    this.yesButton = yesButton;
    // Links the included binding to this one, so its pending bindings are run as part of this
    // binding's pass.
    setContainedBinding(this.fixedDosageView);
  }

  public abstract void setMedicineName(@Nullable String medicineName);

  @Nullable
  public String getMedicineName() {
    return mMedicineName;
  }

  @NonNull
  public static DialogMedicineDosageTypeQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogMedicineDosageTypeQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root is used only for layout parameters and the new view is not
    // added to it.
    return ViewDataBinding.<DialogMedicineDosageTypeQuestionBinding>inflateInternal(inflater, R.layout.dialog_medicine_dosage_type_question, root, attachToRoot, component);
  }

  @NonNull
  public static DialogMedicineDosageTypeQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogMedicineDosageTypeQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes no parent, so the root view gets no layout parameters from a container and stays
    // detached.
    return ViewDataBinding.<DialogMedicineDosageTypeQuestionBinding>inflateInternal(inflater, R.layout.dialog_medicine_dosage_type_question, null, false, component);
  }

  public static DialogMedicineDosageTypeQuestionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogMedicineDosageTypeQuestionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of this layout.
    return (DialogMedicineDosageTypeQuestionBinding)bind(component, view, R.layout.dialog_medicine_dosage_type_question);
  }
}
