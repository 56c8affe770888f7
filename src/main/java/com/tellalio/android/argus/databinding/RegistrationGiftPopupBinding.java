/*
 * Exposes the registration-gift popup's views as eleven final fields, including the root
 * mainLayout, and holds a TrialViewModel variable whose setter is left to the subclass. Every
 * inflate and bind overload resolves to the registration_gift_popup layout id. Overloads without a
 * component pass DataBindingUtil.getDefaultComponent() on to the deprecated overloads that take
 * one.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.TrialViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class RegistrationGiftPopupBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView cancelAnytime;

  @NonNull
  public final XMLTypefaceTextView freeTrial;

  @NonNull
  public final XMLTypefaceTextView getUnlimited;

  @NonNull
  public final ImageView giftImage;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final XMLTypefaceTextView measurementGift;

  /**
   * Typed as RelativeLayout, so the separator element in the layout must stay a RelativeLayout or
   * the cast in the subclass constructor throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout separator;

  @NonNull
  public final XMLTypefaceTextView startMeasurements;

  @NonNull
  public final XMLTypefaceTextView terms;

  @NonNull
  public final XMLTypefaceTextView termsAndService;

  @NonNull
  public final XMLTypefaceTextView thanksMsg;

  /**
   * Null until setViewModel is called, and getViewModel returns the stored reference directly.
   */
  @Bindable
  protected TrialViewModel mViewModel;

  /**
   * Parameters arrive in alphabetical field order. Each is stored once, so the fields stay fixed
   * for the binding's lifetime.
   */
  protected RegistrationGiftPopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XMLTypefaceTextView cancelAnytime, XMLTypefaceTextView freeTrial,
      XMLTypefaceTextView getUnlimited, ImageView giftImage, ConstraintLayout mainLayout,
      XMLTypefaceTextView measurementGift, RelativeLayout separator,
      XMLTypefaceTextView startMeasurements, XMLTypefaceTextView terms,
      XMLTypefaceTextView termsAndService, XMLTypefaceTextView thanksMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelAnytime = cancelAnytime;
    this.freeTrial = freeTrial;
    this.getUnlimited = getUnlimited;
    this.giftImage = giftImage;
    this.mainLayout = mainLayout;
    this.measurementGift = measurementGift;
    this.separator = separator;
    this.startMeasurements = startMeasurements;
    this.terms = terms;
    this.termsAndService = termsAndService;
    this.thanksMsg = thanksMsg;
  }

  public abstract void setViewModel(@Nullable TrialViewModel viewModel);

  @Nullable
  public TrialViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static RegistrationGiftPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same root and attachToRoot handling as LayoutInflater.inflate: the view is attached to root
    // only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RegistrationGiftPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RegistrationGiftPopupBinding>inflateInternal(inflater, R.layout.registration_gift_popup, root, attachToRoot, component);
  }

  @NonNull
  public static RegistrationGiftPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RegistrationGiftPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, leaving the caller to place the returned root
    // view.
    return ViewDataBinding.<RegistrationGiftPopupBinding>inflateInternal(inflater, R.layout.registration_gift_popup, null, false, component);
  }

  @NonNull
  public static RegistrationGiftPopupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RegistrationGiftPopupBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from registration_gift_popup and casts the result to this
    // type.
    return (RegistrationGiftPopupBinding)bind(component, view, R.layout.registration_gift_popup);
  }

}
