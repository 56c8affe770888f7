/*
 * Binds ExpectedWeightSetup's six view fields by id. Each lookup goes through
 * Utils.findRequiredViewAsType, which fails when a view is missing or of the wrong type. The
 * one-argument constructor searches the window's decor view. unbind clears the fields and works
 * once; a second call throws IllegalStateException.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.caloriesbuddy.R;

public class ExpectedWeightSetup_ViewBinding implements Unbinder {
  private ExpectedWeightSetup target;

  public ExpectedWeightSetup_ViewBinding(ExpectedWeightSetup target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExpectedWeightSetup_ViewBinding(ExpectedWeightSetup target, View source) {
    this.target = target;

    // Only the next id is read from the caloriesbuddy R class imported here; the others name the
    // argus R class in full.
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", TextView.class);
    target.weightvalue = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.weightvalue, "field 'weightvalue'", EditText.class);
    target.radioKG = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioKG, "field 'radioKG'", RadioButton.class);
    target.radioLBS = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioLBS, "field 'radioLBS'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ExpectedWeightSetup target = this.target;
    // Clearing target first makes a repeated unbind fail instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.next = null;
    target.weightvalue = null;
    target.radioKG = null;
    target.radioLBS = null;
    target.radioGroup = null;
    target.bottomlayout = null;
  }
}
