/*
 * Looks up the CompletionSetup views by id under a root view and stores each one, cast to its
 * expected type, in the target's fields; unbind() sets those fields back to null. The first
 * constructor passes the window's decor view as that root, and the second lets the caller choose
 * one. ButterKnife's findRequiredViewAsType throws if an id is missing, and the description string
 * names the field in that error.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class CompletionSetup_ViewBinding implements Unbinder {
  private CompletionSetup target;

  /**
   * The decor view contains the content view, so setContentView must already have run.
   */
  public CompletionSetup_ViewBinding(CompletionSetup target) {
    this(target, target.getWindow().getDecorView());
  }

  public CompletionSetup_ViewBinding(CompletionSetup target, View source) {
    this.target = target;

    target.circleView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'circleView'", LinearLayout.class);
    target.customCalorieText = Utils.findRequiredViewAsType(source, R.id.customCalorieText, "field 'customCalorieText'", TextView.class);
    target.lblCalorieDescription = Utils.findRequiredViewAsType(source, R.id.lblCalorieDescription, "field 'lblCalorieDescription'", TextView.class);
    target.lblCalories = Utils.findRequiredViewAsType(source, R.id.lblCalories, "field 'lblCalories'", TextView.class);
    // This id comes from a different R class than the other four fields, so that layout must
    // define nextbtn.
    target.nextBtn = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.nextbtn, "field 'nextBtn'", Button.class);
  }

  @Override
  public void unbind() {
    CompletionSetup target = this.target;
    // unbind is single-use: a second call finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleView = null;
    target.customCalorieText = null;
    target.lblCalorieDescription = null;
    target.lblCalories = null;
    target.nextBtn = null;
  }
}
