/*
 * Fills the annotated view fields of WeightLoseGainSetup by id. The single-argument constructor
 * searches the window's decor view. Each lookup throws an exception naming the field if the view
 * is missing or of another type. unbind clears the fields and drops the target, so a second call
 * throws IllegalStateException.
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

public class WeightLoseGainSetup_ViewBinding implements Unbinder {
  private WeightLoseGainSetup target;

  public WeightLoseGainSetup_ViewBinding(WeightLoseGainSetup target) {
    // The decor view holds the activity's views only once setContentView has run, so binding must
    // come after it.
    this(target, target.getWindow().getDecorView());
  }

  public WeightLoseGainSetup_ViewBinding(WeightLoseGainSetup target, View source) {
    this.target = target;

    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", TextView.class);
    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio_button_lose_weight1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio_button_lose_weight2, "field 'radio2'", RadioButton.class);
    target.radio3 = Utils.findRequiredViewAsType(source, R.id.radio_button_lose_weight3, "field 'radio3'", RadioButton.class);
    target.radio4 = Utils.findRequiredViewAsType(source, R.id.radio_button_lose_weight4, "field 'radio4'", RadioButton.class);
    target.radioGroupSnooze = Utils.findRequiredViewAsType(source, R.id.radio_group_normal_level, "field 'radioGroupSnooze'", RadioGroup.class);
    target.nextbtnLayout = Utils.findRequiredViewAsType(source, R.id.nextbtnLayout, "field 'nextbtnLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WeightLoseGainSetup target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.next = null;
    target.radio1 = null;
    target.radio2 = null;
    target.radio3 = null;
    target.radio4 = null;
    target.radioGroupSnooze = null;
    target.nextbtnLayout = null;
  }
}
