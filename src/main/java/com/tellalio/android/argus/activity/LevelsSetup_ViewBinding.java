/*
 * Wires LevelsSetup's six @BindView fields to their views by ID when constructed, and clears them
 * again in unbind. Construction runs on the UI thread with the inflated layout as source, and
 * unbind may run only once.
 */
package com.tellalio.android.argus.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class LevelsSetup_ViewBinding<T extends LevelsSetup> implements Unbinder {
  protected T target;

  @UiThread
  public LevelsSetup_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the ID is missing from source or the view has
    // another type.
    target.next = Utils.findRequiredViewAsType(source, R.id.nextbtn, "field 'next'", Button.class);
    target.radioSedentary = Utils.findRequiredViewAsType(source, R.id.radio_button_sedentary, "field 'radioSedentary'", RadioButton.class);
    target.radioLightlyActive = Utils.findRequiredViewAsType(source, R.id.radio_button_lightly_active, "field 'radioLightlyActive'", RadioButton.class);
    target.radioActive = Utils.findRequiredViewAsType(source, R.id.radio_button_active, "field 'radioActive'", RadioButton.class);
    target.radioVeryActive = Utils.findRequiredViewAsType(source, R.id.radio_button_very_active, "field 'radioVeryActive'", RadioButton.class);
    target.radioExtreme = Utils.findRequiredViewAsType(source, R.id.radio_button_extreme, "field 'radioExtreme'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.next = null;
    target.radioSedentary = null;
    target.radioLightlyActive = null;
    target.radioActive = null;
    target.radioVeryActive = null;
    target.radioExtreme = null;

    // Clearing the reference marks the binding as cleared for the check above.
    this.target = null;
  }
}
