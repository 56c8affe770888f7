/*
 * Connects MealPlanTestActivity's five view fields to views found by id and nulls them again in
 * unbind(). Every lookup is required, so a layout missing any of these ids fails during binding
 * with an IllegalStateException.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.mealplans.CustomViewPager;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class MealPlanTestActivity_ViewBinding implements Unbinder {
  private MealPlanTestActivity target;

  public MealPlanTestActivity_ViewBinding(MealPlanTestActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public MealPlanTestActivity_ViewBinding(MealPlanTestActivity target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'mImageView'", ImageView.class);
    target.mQuestionTitle = Utils.findRequiredViewAsType(source, R.id.questionTitle, "field 'mQuestionTitle'", TextView.class);
    // The pager id comes from another package's R class, unlike the other ids here.
    target.mViewPager = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.viewpager, "field 'mViewPager'", CustomViewPager.class);
    target.crossview = Utils.findRequiredViewAsType(source, R.id.cross, "field 'crossview'", CenteredCustomFontView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.main_menu_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MealPlanTestActivity target = this.target;
    // The target reference is cleared before the fields, so unbind() works once and a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mQuestionTitle = null;
    target.mViewPager = null;
    target.crossview = null;
    target.mToolbar = null;
  }
}
