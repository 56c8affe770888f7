/*
 * Binds MeasurementActivity's laterBtn field to the layout's later view and clears it again on
 * unbind. The one-argument constructor looks the view up under the window's decor view.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

/**
 * Binds MeasurementActivity's annotated fields to views in its layout.
 */
public class MeasurementActivity_ViewBinding implements Unbinder {
  private MeasurementActivity target;

  public MeasurementActivity_ViewBinding(MeasurementActivity target) {
    // The lookup starts at the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MeasurementActivity_ViewBinding(MeasurementActivity target, View source) {
    this.target = target;

    target.laterBtn = Utils.findRequiredViewAsType(source, R.id.later, "field 'laterBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    MeasurementActivity target = this.target;
    // A second unbind throws rather than clearing the field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.laterBtn = null;
  }
}
