/*
 * Typed access to the views of the activity_health_records layout plus a
 * ClientQuestionnaireViewModel slot, built on the data binding ViewDataBinding base. The static
 * inflate and bind factories all end in a base-class call keyed by
 * R.layout.activity_health_records, which picks the concrete binding class. The constructor
 * receives views already located in the hierarchy and keeps them in final fields. The view model
 * lives in mViewModel, is set through the abstract setViewModel and is read back through
 * getViewModel.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityHealthRecordsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView healthRecordView;

  @NonNull
  public final RelativeLayout recyclerViewLayout;

  @NonNull
  public final CenteredCustomFontView toolbarBackArrow;

  @NonNull
  public final Toolbar toolbarMain;

  @NonNull
  public final XMLTypefaceTextView toolbarTextViewTitle;

  @Bindable
  protected ClientQuestionnaireViewModel mViewModel;

  /**
   * _localFieldCount tells the base how many observable fields to track. The views arrive already
   * resolved from the inflated layout, so nothing is looked up here.
   */
  protected ActivityHealthRecordsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView healthRecordView, RelativeLayout recyclerViewLayout,
      CenteredCustomFontView toolbarBackArrow, Toolbar toolbarMain,
      XMLTypefaceTextView toolbarTextViewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.healthRecordView = healthRecordView;
    this.recyclerViewLayout = recyclerViewLayout;
    this.toolbarBackArrow = toolbarBackArrow;
    this.toolbarMain = toolbarMain;
    this.toolbarTextViewTitle = toolbarTextViewTitle;
  }

  public abstract void setViewModel(@Nullable ClientQuestionnaireViewModel viewModel);

  @Nullable
  public ClientQuestionnaireViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityHealthRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument overload with DataBindingUtil's app-wide default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHealthRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root. With false, root only supplies
    // layout params.
    return ViewDataBinding.<ActivityHealthRecordsBinding>inflateInternal(inflater, R.layout.activity_health_records, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityHealthRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHealthRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false mean the result is neither attached nor given parent layout params.
    return ViewDataBinding.<ActivityHealthRecordsBinding>inflateInternal(inflater, R.layout.activity_health_records, null, false, component);
  }

  public static ActivityHealthRecordsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHealthRecordsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base which binding class to build for view, and the result is cast
    // to this type.
    return (ActivityHealthRecordsBinding)bind(component, view, R.layout.activity_health_records);
  }
}
