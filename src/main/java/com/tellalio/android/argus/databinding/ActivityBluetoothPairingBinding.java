/*
 * Gives typed access to twenty-four views of the activity_bluetooth_pairing layout and holds the
 * JazzBluetoothPairingViewModel set on it. The protected constructor receives every view from the
 * concrete binding and stores each one in a final field, so the fields never change for the life
 * of a binding. The inflate and bind overloads are the way to obtain an instance. The view model
 * is null until the concrete binding's setViewModel runs.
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
 * Typed handle onto the activity_bluetooth_pairing layout: the views the code uses.
 */
public abstract class ActivityBluetoothPairingBinding extends ViewDataBinding {
  /**
   * Like every view field here, this is declared non-null and is set once by the constructor.
   */
  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView activityWithFragmentToolbarTextview;

  @NonNull
  public final android.widget.LinearLayout bluetoothBarView;

  @NonNull
  public final android.widget.LinearLayout bounceView;

  @NonNull
  public final android.widget.LinearLayout bounceViewLayout;

  /**
   * btnBluetooth and btnLocation are the only plain Button fields. The others are layouts, images
   * and the app's own text and font views.
   */
  @NonNull
  public final android.widget.Button btnBluetooth;

  @NonNull
  public final android.widget.Button btnLocation;

  /**
   * checkMark and toolbarBackArrow are CenteredCustomFontView instances, not ImageViews.
   */
  @NonNull
  public final com.tellalio.android.argus.view.CenteredCustomFontView checkMark;

  @NonNull
  public final android.widget.LinearLayout checkMarkView;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView enableBluetoothText;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView enableLocation;

  /**
   * There are three ImageViews, whose names match the bluetoothBarView, locationBarView and
   * meterpressBarView fields.
   */
  @NonNull
  public final android.widget.ImageView holocircleBluetooth;

  @NonNull
  public final android.widget.ImageView holocircleLocation;

  @NonNull
  public final android.widget.ImageView holocircleMeterpress;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView howToPair;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView instructionText;

  @NonNull
  public final android.widget.ImageView jazzBtn;

  @NonNull
  public final android.widget.LinearLayout locationBarView;

  @NonNull
  public final android.widget.LinearLayout mainLayout;

  /**
   * mainMenuToolbars is the only field of the app's FillingView type.
   */
  @NonNull
  public final com.tellalio.android.argus.view.FillingView mainMenuToolbars;

  @NonNull
  public final android.widget.LinearLayout meterpressBarView;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView moreInfo;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView notSeeingMeter;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView pairingMeterText;

  @NonNull
  public final com.tellalio.android.argus.view.CenteredCustomFontView toolbarBackArrow;

  /**
   * Written through the subclass's setViewModel. getViewModel returns it unchanged, null until
   * first set.
   */
  @Bindable
  protected com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel mViewModel;

  /**
   * The view arguments arrive in the same alphabetical order as the fields. Swapping two arguments
   * of the same type would still compile but would store the wrong views.
   */
  protected ActivityBluetoothPairingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.tellalio.android.argus.view.XMLTypefaceTextView activityWithFragmentToolbarTextview,
      android.widget.LinearLayout bluetoothBarView,
      android.widget.LinearLayout bounceView,
      android.widget.LinearLayout bounceViewLayout,
      android.widget.Button btnBluetooth,
      android.widget.Button btnLocation,
      com.tellalio.android.argus.view.CenteredCustomFontView checkMark,
      android.widget.LinearLayout checkMarkView,
      com.tellalio.android.argus.view.XMLTypefaceTextView enableBluetoothText,
      com.tellalio.android.argus.view.XMLTypefaceTextView enableLocation,
      android.widget.ImageView holocircleBluetooth,
      android.widget.ImageView holocircleLocation,
      android.widget.ImageView holocircleMeterpress,
      com.tellalio.android.argus.view.XMLTypefaceTextView howToPair,
      com.tellalio.android.argus.view.XMLTypefaceTextView instructionText,
      android.widget.ImageView jazzBtn,
      android.widget.LinearLayout locationBarView,
      android.widget.LinearLayout mainLayout,
      com.tellalio.android.argus.view.FillingView mainMenuToolbars,
      android.widget.LinearLayout meterpressBarView,
      com.tellalio.android.argus.view.XMLTypefaceTextView moreInfo,
      com.tellalio.android.argus.view.XMLTypefaceTextView notSeeingMeter,
      com.tellalio.android.argus.view.XMLTypefaceTextView pairingMeterText,
      com.tellalio.android.argus.view.CenteredCustomFontView toolbarBackArrow) {
    // _localFieldCount tells the base class how many observable values the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
    this.bluetoothBarView = bluetoothBarView;
    this.bounceView = bounceView;
    this.bounceViewLayout = bounceViewLayout;
    this.btnBluetooth = btnBluetooth;
    this.btnLocation = btnLocation;
    this.checkMark = checkMark;
    this.checkMarkView = checkMarkView;
    this.enableBluetoothText = enableBluetoothText;
    this.enableLocation = enableLocation;
    this.holocircleBluetooth = holocircleBluetooth;
    this.holocircleLocation = holocircleLocation;
    this.holocircleMeterpress = holocircleMeterpress;
    this.howToPair = howToPair;
    this.instructionText = instructionText;
    this.jazzBtn = jazzBtn;
    this.locationBarView = locationBarView;
    this.mainLayout = mainLayout;
    this.mainMenuToolbars = mainMenuToolbars;
    this.meterpressBarView = meterpressBarView;
    this.moreInfo = moreInfo;
    this.notSeeingMeter = notSeeingMeter;
    this.pairingMeterText = pairingMeterText;
    this.toolbarBackArrow = toolbarBackArrow;
  }

  public abstract void setViewModel(@Nullable com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityBluetoothPairingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default binding component, which is null when the app never set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothPairingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the root view is added to the given parent. With false, the parent
    // only supplies the layout params for the root.
    return ViewDataBinding.<ActivityBluetoothPairingBinding>inflateInternal(inflater, R.layout.activity_bluetooth_pairing, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBluetoothPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothPairingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Without a parent, the root view gets no parent-derived layout params and is returned
    // unattached.
    return ViewDataBinding.<ActivityBluetoothPairingBinding>inflateInternal(inflater, R.layout.activity_bluetooth_pairing, null, false, component);
  }

  public static ActivityBluetoothPairingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBluetoothPairingBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on a view that is the root of this layout. The result is cast to this binding
    // type.
    return (ActivityBluetoothPairingBinding)bind(component, view, R.layout.activity_bluetooth_pairing);
  }
}
