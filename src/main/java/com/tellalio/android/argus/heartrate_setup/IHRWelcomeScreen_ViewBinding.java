/*
 * Looks up the welcome screen's start button under the id start_measurement when constructed and
 * stores it in the screen's field, and unbind sets that field back to null. The binding holds its
 * target only until unbind, so a second unbind throws.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

/**
 * Fills the welcome screen's start button field from the layout; unbind clears it.
 */
public class IHRWelcomeScreen_ViewBinding implements Unbinder {
  private IHRWelcomeScreen target;

  @UiThread
  public IHRWelcomeScreen_ViewBinding(IHRWelcomeScreen target) {
    // Searches from the activity's decor view, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IHRWelcomeScreen_ViewBinding(IHRWelcomeScreen target, View source) {
    this.target = target;

    target.startMeasurement = Utils.findRequiredViewAsType(source, R.id.start_measurement, "field 'startMeasurement'", XMLTypefaceTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IHRWelcomeScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind fail the check above.
    this.target = null;

    target.startMeasurement = null;
  }
}
