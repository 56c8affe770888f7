/*
 * Typed handles to the fifteen views of the activity_last_chance_trial_popup layout and a
 * TrialViewModel slot, on top of ViewDataBinding. Callers get an instance through inflate, which
 * inflates the layout resource and builds the binding, or through bind, which wraps a view already
 * inflated from that layout. Each path ends in a base-class call keyed by
 * R.layout.activity_last_chance_trial_popup. The constructor only stores the views it is given.
 * The view model is kept in mViewModel, written by the abstract setViewModel and read through
 * getViewModel.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.TrialViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityLastChanceTrialPopupBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView allPremiumFeatures;

  @NonNull
  public final XMLTypefaceTextView cancelAtAnytime;

  @NonNull
  public final CenteredCustomFontView cancelIcon;

  @NonNull
  public final RelativeLayout cancelView;

  @NonNull
  public final XMLTypefaceTextView claimTrail;

  @NonNull
  public final XMLTypefaceTextView freeTrial;

  @NonNull
  public final XMLTypefaceTextView lastChanceTrial;

  /**
   * Root of the layout. In the subclass it comes from slot 0 of the binding array.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final RelativeLayout premiumFeatureView;

  @NonNull
  public final CenteredCustomFontView premiumIcon;

  @NonNull
  public final XMLTypefaceTextView renewText;

  @NonNull
  public final XMLTypefaceTextView terms;

  @NonNull
  public final XMLTypefaceTextView termsAndService;

  @NonNull
  public final CenteredCustomFontView trialIcon;

  @NonNull
  public final RelativeLayout trialView;

  @Bindable
  protected TrialViewModel mViewModel;

  /**
   * The view parameters are in alphabetical order, not layout order. The subclass must pass its
   * array slots in exactly this order, and several parameters share a type, so a swap would still
   * compile.
   */
  protected ActivityLastChanceTrialPopupBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView allPremiumFeatures,
      XMLTypefaceTextView cancelAtAnytime, CenteredCustomFontView cancelIcon,
      RelativeLayout cancelView, XMLTypefaceTextView claimTrail, XMLTypefaceTextView freeTrial,
      XMLTypefaceTextView lastChanceTrial, ConstraintLayout mainLayout,
      RelativeLayout premiumFeatureView, CenteredCustomFontView premiumIcon,
      XMLTypefaceTextView renewText, XMLTypefaceTextView terms,
      XMLTypefaceTextView termsAndService, CenteredCustomFontView trialIcon,
      RelativeLayout trialView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allPremiumFeatures = allPremiumFeatures;
    this.cancelAtAnytime = cancelAtAnytime;
    this.cancelIcon = cancelIcon;
    this.cancelView = cancelView;
    this.claimTrail = claimTrail;
    this.freeTrial = freeTrial;
    this.lastChanceTrial = lastChanceTrial;
    this.mainLayout = mainLayout;
    this.premiumFeatureView = premiumFeatureView;
    this.premiumIcon = premiumIcon;
    this.renewText = renewText;
    this.terms = terms;
    this.termsAndService = termsAndService;
    this.trialIcon = trialIcon;
    this.trialView = trialView;
  }

  /**
   * The subclass decides how a new model is applied. This class only holds the field and the
   * getter.
   */
  public abstract void setViewModel(@Nullable TrialViewModel viewModel);

  @Nullable
  public TrialViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityLastChanceTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument overload with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLastChanceTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout resource and returns the binding built for it.
    // attachToRoot decides whether the result is added to root.
    return ViewDataBinding.<ActivityLastChanceTrialPopupBinding>inflateInternal(inflater, R.layout.activity_last_chance_trial_popup, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLastChanceTrialPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with the default component to the two-argument overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLastChanceTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and false, the view is left detached and gets no parent layout params.
    return ViewDataBinding.<ActivityLastChanceTrialPopupBinding>inflateInternal(inflater, R.layout.activity_last_chance_trial_popup, null, false, component);
  }

  public static ActivityLastChanceTrialPopupBinding bind(@NonNull View view) {
    // Uses the default component for a view that was already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLastChanceTrialPopupBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the base which binding class to create for view, and the result is cast
    // to this type.
    return (ActivityLastChanceTrialPopupBinding)bind(component, view, R.layout.activity_last_chance_trial_popup);
  }
}
