/*
 * Binds the fragment's annotated view fields to the views found by id in the inflated layout, and
 * unbind sets them all back to null. The constructor assigns every field at once, with each lookup
 * required and checked against the field's type, so a layout without one of these ids fails at
 * bind time. unbind may run only once per binding; a second call throws.
 */
package com.tellalio.android.argus.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class CalorieMamaLaunchFragment_ViewBinding implements Unbinder {
  private CalorieMamaLaunchFragment target;

  public CalorieMamaLaunchFragment_ViewBinding(CalorieMamaLaunchFragment target, View source) {
    // Kept so that unbind can clear the same fragment's fields later.
    this.target = target;

    target.widearrow = Utils.findRequiredViewAsType(source, R.id.widearrow, "field 'widearrow'", ImageView.class);
    target.yellowarrow = Utils.findRequiredViewAsType(source, R.id.yellowarrow, "field 'yellowarrow'", ImageView.class);
    target.foodName = Utils.findRequiredViewAsType(source, R.id.foodName, "field 'foodName'", TextView.class);
    target.caloriesText = Utils.findRequiredViewAsType(source, R.id.caloriestext, "field 'caloriesText'", TextView.class);
    target.bubbleLayout = Utils.findRequiredViewAsType(source, R.id.bubbleLayout, "field 'bubbleLayout'", RelativeLayout.class);
    target.foodEgg = Utils.findRequiredViewAsType(source, R.id.foodEgg, "field 'foodEgg'", ImageView.class);
    target.foodSushi = Utils.findRequiredViewAsType(source, R.id.foodSushi, "field 'foodSushi'", ImageView.class);
    target.foodSalmon = Utils.findRequiredViewAsType(source, R.id.foodSalmon, "field 'foodSalmon'", ImageView.class);
    target.foodRice = Utils.findRequiredViewAsType(source, R.id.foodRice, "field 'foodRice'", ImageView.class);
    target.fooddimsim = Utils.findRequiredViewAsType(source, R.id.fooddimsim, "field 'fooddimsim'", ImageView.class);
    target.foodBanana = Utils.findRequiredViewAsType(source, R.id.foodBanana, "field 'foodBanana'", ImageView.class);
    target.foodApple = Utils.findRequiredViewAsType(source, R.id.foodApple, "field 'foodApple'", ImageView.class);
  }

  @Override
  public void unbind() {
    CalorieMamaLaunchFragment target = this.target;
    // target is nulled on the first unbind, which is how a repeated call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the references to the view hierarchy, so any code that reads them
    // after this sees null.
    target.widearrow = null;
    target.yellowarrow = null;
    target.foodName = null;
    target.caloriesText = null;
    target.bubbleLayout = null;
    target.foodEgg = null;
    target.foodSushi = null;
    target.foodSalmon = null;
    target.foodRice = null;
    target.fooddimsim = null;
    target.foodBanana = null;
    target.foodApple = null;
  }
}
