/*
 * Fills the eight view fields of LevelsSetup from a root view and clears them on unbind. The
 * one-argument constructor searches the activity window's decor view, so it must run after the
 * layout is set. Each lookup throws if the id is missing or the view has another type, and the
 * quoted string names the field in that error.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.caloriesbuddy.R;

public class LevelsSetup_ViewBinding implements Unbinder {
  private LevelsSetup target;

  public LevelsSetup_ViewBinding(LevelsSetup target) {
    this(target, target.getWindow().getDecorView());
  }

  public LevelsSetup_ViewBinding(LevelsSetup target, View source) {
    this.target = target;

    // Only next uses the imported R; the other ids belong to the argus R class, matching the
    // annotations in LevelsSetup.
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", TextView.class);
    target.radioSedentary = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_button_sedentary, "field 'radioSedentary'", RadioButton.class);
    target.radioLightlyActive = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_button_lightly_active, "field 'radioLightlyActive'", RadioButton.class);
    target.radioActive = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_button_active, "field 'radioActive'", RadioButton.class);
    target.radioVeryActive = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_button_very_active, "field 'radioVeryActive'", RadioButton.class);
    target.radioExtreme = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_button_extreme, "field 'radioExtreme'", RadioButton.class);
    target.radioGroupSnooze = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_group_normal_level, "field 'radioGroupSnooze'", RadioGroup.class);
    target.nextbtnLayout = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.nextbtnLayout, "field 'nextbtnLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LevelsSetup target = this.target;
    // One-shot: target is cleared first, so unbinding again throws instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every bound field of the activity reads as null.
    target.next = null;
    target.radioSedentary = null;
    target.radioLightlyActive = null;
    target.radioActive = null;
    target.radioVeryActive = null;
    target.radioExtreme = null;
    target.radioGroupSnooze = null;
    target.nextbtnLayout = null;
  }
}
