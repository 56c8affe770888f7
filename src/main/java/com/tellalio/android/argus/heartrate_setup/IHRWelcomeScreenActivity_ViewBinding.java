/*
 * Fills IHRWelcomeScreenActivity's two bound fields by looking up their ids under a root view;
 * unbind clears them again.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class IHRWelcomeScreenActivity_ViewBinding implements Unbinder {
  private IHRWelcomeScreenActivity target;

  @UiThread
  public IHRWelcomeScreenActivity_ViewBinding(IHRWelcomeScreenActivity target) {
    // Uses the decor view as root, so the whole window is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IHRWelcomeScreenActivity_ViewBinding(IHRWelcomeScreenActivity target, View source) {
    this.target = target;

    // A missing id or wrong view type throws an exception naming the field.
    target.startMeasurement = Utils.findRequiredViewAsType(source, R.id.start_measurement, "field 'startMeasurement'", XMLTypefaceTextView.class);
    target.startMeasurementView = Utils.findRequiredViewAsType(source, R.id.startMeasurementView, "field 'startMeasurementView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IHRWelcomeScreenActivity target = this.target;
    // target is cleared first, so a second call throws rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startMeasurement = null;
    target.startMeasurementView = null;
  }
}
