package com.tellalio.android.argus.addmulticheckin.ui;

import android.content.Context;
import android.view.View;

import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.Consumer;

import java.util.Collections;
import java.util.List;

/**
 * The foods of the multi check-in form: name and calories of the eaten amount; a tap edits the
 * food.
 */
public class FoodsRowItemAdapter extends AbstractRowItemAdapter<FoodSearchData> {

    public FoodsRowItemAdapter(List<FoodSearchData> items, Context context, Consumer<FoodSearchData> onItemClickListener) {
        super(items, context, onItemClickListener);
    }

    @Override
    protected void bindItem(RowViewHolder holder, FoodSearchData food) {
        holder.itemName.setText(food.getName());
        Double calories = CaloriesManager.getNutritionSummation(Collections.singletonList(food)).get(CaloriesManager.CALORIES);
        holder.itemValue.setText(calories == null ? "" : String.valueOf(Math.round(calories)));
        // The amount is edited in the food editor, not in the row.
        holder.itemValue.setEnabled(false);
        holder.itemValue.setFocusable(false);
        holder.unitType.setText(CaloriesManager.CALORIES);
        holder.actionLabel.setVisibility(View.GONE);
    }
}
