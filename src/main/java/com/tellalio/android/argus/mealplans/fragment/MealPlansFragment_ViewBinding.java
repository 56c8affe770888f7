/*
 * Links a MealPlansFragment to its views. Built from the fragment and its root view, it looks up
 * five views by id and assigns them to the fragment's fields. unbind later drops them again. The
 * fields are only usable after construction, and unbind may run just once per binding.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Field bindings for MealPlansFragment. The constructor fills every view field from the source view,
 * and unbind nulls them again.
 */
public class MealPlansFragment_ViewBinding implements Unbinder {
    private MealPlansFragment target;

    /**
     * Each Utils lookup throws an IllegalStateException naming the field when the id is missing
     * from source. The typed lookups also throw when the view is of another class.
     */
    public MealPlansFragment_ViewBinding(MealPlansFragment target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        // The progress view is kept as a plain View, so no type check is made.
        target.progress = Utils.findRequiredView(source, R.id.full_screen_progress, "field 'progress'");
        target.mealPlanTest = Utils.findRequiredViewAsType(source, R.id.takeMealPlan, "field 'mealPlanTest'", RelativeLayout.class);
        target.mealPlanTestButtonText = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.mealPlanTestButtonText, "field 'mealPlanTestButtonText'", TextView.class);
        target.bgHeaderImage = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'bgHeaderImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        MealPlansFragment target = this.target;
        // The target is cleared before the fields, so a second unbind throws instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, reading any of these fragment fields gives null.
        target.mViewPager = null;
        target.progress = null;
        target.mealPlanTest = null;
        target.mealPlanTestButtonText = null;
        target.bgHeaderImage = null;
    }
}
