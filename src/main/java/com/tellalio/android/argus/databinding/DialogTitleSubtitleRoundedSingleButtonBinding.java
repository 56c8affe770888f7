/*
 * Describes a dialog with a title, a subtitle and one button, each fed by its own bindable string.
 * The constructor only stores the three views; there is no included layout, so nothing is linked
 * as a contained binding. Setters are abstract so the subclass can mark itself dirty and rebind.
 * Getters return the stored strings unchanged, null included. The static inflate and bind
 * overloads all target one layout resource, and the shorter ones forward to the deprecated ones
 * with the default component.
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
 * Typed handle onto the dialog_title_subtitle_rounded_single_button layout: the views the code uses.
 */
public abstract class DialogTitleSubtitleRoundedSingleButtonBinding extends ViewDataBinding {
  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView dialogSubtitle;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView dialogTitle;

  @NonNull
  public final android.widget.Button okButton;

  /**
   * Shown in dialogTitle once the subclass rebinds.
   */
  @Bindable
  protected String mTitle;

  /**
   * Shown in dialogSubtitle once the subclass rebinds.
   */
  @Bindable
  protected String mSubtitle;

  /**
   * Used as the label of okButton rather than being shown in a separate text view.
   */
  @Bindable
  protected String mButtonTitle;

  protected DialogTitleSubtitleRoundedSingleButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.tellalio.android.argus.view.XMLTypefaceTextView dialogSubtitle,
      com.tellalio.android.argus.view.XMLTypefaceTextView dialogTitle,
      android.widget.Button okButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogSubtitle = dialogSubtitle;
    this.dialogTitle = dialogTitle;
    this.okButton = okButton;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  public abstract void setSubtitle(@Nullable String subtitle);

  @Nullable
  public String getSubtitle() {
    return mSubtitle;
  }

  public abstract void setButtonTitle(@Nullable String buttonTitle);

  @Nullable
  public String getButtonTitle() {
    return mButtonTitle;
  }

  @NonNull
  public static DialogTitleSubtitleRoundedSingleButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Forwards with the default component; attachToRoot decides whether the view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTitleSubtitleRoundedSingleButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogTitleSubtitleRoundedSingleButtonBinding>inflateInternal(inflater, R.layout.dialog_title_subtitle_rounded_single_button, root, attachToRoot, component);
  }

  @NonNull
  public static DialogTitleSubtitleRoundedSingleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTitleSubtitleRoundedSingleButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the result stays detached and gets no layout parameters from a
    // container.
    return ViewDataBinding.<DialogTitleSubtitleRoundedSingleButtonBinding>inflateInternal(inflater, R.layout.dialog_title_subtitle_rounded_single_button, null, false, component);
  }

  public static DialogTitleSubtitleRoundedSingleButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogTitleSubtitleRoundedSingleButtonBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of this layout.
    return (DialogTitleSubtitleRoundedSingleButtonBinding)bind(component, view, R.layout.dialog_title_subtitle_rounded_single_button);
  }
}
