/*
 * Declares the binding type for the questionnaire get-started layout: final references to its
 * title, description, image, start button and toolbar views, a bindable view-model slot, and
 * static factories that inflate the layout or bind an existing view. Subclasses fill the view
 * fields through the protected constructor and decide in setViewModel how a new model marks
 * bindings dirty. The non-deprecated factories use DataBindingUtil's default component, and the
 * deprecated ones take it explicitly.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityClientquestionnaireGetstartedBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView getstartedbtn;

  @NonNull
  public final ImageView image;

  @NonNull
  public final XMLTypefaceTextView questionnaireDescription;

  @NonNull
  public final XMLTypefaceTextView questionnaireTitle;

  @NonNull
  public final CenteredCustomFontView toolbarBackArrow;

  @NonNull
  public final Toolbar toolbarMain;

  @NonNull
  public final TextView toolbarTextViewTitle;

  @Bindable
  protected ClientQuestionnaireViewModel mViewModel;

  /**
   * Assigns each reference once; _localFieldCount tells the base class how many observables the
   * subclass will register.
   */
  protected ActivityClientquestionnaireGetstartedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView getstartedbtn, ImageView image,
      XMLTypefaceTextView questionnaireDescription, XMLTypefaceTextView questionnaireTitle,
      CenteredCustomFontView toolbarBackArrow, Toolbar toolbarMain, TextView toolbarTextViewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.getstartedbtn = getstartedbtn;
    this.image = image;
    this.questionnaireDescription = questionnaireDescription;
    this.questionnaireTitle = questionnaireTitle;
    this.toolbarBackArrow = toolbarBackArrow;
    this.toolbarMain = toolbarMain;
    this.toolbarTextViewTitle = toolbarTextViewTitle;
  }

  /**
   * Implementations store the model and decide which bindings it dirties; null detaches the
   * current model.
   */
  public abstract void setViewModel(@Nullable ClientQuestionnaireViewModel viewModel);

  @Nullable
  public ClientQuestionnaireViewModel getViewModel() {
    // Returns the last value stored by setViewModel, or null if none has been stored.
    return mViewModel;
  }

  @NonNull
  public static ActivityClientquestionnaireGetstartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Resolves the default component, then delegates to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static ActivityClientquestionnaireGetstartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates the fixed layout under root; with attachToRoot false, root only lends layout
    // params.
    return ViewDataBinding.<ActivityClientquestionnaireGetstartedBinding>inflateInternal(inflater, R.layout.activity_clientquestionnaire_getstarted, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityClientquestionnaireGetstartedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ActivityClientquestionnaireGetstartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent, so the inflated view is returned unattached.
    return ViewDataBinding.<ActivityClientquestionnaireGetstartedBinding>inflateInternal(inflater, R.layout.activity_clientquestionnaire_getstarted, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityClientquestionnaireGetstartedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ActivityClientquestionnaireGetstartedBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Narrows the base result for this layout id to this type.
    return (ActivityClientquestionnaireGetstartedBinding)bind(bindingComponent, view, R.layout.activity_clientquestionnaire_getstarted);
  }
}
