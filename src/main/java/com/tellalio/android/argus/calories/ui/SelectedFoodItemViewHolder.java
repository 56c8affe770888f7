package com.tellalio.android.argus.calories.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;

/**
 * A chosen food's row: green, with the selected glyph shown and a close glyph to unselect it.
 */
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
