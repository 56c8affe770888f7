/*
 * Connects HorizontalImageFragment's bound view fields to views in a given root and later clears
 * them. The constructor looks up each field's view by id and checks its type, so a missing or
 * wrongly typed view fails right away. unbind nulls the same fields and works only once. The ids
 * come from two different R classes, matching the fragment's annotations.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.caloriesbuddy.R;

public class HorizontalImageFragment_ViewBinding implements Unbinder {
    private HorizontalImageFragment target;

    /**
     * The source must be the inflated card root; each lookup fails if the view with that id is
     * absent or of another type.
     */
    public HorizontalImageFragment_ViewBinding(HorizontalImageFragment target, View source) {
        this.target = target;

        target.breakfastImage = Utils.findRequiredViewAsType(source, R.id.breakfast, "field 'breakfastImage'", ImageView.class);
        target.lunchImage = Utils.findRequiredViewAsType(source, R.id.lunch, "field 'lunchImage'", ImageView.class);
        target.dinnerImage = Utils.findRequiredViewAsType(source, R.id.dinner, "field 'dinnerImage'", ImageView.class);
        target.mealType = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.mealType, "field 'mealType'", TextView.class);
        target.mealRecipe = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.mealRecipe, "field 'mealRecipe'", TextView.class);
        target.mainView = Utils.findRequiredViewAsType(source, R.id.mainView, "field 'mainView'", LinearLayout.class);
        target.mealDetailView = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.mealDetailView, "field 'mealDetailView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        HorizontalImageFragment target = this.target;
        // Clearing the target first makes a second unbind throw instead of nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.breakfastImage = null;
        target.lunchImage = null;
        target.dinnerImage = null;
        target.mealType = null;
        target.mealRecipe = null;
        target.mainView = null;
        target.mealDetailView = null;
    }
}
