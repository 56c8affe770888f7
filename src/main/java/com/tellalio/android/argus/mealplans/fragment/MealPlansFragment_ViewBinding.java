package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class MealPlansFragment_ViewBinding implements Unbinder {
    private MealPlansFragment target;

    @UiThread
    public MealPlansFragment_ViewBinding(MealPlansFragment target, View source) {
        this.target = target;

        // Each lookup throws if the layout has no such view; the quoted field name appears in that
        // error.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        target.progress = Utils.findRequiredView(source, R.id.full_screen_progress, "field 'progress'");
        target.mealPlanTest = Utils.findRequiredViewAsType(source, R.id.takeMealPlan, "field 'mealPlanTest'", RelativeLayout.class);
        target.mealPlanTestButtonText = Utils.findRequiredViewAsType(source, R.id.mealPlanTestButtonText, "field 'mealPlanTestButtonText'", TextView.class);
        target.bgHeaderImage = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'bgHeaderImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MealPlansFragment target = this.target;
        // A second unbind throws, because the target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.progress = null;
        target.mealPlanTest = null;
        target.mealPlanTestButtonText = null;
        target.bgHeaderImage = null;
    }
}
