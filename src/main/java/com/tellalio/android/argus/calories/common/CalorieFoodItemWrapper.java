/*
 * Fills one food row from a FoodSearchData: the name, a line of brand and serving, and the
 * calories. In selectable lists the check box reports each user toggle to the listener, passing
 * the bound food. setChecked raises the binding flag around its change, so restoring a recycled
 * row's state reports nothing. populateFrom should run before the box can be tapped, since a row
 * with no food reports no toggles.
 */
package com.tellalio.android.argus.calories.common;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;

/**
 * Holds the views of a food row (cell_child_recent_list): name, amount and calories, and in
 * selectable lists a check box that adds or removes the food.
 */
public class CalorieFoodItemWrapper {

    /** Told when the user checks or unchecks the row's food. */
    public interface IItemCheckChangedListener {
        void onCheckedChanged(CompoundButton compoundButton, boolean isChecked, FoodSearchData foodItem);
    }

    private final Context context;
    private final TextView nameView;
    private final TextView detailView;
    private final TextView caloriesView;
    private final CheckBox checkBox;
    private FoodSearchData food;
    private IItemCheckChangedListener listener;
    /**
     * True only while setChecked runs, so the check box callback can tell a change made in code
     * from a tap by the user.
     */
    private boolean binding;

    public CalorieFoodItemWrapper(View row, Context context, boolean selectable) {
        this.context = context;
        nameView = row.findViewById(R.id.cell_food_name);
        detailView = row.findViewById(R.id.cell_food_detail);
        caloriesView = row.findViewById(R.id.cell_food_calories);
        checkBox = row.findViewById(R.id.cell_food_check);
        // GONE rather than INVISIBLE, so lists that cannot be selected leave no empty gap where
        // the box would be.
        checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // Registered once here. The callback reads binding, listener and food on every change, so
        // those can be set in any order later.
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            if (!binding && listener != null && food != null) {
                listener.onCheckedChanged(button, isChecked, food);
            }
        });
    }

    public void setIItemCheckChangedListener(IItemCheckChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the check state without reporting it as a change. */
    public void setChecked(boolean checked) {
        binding = true;
        checkBox.setChecked(checked);
        binding = false;
    }

    public void populateFrom(FoodSearchData food) {
        this.food = food;
        nameView.setText(food.getName());
        StringBuilder detail = new StringBuilder();
        // A brand adds "brand, " before the serving text; a null or empty brand adds nothing, so
        // no comma is left at the front.
        if (food.getBrand() != null && !food.getBrand().isEmpty()) {
            detail.append(food.getBrand()).append(", ");
        }
        detail.append(servingText(food));
        detailView.setText(detail.toString());
        FoodUnitFormatter.formatCaloriesAndVisibility(food, caloriesView);
    }

    private static String servingText(FoodSearchData food) {
        String unit = food.getServingSize() != null && food.getServingSize().getUnit() != null
                ? food.getServingSize().getUnit() : "";
        Double servings = food.getNumberOfServings();
        // One serving shows only the unit; null servings also count as one.
        if (servings == null || servings == 1.0) {
            return unit;
        }
        // Whole counts drop the ".0": 2.0 servings of "cup" give "2 x cup", and 1.5 gives "1.5 x
        // cup".
        return (servings == Math.rint(servings) ? String.valueOf(servings.longValue()) : String.valueOf(servings)) + " x " + unit;
    }
}
