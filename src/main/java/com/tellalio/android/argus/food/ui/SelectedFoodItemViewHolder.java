/*
 * Styles a row for a food that is already chosen. The name, serving, calories and a now-visible
 * selected icon are tinted green, and the checkmark set by the parent constructor is replaced with
 * a close icon.
 */
package com.tellalio.android.argus.food.ui;

import androidx.core.content.ContextCompat;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;

public class SelectedFoodItemViewHolder extends FoodItemViewHolder {
    public SelectedFoodItemViewHolder(View itemView) {
        super(itemView);
        int color = ContextCompat.getColor(itemView.getContext(), R.color.green_color);
        selectedFoodIcon.setText(ArgusIconMap.getInstance().get("argus-selected2"));
        selectedFoodIcon.setTextColor(color);
        selectedFoodIcon.setVisibility(View.VISIBLE);
        foodCaloriesCount.setTextColor(color);
        name.setTextColor(color);
        serving.setTextColor(color);
        checkmark.setText(ArgusIconMap.getInstance().get("argus-close2"));
    }
}
