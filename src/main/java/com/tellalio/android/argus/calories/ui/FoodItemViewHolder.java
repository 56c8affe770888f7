/*
 * Looks up a food row's views once per row, so binding code can reach them through the public
 * fields. Subclasses such as the selected row recolour these views and replace the checkmark glyph
 * after this constructor has run.
 */
package com.tellalio.android.argus.calories.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * Views of a food row. Every row layout used with this holder must contain all six ids.
 */
public class FoodItemViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView serving;
    public TextView foodCaloriesCount;
    public View background;
    public CenteredCustomFontView checkmark;
    public CenteredCustomFontView selectedFoodIcon;

    public final View root;

    public FoodItemViewHolder(View itemView) {
        super(itemView);
        this.root = itemView;
        name = itemView.findViewById(R.id.food_name);
        serving = itemView.findViewById(R.id.food_serving);
        foodCaloriesCount = itemView.findViewById(R.id.food_calories_count);
        background = itemView.findViewById(R.id.background);
        checkmark = itemView.findViewById(R.id.checkmark_icon);
        selectedFoodIcon = itemView.findViewById(R.id.selected_food_icon);
        // Needs the checkmark_icon id in the row layout; without it, findViewById returns null and
        // this call throws.
        checkmark.setText(ArgusIconMap.getInstance().get("argus-selected2"));
    }
}
