/*
 * Sets the eight view fields of MealPlansCompositeFragment from views found by id in a source
 * view, and clears those fields again on unbind.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class MealPlansCompositeFragment_ViewBinding implements Unbinder {
    private MealPlansCompositeFragment target;

    /**
     * Each lookup requires a view with that id and type to exist. The quoted field name identifies
     * the field in the failure message.
     */
    public MealPlansCompositeFragment_ViewBinding(MealPlansCompositeFragment target, View source) {
        this.target = target;

        target.mealPlansButton = Utils.findRequiredViewAsType(source, R.id.mealPlansButton, "field 'mealPlansButton'", TextView.class);
        target.recipesButton = Utils.findRequiredViewAsType(source, R.id.recipesButton, "field 'recipesButton'", TextView.class);
        target.mealPlansView = Utils.findRequiredViewAsType(source, R.id.mealPlansView, "field 'mealPlansView'", RelativeLayout.class);
        target.recipesView = Utils.findRequiredViewAsType(source, R.id.recipesView, "field 'recipesView'", RelativeLayout.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
        target.recipes = Utils.findRequiredViewAsType(source, R.id.recipes, "field 'recipes'", CenteredCustomFontView.class);
        target.mealPlansContainer = Utils.findRequiredViewAsType(source, R.id.activity_with_mealplan_fragment_container, "field 'mealPlansContainer'", FrameLayout.class);
        target.recipeContainer = Utils.findRequiredViewAsType(source, R.id.activity_with_recipe_fragment_container, "field 'recipeContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MealPlansCompositeFragment target = this.target;
        // A second unbind throws, because the first call drops the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the fields are nulled; the views themselves are left as they are.
        target.mealPlansButton = null;
        target.recipesButton = null;
        target.mealPlansView = null;
        target.recipesView = null;
        target.layout = null;
        target.recipes = null;
        target.mealPlansContainer = null;
        target.recipeContainer = null;
    }
}
