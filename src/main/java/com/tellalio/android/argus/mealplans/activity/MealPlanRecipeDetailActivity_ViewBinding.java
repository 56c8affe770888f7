/*
 * Wires the views of the recipe detail screen into the fields of a MealPlanRecipeDetailActivity
 * and later releases them. The constructor looks up each view by id under a source view, by
 * default the activity window's decor view, and assigns it to the matching field. unbind() then
 * nulls those same fields. Binding must happen after the activity's content view is set, and
 * unbind() works only once per instance.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class MealPlanRecipeDetailActivity_ViewBinding implements Unbinder {
  private MealPlanRecipeDetailActivity target;

  /**
   * Uses the window's decor view as the search root, so the layout must already be inflated
   * through setContentView or the required lookups below fail.
   */
  public MealPlanRecipeDetailActivity_ViewBinding(MealPlanRecipeDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MealPlanRecipeDetailActivity_ViewBinding(MealPlanRecipeDetailActivity target,
      View source) {
    this.target = target;

    // A required lookup throws an IllegalStateException naming the field when the id is missing or
    // the view has another type, so a layout lacking one of these ids fails here rather than
    // later.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'mImageView'", ImageView.class);
    target.mRecipeDetailedList = Utils.findRequiredViewAsType(source, R.id.recipe_detailed_list, "field 'mRecipeDetailedList'", ExpandableListView.class);
    target.crossview = Utils.findRequiredViewAsType(source, R.id.cross, "field 'crossview'", CenteredCustomFontView.class);
    target.mLblTotalCalories = Utils.findRequiredViewAsType(source, R.id.lblTotalCalories, "field 'mLblTotalCalories'", TextView.class);
    target.mLblTotalCarbs = Utils.findRequiredViewAsType(source, R.id.lblTotalCarbs, "field 'mLblTotalCarbs'", TextView.class);
    target.mLblTotalFats = Utils.findRequiredViewAsType(source, R.id.lblTotalFat, "field 'mLblTotalFats'", TextView.class);
    target.mLblTotalProteins = Utils.findRequiredViewAsType(source, R.id.lblTotalProtien, "field 'mLblTotalProteins'", TextView.class);
    target.calLabel = Utils.findRequiredViewAsType(source, R.id.caloriesBottomText, "field 'calLabel'", TextView.class);
    target.carbsLabel = Utils.findRequiredViewAsType(source, R.id.carbsBottomText, "field 'carbsLabel'", TextView.class);
    target.proteinLabel = Utils.findRequiredViewAsType(source, R.id.proteinBottomText, "field 'proteinLabel'", TextView.class);
    target.fatLabel = Utils.findRequiredViewAsType(source, R.id.fatBottomText, "field 'fatLabel'", TextView.class);
    // These three lookups are optional: when the id is absent from the layout the field is set to
    // null, so activity code using mealName, mealTitle or startPlan must cope with null.
    target.mealName = Utils.findOptionalViewAsType(source, R.id.mealName, "field 'mealName'", TextView.class);
    target.mealTitle = Utils.findOptionalViewAsType(source, R.id.mealTitle, "field 'mealTitle'", TextView.class);
    target.startPlan = Utils.findOptionalViewAsType(source, R.id.startPlan, "field 'startPlan'", RelativeLayout.class);
    // startPlanText is required even though its neighbour startPlan is optional, so a layout that
    // omits startPlan must still contain startPlanText.
    target.startPlanText = Utils.findRequiredViewAsType(source, R.id.startPlanText, "field 'startPlanText'", TextView.class);
  }

  @Override
  public void unbind() {
    MealPlanRecipeDetailActivity target = this.target;
    // target is nulled before the fields, so a second call fails here instead of clearing an
    // activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields removes the activity's references to its views, so any use of them after
    // unbind sees null.
    target.mImageView = null;
    target.mRecipeDetailedList = null;
    target.crossview = null;
    target.mLblTotalCalories = null;
    target.mLblTotalCarbs = null;
    target.mLblTotalFats = null;
    target.mLblTotalProteins = null;
    target.calLabel = null;
    target.carbsLabel = null;
    target.proteinLabel = null;
    target.fatLabel = null;
    target.mealName = null;
    target.mealTitle = null;
    target.startPlan = null;
    target.startPlanText = null;
  }
}
