/*
 * Connects a RecommenedInstructions view holder to its item view. The constructor looks up the
 * instruction text and icon views by id and stores them in the holder's fields, and unbind clears
 * those fields again. A missing view or one of the wrong type makes the lookup fail, and the field
 * description is used in the error.
 */
package com.tellalio.android.argus.mealplans.details;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class MealPlanDetailFragment$RecommenedInstructions$ViewHolder_ViewBinding implements Unbinder {
  private MealPlanDetailFragment.RecommenedInstructions.ViewHolder target;

  @UiThread
  public MealPlanDetailFragment$RecommenedInstructions$ViewHolder_ViewBinding(
      MealPlanDetailFragment.RecommenedInstructions.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.instructionText, "field 'title'", TextView.class);
    target.iconCode = Utils.findRequiredViewAsType(source, R.id.iconCode, "field 'iconCode'", CenteredCustomFontView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MealPlanDetailFragment.RecommenedInstructions.ViewHolder target = this.target;
    // Unbinding may happen only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is dropped first, so a later call is caught by the check above.
    this.target = null;

    target.title = null;
    target.iconCode = null;
  }
}
