/*
 * Exposes the premium-trial popup's views as final fields and holds a TrialViewModel variable,
 * leaving setViewModel to the concrete subclass. Every static inflate and bind overload ends in
 * inflateInternal or bind with the premium_trial_popup layout id. Overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent() on to the deprecated overloads that take
 * one.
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
import com.tellalio.android.argus.main_menu.TrialViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class PremiumTrialPopupBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView allPremiumFeatures;

  @NonNull
  public final XMLTypefaceTextView cancelAnytime;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final XMLTypefaceTextView okButton;

  @NonNull
  public final XMLTypefaceTextView terms;

  @NonNull
  public final XMLTypefaceTextView termsAndService;

  @NonNull
  public final XMLTypefaceTextView weekFreeTrial;

  /**
   * Written only through setViewModel in the subclass, and getViewModel returns it as is, so it
   * reads null until a view model is set.
   */
  @Bindable
  protected TrialViewModel mViewModel;

  /**
   * Each view reference is assigned once here from the array the subclass mapped and never changes
   * afterward. _localFieldCount goes straight to the base class.
   */
  protected PremiumTrialPopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XMLTypefaceTextView allPremiumFeatures, XMLTypefaceTextView cancelAnytime,
      ConstraintLayout mainLayout, XMLTypefaceTextView okButton, XMLTypefaceTextView terms,
      XMLTypefaceTextView termsAndService, XMLTypefaceTextView weekFreeTrial) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allPremiumFeatures = allPremiumFeatures;
    this.cancelAnytime = cancelAnytime;
    this.mainLayout = mainLayout;
    this.okButton = okButton;
    this.terms = terms;
    this.termsAndService = termsAndService;
    this.weekFreeTrial = weekFreeTrial;
  }

  public abstract void setViewModel(@Nullable TrialViewModel viewModel);

  @Nullable
  public TrialViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PremiumTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Follows LayoutInflater.inflate rules: the new view is attached to root only when
    // attachToRoot is true, otherwise root, if non-null, only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PremiumTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PremiumTrialPopupBinding>inflateInternal(inflater, R.layout.premium_trial_popup, root, attachToRoot, component);
  }

  @NonNull
  public static PremiumTrialPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PremiumTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root view is detached and the caller must
    // add it to a hierarchy.
    return ViewDataBinding.<PremiumTrialPopupBinding>inflateInternal(inflater, R.layout.premium_trial_popup, null, false, component);
  }

  @NonNull
  public static PremiumTrialPopupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PremiumTrialPopupBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from premium_trial_popup. The result is cast to this type.
    return (PremiumTrialPopupBinding)bind(component, view, R.layout.premium_trial_popup);
  }

}
