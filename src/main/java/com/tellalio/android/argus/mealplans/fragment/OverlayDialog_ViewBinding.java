/*
 * Fills OverlayDialog's eight protected view fields from a view tree and clears them again. The
 * one-argument constructor searches the dialog's decor view, so it can only succeed once the
 * content view has been set; the two-argument form accepts any root view. Every lookup is
 * required, so a missing or wrongly typed view throws at bind time, with the field name in the
 * message.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.tellalio.android.caloriesbuddy.R;

public class OverlayDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private OverlayDialog target;

  public OverlayDialog_ViewBinding(OverlayDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public OverlayDialog_ViewBinding(OverlayDialog target, View source) {
    this.target = target;

    target.nextBtn = Utils.findRequiredViewAsType(source, R.id.nextbtn, "field 'nextBtn'", XMLTypefaceTextView.class);
    target.takeMealPlan = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.takeMealPlan, "field 'takeMealPlan'", RelativeLayout.class);
    target.arrow = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.arrow, "field 'arrow'", AppCompatImageView.class);
    target.arrow1 = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.arrow1, "field 'arrow1'", AppCompatImageView.class);
    target.learnMore = Utils.findRequiredViewAsType(source, R.id.learnMore, "field 'learnMore'", LinearLayout.class);
    target.learnMorehint = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.learnMorehint, "field 'learnMorehint'", RelativeLayout.class);
    target.mealplanTestHint = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.mealplanTestHint, "field 'mealplanTestHint'", RelativeLayout.class);
    target.nextBtnView = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.nextBtnView, "field 'nextBtnView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    OverlayDialog target = this.target;
    // A second unbind throws instead of silently doing nothing, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the dialog's references to its views; touching them afterwards
    // gives a NullPointerException.
    target.nextBtn = null;
    target.takeMealPlan = null;
    target.arrow = null;
    target.arrow1 = null;
    target.learnMore = null;
    target.learnMorehint = null;
    target.mealplanTestHint = null;
    target.nextBtnView = null;
  }
}
