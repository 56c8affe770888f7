/*
 * Shows a list of FoodSearchData in a RecyclerView and hands the tapped item to an optional
 * listener. Each row is inflated from item_recognized_food_available. The list is held by
 * reference, so getItemCount and binding read it live. setItems swaps the reference without
 * notifying RecyclerView, so callers must call a notify method themselves.
 */
package com.tellalio.android.argus.calories.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.common.FoodUnitFormatter;

import java.util.List;

public class FoodAdapter extends RecyclerView.Adapter<FoodItemViewHolder>
{
    public interface OnFoodItemClickedListener
    {
        void onItemClicked(FoodSearchData structarianFood);
    }

    protected List<FoodSearchData> items;
    protected final Context context;
    /**
     * Null when the adapter is built with the two-argument constructor, and taps are then ignored.
     */
    private final OnFoodItemClickedListener listener;

    public FoodAdapter(List<FoodSearchData> items, Context context)
    {
        this(items, context, null);
    }

    public FoodAdapter(List<FoodSearchData> items, Context context, OnFoodItemClickedListener listener)
    {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public FoodItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new FoodItemViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_recognized_food_available, parent, false));
    }

    @Override
    public void onBindViewHolder(FoodItemViewHolder holder, int position)
    {
        final FoodSearchData data = items.get(position);

        holder.name.setText(data.getName());
        // The serving line is shown only when a serving size exists. It is set to GONE rather than
        // INVISIBLE so the row closes up. Visibility is set in both branches because holders are
        // reused for other items.
        if (data.getServingSize() != null)
        {
            holder.serving.setVisibility(View.VISIBLE);
            FoodUnitFormatter.formatFoodUnit(data, holder.serving);
        }
        else
        {
            holder.serving.setVisibility(View.GONE);
        }

        FoodUnitFormatter.formatCaloriesAndVisibility(data, holder.foodCaloriesCount);
        holder.root.setOnClickListener(view -> {
            if (listener != null)
            {
                listener.onItemClicked(data);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public void setItems(List<FoodSearchData> items)
    {
        this.items = items;
    }
}
