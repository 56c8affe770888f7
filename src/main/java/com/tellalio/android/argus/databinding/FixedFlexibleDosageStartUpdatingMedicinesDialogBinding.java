/*
 * Wraps a dialog layout whose only named content is an included title, subtitle and single-button
 * layout. Callers set the title, subtitle and button text through the nested layout binding rather
 * than on this one. The constructor links that binding as contained, so its rebinds run within
 * this binding's pass. The static inflate and bind overloads all resolve to the same layout
 * resource, and the shorter ones use the default component.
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
 * Typed handle onto the fixed_flexible_dosage_start_updating_medicines_dialog layout: the views the code uses.
 */
public abstract class FixedFlexibleDosageStartUpdatingMedicinesDialogBinding extends ViewDataBinding {
  /**
   * The nested binding exposes dialogTitle, dialogSubtitle and okButton along with their setters.
   */
  @NonNull
  public final com.tellalio.android.argus.databinding.DialogTitleSubtitleRoundedSingleButtonBinding layout;

  protected FixedFlexibleDosageStartUpdatingMedicinesDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.tellalio.android.argus.databinding.DialogTitleSubtitleRoundedSingleButtonBinding layout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout = layout;
    // Must come after the field assignment, since it links the stored binding.
    setContainedBinding(this.layout);
  }

  @NonNull
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Returns the concrete subclass the data binding runtime creates for this layout.
    return ViewDataBinding.<FixedFlexibleDosageStartUpdatingMedicinesDialogBinding>inflateInternal(inflater, R.layout.fixed_flexible_dosage_start_updating_medicines_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FixedFlexibleDosageStartUpdatingMedicinesDialogBinding>inflateInternal(inflater, R.layout.fixed_flexible_dosage_start_updating_medicines_dialog, null, false, component);
  }

  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of this layout.
    return (FixedFlexibleDosageStartUpdatingMedicinesDialogBinding)bind(component, view, R.layout.fixed_flexible_dosage_start_updating_medicines_dialog);
  }
}
