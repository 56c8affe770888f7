/*
 * Binds the four navigation items and the shutter view of a BottomNavigationView to views found by
 * id under a source view, then clears them again on unbind. One instance binds one target, and
 * unbind works only once.
 */
package com.tellalio.android.argus.calories.widget;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.widget.NavigationItem;

public class BottomNavigationView_ViewBinding<T extends BottomNavigationView> implements Unbinder {
  protected T target;

  @UiThread
  public BottomNavigationView_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the field when the id is missing or the view
    // has another type; the shutter is taken as a plain View.
    target.buttonCalories = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_calories, "field 'buttonCalories'", NavigationItem.class);
    target.buttonSocial = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_social, "field 'buttonSocial'", NavigationItem.class);
    target.buttonWeight = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_weight, "field 'buttonWeight'", NavigationItem.class);
    target.buttonSettings = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_settings, "field 'buttonSettings'", NavigationItem.class);
    target.shutter = Utils.findRequiredView(source, R.id.bottom_navigation_shutter, "field 'shutter'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.buttonCalories = null;
    target.buttonSocial = null;
    target.buttonWeight = null;
    target.buttonSettings = null;
    target.shutter = null;

    // Clearing target last is what makes a repeated unbind fail.
    this.target = null;
  }
}
