/*
 * Looks up DefineGoalActivity's three goal layouts and its completeLater text by id under a root
 * view, casting each into the activity's fields. unbind() nulls them all. It may be called only
 * once.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class DefineGoalActivity_ViewBinding implements Unbinder {
  private DefineGoalActivity target;

  public DefineGoalActivity_ViewBinding(DefineGoalActivity target) {
    // The decor-view root means the activity's content view must be set before this constructor
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public DefineGoalActivity_ViewBinding(DefineGoalActivity target, View source) {
    this.target = target;

    target.loseWeight = Utils.findRequiredViewAsType(source, R.id.loseWeightLayout, "field 'loseWeight'", LinearLayout.class);
    target.buildMuscle = Utils.findRequiredViewAsType(source, R.id.buildMuscleLayout, "field 'buildMuscle'", LinearLayout.class);
    target.beActive = Utils.findRequiredViewAsType(source, R.id.beActiveLayout, "field 'beActive'", LinearLayout.class);
    target.completeLater = Utils.findRequiredViewAsType(source, R.id.completeLater, "field 'completeLater'", TextView.class);
  }

  @Override
  public void unbind() {
    DefineGoalActivity target = this.target;
    // A repeated unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loseWeight = null;
    target.buildMuscle = null;
    target.beActive = null;
    target.completeLater = null;
  }
}
