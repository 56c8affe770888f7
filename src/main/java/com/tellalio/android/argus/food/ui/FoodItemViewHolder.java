/*
 * Holds the views of one food row, looked up once through ButterKnife when the holder is created
 * so that binding code can reach them directly. The checkmark icon is filled here from the app's
 * icon map, once per holder rather than on each bind, and a subclass can replace it after this
 * constructor runs.
 */
package com.tellalio.android.argus.food.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class FoodItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.food_name)
    protected TextView name;

    @BindView(R.id.food_serving)
    protected TextView serving;

    @BindView(R.id.food_calories_count)
    protected TextView foodCaloriesCount;

    @BindView(R.id.background)
    protected View background;

    @BindView(R.id.checkmark_icon)
    protected CenteredCustomFontView checkmark;

    @BindView(R.id.selected_food_icon)
    protected CenteredCustomFontView selectedFoodIcon;

    public final View root;

    public FoodItemViewHolder(View itemView) {
        super(itemView);
        this.root = itemView;
        ButterKnife.bind(this, itemView);
        checkmark.setText(ArgusIconMap.getInstance().get("argus-selected2"));
    }
}
