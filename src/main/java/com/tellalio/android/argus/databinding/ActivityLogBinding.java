/*
 * Typed holder for the sixteen views of the activity_log layout and a LoggingViewModel, built on
 * ViewDataBinding. Instances come from inflate, which inflates R.layout.activity_log and creates
 * the binding, or from bind on a view already inflated from that layout. The one-argument and
 * three-argument forms fill in DataBindingUtil's default component and forward to the deprecated
 * overloads. The constructor stores the views handed to it. The view model is held in mViewModel,
 * set through the abstract setViewModel and returned by getViewModel.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.v3logger.LoggingViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityLogBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView activityWithFragmentToolbarTextview;

  @NonNull
  public final FrameLayout bottomDrawerContainer;

  @NonNull
  public final ConstraintLayout categoryDateTimeContainer;

  @NonNull
  public final RecyclerView categoryRecylerView;

  @NonNull
  public final FrameLayout darkenLayout;

  /**
   * Typed as a plain View, so callers must cast before using anything beyond View methods.
   */
  @NonNull
  public final View dateTimeInputField;

  /**
   * Also a plain View. A cast is needed for any type-specific call.
   */
  @NonNull
  public final View floatingSaveButton;

  @NonNull
  public final ConstraintLayout headerView;

  @NonNull
  public final FrameLayout inputContainer;

  @NonNull
  public final FrameLayout layoutBlocker;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final FillingView mainMenuToolbars;

  @NonNull
  public final XMLTypefaceTextView nextbtn;

  @NonNull
  public final CenteredCustomFontView toolbarCross;

  @NonNull
  public final FrameLayout toolbarDarkenLayout;

  @Bindable
  protected LoggingViewModel mViewModel;

  /**
   * Parameters, like the fields, are alphabetical. A subclass must pass its views in exactly this
   * order, since several share a type (five FrameLayouts, three ConstraintLayouts) and a swap
   * would still compile.
   */
  protected ActivityLogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XMLTypefaceTextView activityWithFragmentToolbarTextview,
      FrameLayout bottomDrawerContainer, ConstraintLayout categoryDateTimeContainer,
      RecyclerView categoryRecylerView, FrameLayout darkenLayout, View dateTimeInputField,
      View floatingSaveButton, ConstraintLayout headerView, FrameLayout inputContainer,
      FrameLayout layoutBlocker, ProgressBar loader, ConstraintLayout mainLayout,
      FillingView mainMenuToolbars, XMLTypefaceTextView nextbtn,
      CenteredCustomFontView toolbarCross, FrameLayout toolbarDarkenLayout) {
    // The base records the root and the count of observable fields to track before the view fields
    // are filled.
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
    this.bottomDrawerContainer = bottomDrawerContainer;
    this.categoryDateTimeContainer = categoryDateTimeContainer;
    this.categoryRecylerView = categoryRecylerView;
    this.darkenLayout = darkenLayout;
    this.dateTimeInputField = dateTimeInputField;
    this.floatingSaveButton = floatingSaveButton;
    this.headerView = headerView;
    this.inputContainer = inputContainer;
    this.layoutBlocker = layoutBlocker;
    this.loader = loader;
    this.mainLayout = mainLayout;
    this.mainMenuToolbars = mainMenuToolbars;
    this.nextbtn = nextbtn;
    this.toolbarCross = toolbarCross;
    this.toolbarDarkenLayout = toolbarDarkenLayout;
  }

  /**
   * The subclass decides how a new model is applied. This class only offers the field and the
   * getter.
   */
  public abstract void setViewModel(@Nullable LoggingViewModel viewModel);

  @Nullable
  public LoggingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument overload with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_log and returns the binding built for it.
    // attachToRoot decides whether the result joins root.
    return ViewDataBinding.<ActivityLogBinding>inflateInternal(inflater, R.layout.activity_log, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with the default component to the two-argument overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false leave the inflated view detached and without parent layout params.
    return ViewDataBinding.<ActivityLogBinding>inflateInternal(inflater, R.layout.activity_log, null, false, component);
  }

  public static ActivityLogBinding bind(@NonNull View view) {
    // Wraps a view already inflated from activity_log, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLogBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base which binding class to create for view, and the result is cast
    // to this type.
    return (ActivityLogBinding)bind(component, view, R.layout.activity_log);
  }
}
