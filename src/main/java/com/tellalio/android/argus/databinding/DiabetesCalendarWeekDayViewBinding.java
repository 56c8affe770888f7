/*
 * Gives typed access to the two text views of the diabetes_calendar_week_day_view layout and holds
 * three bindable values: a day label, a day number, and a nullable current-day flag. The static
 * inflate and bind factories go through ViewDataBinding and DataBindingUtil and return the
 * concrete subclass. Values go in through the abstract setters, and the subclass pushes them into
 * the views on its next binding pass. The getters return only the last stored value.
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
 * Typed handle onto the diabetes_calendar_week_day_view layout: the views the code uses.
 */
public abstract class DiabetesCalendarWeekDayViewBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the view found for this id.
   */
  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView weekDayNumberTextView;

  /**
   * Assigned once in the constructor; the subclass writes mWeekDayText into it.
   */
  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView weekDayTextView;

  @Bindable
  protected String mWeekDayText;

  @Bindable
  protected String mWeekDayNumber;

  /**
   * A boxed Boolean, so it can be null; the subclass treats null the same as false.
   */
  @Bindable
  protected java.lang.Boolean mIsCurrent;

  /**
   * Views are passed by position, number view first and label view second; swapping them would put
   * each value in the other view.
   */
  protected DiabetesCalendarWeekDayViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.tellalio.android.argus.view.XMLTypefaceTextView weekDayNumberTextView,
      com.tellalio.android.argus.view.XMLTypefaceTextView weekDayTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.weekDayNumberTextView = weekDayNumberTextView;
    this.weekDayTextView = weekDayTextView;
  }

  public abstract void setWeekDayText(@Nullable String weekDayText);

  @Nullable
  public String getWeekDayText() {
    return mWeekDayText;
  }

  public abstract void setWeekDayNumber(@Nullable String weekDayNumber);

  @Nullable
  public String getWeekDayNumber() {
    return mWeekDayNumber;
  }

  /**
   * Accepts null, which the subclass reads as not current.
   */
  public abstract void setIsCurrent(@Nullable java.lang.Boolean isCurrent);

  @Nullable
  public java.lang.Boolean getIsCurrent() {
    return mIsCurrent;
  }

  @NonNull
  public static DiabetesCalendarWeekDayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiabetesCalendarWeekDayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.diabetes_calendar_week_day_view under root and returns the binding cast to
    // this type.
    return ViewDataBinding.<DiabetesCalendarWeekDayViewBinding>inflateInternal(inflater, R.layout.diabetes_calendar_week_day_view, root, attachToRoot, component);
  }

  @NonNull
  public static DiabetesCalendarWeekDayViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiabetesCalendarWeekDayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and does not attach, so the root gets no LayoutParams from a parent.
    return ViewDataBinding.<DiabetesCalendarWeekDayViewBinding>inflateInternal(inflater, R.layout.diabetes_calendar_week_day_view, null, false, component);
  }

  /**
   * The view is expected to be the root of a diabetes_calendar_week_day_view layout.
   */
  public static DiabetesCalendarWeekDayViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DiabetesCalendarWeekDayViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (DiabetesCalendarWeekDayViewBinding)bind(component, view, R.layout.diabetes_calendar_week_day_view);
  }
}
