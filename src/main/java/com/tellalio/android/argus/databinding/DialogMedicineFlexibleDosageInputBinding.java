/*
 * Exposes the flexible dosage input dialog: cancel and done buttons, an included input-field
 * binding, and text views for the medicine name and the last dosage taken. Two bindable values
 * stand behind those text views. Callers inflate or bind through the static overloads, which all
 * target one layout resource and let the data binding runtime return the concrete subclass. The
 * setters are abstract so the subclass can flag itself dirty and schedule a rebind. The getters
 * return the stored fields as they are, including null.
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
 * Typed handle onto the dialog_medicine_flexible_dosage_input layout: the views the code uses.
 */
public abstract class DialogMedicineFlexibleDosageInputBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button cancelButton;

  @NonNull
  public final android.widget.Button doneButton;

  @NonNull
  public final com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding flexibleDosageInput;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView lastDosageTakenTextView;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView medicineNameTextView;

  @Bindable
  protected String mMedicineName;

  /**
   * Boxed so it can be null; the subclass shows it as text only when it is set.
   */
  @Bindable
  protected java.lang.Integer mLastDosageTaken;

  protected DialogMedicineFlexibleDosageInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button cancelButton,
      android.widget.Button doneButton,
      com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding flexibleDosageInput,
      com.tellalio.android.argus.view.XMLTypefaceTextView lastDosageTakenTextView,
      com.tellalio.android.argus.view.XMLTypefaceTextView medicineNameTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.doneButton = doneButton;
    this.flexibleDosageInput = flexibleDosageInput;
    this.lastDosageTakenTextView = lastDosageTakenTextView;
    this.medicineNameTextView = medicineNameTextView;
    // Ties the included input field to this binding, so its updates run within this binding's
    // pass.
    setContainedBinding(this.flexibleDosageInput);
  }

  public abstract void setMedicineName(@Nullable String medicineName);

  @Nullable
  public String getMedicineName() {
    return mMedicineName;
  }

  /**
   * Accepts null, in which case the subclass clears the last dosage text view.
   */
  public abstract void setLastDosageTaken(@Nullable java.lang.Integer lastDosageTaken);

  @Nullable
  public java.lang.Integer getLastDosageTaken() {
    return mLastDosageTaken;
  }

  @NonNull
  public static DialogMedicineFlexibleDosageInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component registered with DataBindingUtil, which may be null when none was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogMedicineFlexibleDosageInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters and, only when attachToRoot is true, receives the new view.
    return ViewDataBinding.<DialogMedicineFlexibleDosageInputBinding>inflateInternal(inflater, R.layout.dialog_medicine_flexible_dosage_input, root, attachToRoot, component);
  }

  @NonNull
  public static DialogMedicineFlexibleDosageInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogMedicineFlexibleDosageInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the new root is detached.
    return ViewDataBinding.<DialogMedicineFlexibleDosageInputBinding>inflateInternal(inflater, R.layout.dialog_medicine_flexible_dosage_input, null, false, component);
  }

  public static DialogMedicineFlexibleDosageInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogMedicineFlexibleDosageInputBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of this layout.
    return (DialogMedicineFlexibleDosageInputBinding)bind(component, view, R.layout.dialog_medicine_flexible_dosage_input);
  }
}
