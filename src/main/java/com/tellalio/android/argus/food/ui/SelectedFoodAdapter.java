/*
 * Shows the chosen foods with the same binding and click handling as FoodAdapter. Only the row
 * layout and holder type differ, so each row is created as a SelectedFoodItemViewHolder with its
 * selected styling.
 */
package com.tellalio.android.argus.food.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;

import java.util.List;

public class SelectedFoodAdapter extends FoodAdapter {


    public SelectedFoodAdapter(List<FoodSearchData> items, Context context, OnFoodItemClickedListener editFoodCallback) {
        super(items, context, editFoodCallback);
    }

    @Override
    public FoodItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new SelectedFoodItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_recognized_food_selected, parent, false));
    }

}
