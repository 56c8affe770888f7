/*
 * Connects MealPreviewActivity's seven annotated view fields to the inflated layout and later
 * disconnects them. The constructor looks up each view in source by id and casts it to the field's
 * type. unbind clears every field and then the target reference, so an instance can be unbound
 * only once.
 */
package com.tellalio.android.argus.food.preview;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class MealPreviewActivity_ViewBinding<T extends MealPreviewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MealPreviewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.foodPhoto = Utils.findRequiredViewAsType(source, R.id.food_photo, "field 'foodPhoto'", ImageView.class);
    target.foodRecyclerView = Utils.findRequiredViewAsType(source, R.id.food_recycler_view, "field 'foodRecyclerView'", RecyclerView.class);
    target.menuButton = Utils.findRequiredViewAsType(source, R.id.menu_button, "field 'menuButton'", CenteredCustomFontView.class);
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.toolbar_back_arrow, "field 'backArrow'", CenteredCustomFontView.class);
    target.mealTypeText = Utils.findRequiredViewAsType(source, R.id.meal_type_text, "field 'mealTypeText'", TextView.class);
    target.totalCaloriesCount = Utils.findRequiredViewAsType(source, R.id.total_meal_calories_count, "field 'totalCaloriesCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewSwitcher = null;
    target.foodPhoto = null;
    target.foodRecyclerView = null;
    target.menuButton = null;
    target.backArrow = null;
    target.mealTypeText = null;
    target.totalCaloriesCount = null;

    // Clearing the target last keeps the activity unreachable from this binding after unbind.
    this.target = null;
  }
}
