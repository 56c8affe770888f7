/*
 * Looks up DetailedSetup's goal-plan text, next text and bottom layout by id under a root view and
 * stores them, typed, in the activity. unbind() nulls them once.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class DetailedSetup_ViewBinding implements Unbinder {
  private DetailedSetup target;

  public DetailedSetup_ViewBinding(DetailedSetup target) {
    // The window's decor view is the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public DetailedSetup_ViewBinding(DetailedSetup target, View source) {
    this.target = target;

    target.goalplan = Utils.findRequiredViewAsType(source, R.id.goalPlan, "field 'goalplan'", TextView.class);
    // The next id comes from a different R class than the other two fields.
    target.next = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.next, "field 'next'", TextView.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DetailedSetup target = this.target;
    // A second unbind throws rather than silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goalplan = null;
    target.next = null;
    target.bottomlayout = null;
  }
}
