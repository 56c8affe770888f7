/*
 * Performs the ButterKnife binding for FoodItemViewHolder: the constructor looks up six views in
 * the source view by resource id and assigns each to the holder field of the same name, and unbind
 * later sets those fields to null.
 */
package com.tellalio.android.argus.food.ui;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class FoodItemViewHolder_ViewBinding<T extends FoodItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FoodItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The description strings appear only in the error raised when a required view is missing or
    // has the wrong type.
    target.name = Utils.findRequiredViewAsType(source, R.id.food_name, "field 'name'", TextView.class);
    target.serving = Utils.findRequiredViewAsType(source, R.id.food_serving, "field 'serving'", TextView.class);
    target.foodCaloriesCount = Utils.findRequiredViewAsType(source, R.id.food_calories_count, "field 'foodCaloriesCount'", TextView.class);
    // The background is looked up as a plain View, so no type check is made for it.
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.checkmark = Utils.findRequiredViewAsType(source, R.id.checkmark_icon, "field 'checkmark'", CenteredCustomFontView.class);
    target.selectedFoodIcon = Utils.findRequiredViewAsType(source, R.id.selected_food_icon, "field 'selectedFoodIcon'", CenteredCustomFontView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // unbind works once; a second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.serving = null;
    target.foodCaloriesCount = null;
    target.background = null;
    target.checkmark = null;
    target.selectedFoodIcon = null;

    this.target = null;
  }
}
