/*
 * Binds and releases the preview activity's views in ButterKnife style: the constructor looks up
 * each view by id under a root view and writes it into the activity's fields, and unbind clears
 * them again. Binding must run after the layout is set, and unbind may run only once.
 */
package com.tellalio.android.argus.calories.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class MealPreviewActivity_ViewBinding implements Unbinder {
  private MealPreviewActivity target;

  /**
   * Uses the window's decor view as root, so the activity's content must already be set for the
   * lookups to find anything.
   */
  public MealPreviewActivity_ViewBinding(MealPreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MealPreviewActivity_ViewBinding(MealPreviewActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent or the view has
    // another type, so a layout mismatch surfaces here at bind time.
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.foodPhoto = Utils.findRequiredViewAsType(source, R.id.food_photo, "field 'foodPhoto'", ImageView.class);
    target.foodRecyclerView = Utils.findRequiredViewAsType(source, R.id.food_recycler_view, "field 'foodRecyclerView'", RecyclerView.class);
    target.menuButton = Utils.findRequiredViewAsType(source, R.id.menu_button, "field 'menuButton'", CenteredCustomFontView.class);
    // The back arrow id comes from a different R class than the other views.
    target.backArrow = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow, "field 'backArrow'", CenteredCustomFontView.class);
    target.mealTypeText = Utils.findRequiredViewAsType(source, R.id.meal_type_text, "field 'mealTypeText'", TextView.class);
    target.totalCaloriesCount = Utils.findRequiredViewAsType(source, R.id.total_meal_calories_count, "field 'totalCaloriesCount'", TextView.class);
  }

  @Override
  public void unbind() {
    MealPreviewActivity target = this.target;
    // Clearing the target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewSwitcher = null;
    target.foodPhoto = null;
    target.foodRecyclerView = null;
    target.menuButton = null;
    target.backArrow = null;
    target.mealTypeText = null;
    target.totalCaloriesCount = null;
  }
}
