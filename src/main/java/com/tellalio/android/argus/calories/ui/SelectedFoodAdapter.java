/*
 * Binds rows and handles clicks as FoodAdapter does, but inflates each row from
 * item_recognized_food_selected and wraps it in a SelectedFoodItemViewHolder.
 */
package com.tellalio.android.argus.calories.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;

import java.util.List;

public class SelectedFoodAdapter extends FoodAdapter
{

    public SelectedFoodAdapter(List<FoodSearchData> items, Context context, OnFoodItemClickedListener listener)
    {
        super(items, context, listener);
    }

    @Override
    public FoodItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The holder subtype must still be a FoodItemViewHolder, because the inherited
        // onBindViewHolder fills its fields.
        return new SelectedFoodItemViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_recognized_food_selected, parent, false));
    }

}
