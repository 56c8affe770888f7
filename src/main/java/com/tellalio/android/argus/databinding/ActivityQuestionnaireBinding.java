/*
 * Declares the typed handle for the activity_questionnaire layout: four views located by id and a
 * slot for the view model. Code gets an instance from inflate, which builds a new view tree, or
 * from bind, which wraps a tree that is already inflated; both use DataBindingUtil's default
 * component. setViewModel is left abstract, and the concrete subclass writes mViewModel, so
 * getViewModel returns the value last set, or null before any call.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

/**
 * Typed views of the screen that edits one answer of the health record, plus its bindable view
 * model.
 */
public abstract class ActivityQuestionnaireBinding extends ViewDataBinding {
  /**
   * Filled by the subclass from slot 1 of the array it builds by view id.
   */
  @NonNull
  public final FrameLayout activityWithFragmentContainer;

  @NonNull
  public final XMLTypefaceTextView backButton;

  @NonNull
  public final XMLTypefaceTextView nextButton;

  @NonNull
  public final CenteredCustomFontView toolbarCross;

  @Bindable
  protected ClientQuestionnaireViewModel mViewModel;

  /**
   * Only stores views that the subclass has already located, so the argument order must match the
   * slots the subclass casts.
   */
  protected ActivityQuestionnaireBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout activityWithFragmentContainer, XMLTypefaceTextView backButton,
      XMLTypefaceTextView nextButton, CenteredCustomFontView toolbarCross) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentContainer = activityWithFragmentContainer;
    this.backButton = backButton;
    this.nextButton = nextButton;
    this.toolbarCross = toolbarCross;
  }

  public abstract void setViewModel(@Nullable ClientQuestionnaireViewModel viewModel);

  @Nullable
  public ClientQuestionnaireViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the new tree stays detached
   * from it.
   */
  @NonNull
  public static ActivityQuestionnaireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ActivityQuestionnaireBinding>inflateInternal(inflater, R.layout.activity_questionnaire, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on the lookup by R.layout.activity_questionnaire returning this binding type,
   * so view must be the root of such a tree.
   */
  @NonNull
  public static ActivityQuestionnaireBinding bind(@NonNull View view) {
    return (ActivityQuestionnaireBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_questionnaire);
  }
}
