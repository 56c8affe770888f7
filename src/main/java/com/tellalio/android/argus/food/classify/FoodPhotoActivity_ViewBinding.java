/*
 * Binds the views of a FoodPhotoActivity layout to the activity's fields and releases them later,
 * through ButterKnife's Unbinder contract. The constructor looks up each view by id inside the
 * given source view and assigns it to a field on the target. unbind sets every one of those fields
 * back to null and forgets the target. Binding can only happen once the layout holding these ids
 * exists, and each binding can be unbound only once.
 */
package com.tellalio.android.argus.food.classify;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.food.ui.MaterialSpinner;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class FoodPhotoActivity_ViewBinding<T extends FoodPhotoActivity> implements Unbinder {
  /**
   * The activity whose fields are filled. It is null after unbind, which is how a repeated unbind
   * is detected.
   */
  protected T target;

  /**
   * Every lookup is required. ButterKnife's Utils throws if an id is missing from source, and the
   * AsType variants also throw when the view has another class. In both cases the error names the
   * field from the description string.
   */
  @UiThread
  public FoodPhotoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.foodPhoto = Utils.findRequiredViewAsType(source, R.id.food_photo, "field 'foodPhoto'", ImageView.class);
    target.groupBubbles = Utils.findRequiredViewAsType(source, R.id.group_bubbles_container, "field 'groupBubbles'", ViewGroup.class);
    target.foodRecyclerView = Utils.findRequiredViewAsType(source, R.id.food_recycler_view, "field 'foodRecyclerView'", RecyclerView.class);
    target.selectedFoodRecyclerView = Utils.findRequiredViewAsType(source, R.id.selected_food_recycler_view, "field 'selectedFoodRecyclerView'", RecyclerView.class);
    // findRequiredView returns a plain View, so no class check is made for this field.
    target.selectedFoodSeparator = Utils.findRequiredView(source, R.id.selected_food_separator, "field 'selectedFoodSeparator'");
    target.showMoreButton = Utils.findRequiredView(source, R.id.more_button, "field 'showMoreButton'");
    target.manualSearch = Utils.findRequiredView(source, R.id.manual_search, "field 'manualSearch'");
    target.packageGoodsView = Utils.findRequiredView(source, R.id.package_goods, "field 'packageGoodsView'");
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.toolbar_back_arrow, "field 'backArrow'", CenteredCustomFontView.class);
    target.mealTypeSpinner = Utils.findRequiredViewAsType(source, R.id.meal_type_spinner, "field 'mealTypeSpinner'", MaterialSpinner.class);
    target.totalCaloriesCount = Utils.findRequiredViewAsType(source, R.id.total_meal_calories_count, "field 'totalCaloriesCount'", TextView.class);
    target.selectedItemsLabel = Utils.findRequiredViewAsType(source, R.id.selected_items, "field 'selectedItemsLabel'", TextView.class);
    target.locationIcon = Utils.findRequiredViewAsType(source, R.id.location_icon, "field 'locationIcon'", CenteredCustomFontView.class);
    target.locationContainer = Utils.findRequiredViewAsType(source, R.id.location_container, "field 'locationContainer'", ViewGroup.class);
    target.locationView = Utils.findRequiredViewAsType(source, R.id.location_view, "field 'locationView'", ViewGroup.class);
    target.doneButton = Utils.findRequiredView(source, R.id.done_button, "field 'doneButton'");
    target.magnifyGlass = Utils.findRequiredViewAsType(source, R.id.magnify_glass, "field 'magnifyGlass'", CenteredCustomFontView.class);
    target.ftueView = Utils.findRequiredView(source, R.id.ftue_view, "field 'ftueView'");
    target.ftueText = Utils.findRequiredViewAsType(source, R.id.ftue_text, "field 'ftueText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails at once instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewSwitcher = null;
    target.foodPhoto = null;
    target.groupBubbles = null;
    target.foodRecyclerView = null;
    target.selectedFoodRecyclerView = null;
    target.selectedFoodSeparator = null;
    target.showMoreButton = null;
    target.manualSearch = null;
    target.packageGoodsView = null;
    target.backArrow = null;
    target.mealTypeSpinner = null;
    target.totalCaloriesCount = null;
    target.selectedItemsLabel = null;
    target.locationIcon = null;
    target.locationContainer = null;
    target.locationView = null;
    target.doneButton = null;
    target.magnifyGlass = null;
    target.ftueView = null;
    target.ftueText = null;

    // Cleared last, so the activity is no longer referenced and the check above catches any repeat
    // call.
    this.target = null;
  }
}
