/*
 * Typed access to the questionnaire pages layout: six views, among them the ViewPager and the dots
 * row, plus the ClientQuestionnaireViewModel set on it. None of the inflate or bind overloads
 * takes a binding component. Each one passes DataBindingUtil's default component.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

/**
 * Typed views of the questionnaire pages screen, plus the bindable view model the back clicks and
 * the back arrow read from.
 */
public abstract class ActivityClientquestionnairesBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView backButton;

  @NonNull
  public final LinearLayout llDots;

  @NonNull
  public final XMLTypefaceTextView nextButton;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CenteredCustomFontView toolbarBackArrow;

  @NonNull
  public final ViewPager viewpager;

  /**
   * Read at every binding pass and every click, so replacing it changes what later clicks call.
   */
  @Bindable
  protected ClientQuestionnaireViewModel mViewModel;

  /**
   * The views arrive in field order and are stored once, so the fields stay the same for the
   * binding's life.
   */
  protected ActivityClientquestionnairesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView backButton, LinearLayout llDots,
      XMLTypefaceTextView nextButton, LinearLayout rootView, CenteredCustomFontView toolbarBackArrow,
      ViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.llDots = llDots;
    this.nextButton = nextButton;
    this.rootView = rootView;
    this.toolbarBackArrow = toolbarBackArrow;
    this.viewpager = viewpager;
  }

  public abstract void setViewModel(@Nullable ClientQuestionnaireViewModel viewModel);

  @Nullable
  public ClientQuestionnaireViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityClientquestionnairesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the root view is added to root. The default component may be null if
    // none was set.
    return ViewDataBinding.<ActivityClientquestionnairesBinding>inflateInternal(inflater, R.layout.activity_clientquestionnaires, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityClientquestionnairesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned unattached and the caller must place it.
    return ViewDataBinding.<ActivityClientquestionnairesBinding>inflateInternal(inflater, R.layout.activity_clientquestionnaires, null, false, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityClientquestionnairesBinding bind(@NonNull View view) {
    // The view must be the root of an activity_clientquestionnaires layout. The result is cast to
    // this type.
    return (ActivityClientquestionnairesBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_clientquestionnaires);
  }
}
