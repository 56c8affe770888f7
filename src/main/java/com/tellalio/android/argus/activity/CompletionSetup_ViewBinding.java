/*
 * Assigns CompletionSetup's five view fields by looking up required views by id in the source view
 * and checking each one's type. unbind nulls those fields and the stored target, so a second
 * unbind throws IllegalStateException.
 */
package com.tellalio.android.argus.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class CompletionSetup_ViewBinding<T extends CompletionSetup> implements Unbinder {
  protected T target;

  @UiThread
  public CompletionSetup_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or wrong view type fails here, using the quoted field name in the error.
    target.circleView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'circleView'", LinearLayout.class);
    target.customCalorieText = Utils.findRequiredViewAsType(source, R.id.customCalorieText, "field 'customCalorieText'", TextView.class);
    target.mLblCalorieDescription = Utils.findRequiredViewAsType(source, R.id.lblCalorieDescription, "field 'mLblCalorieDescription'", TextView.class);
    target.mLblCalories = Utils.findRequiredViewAsType(source, R.id.lblCalories, "field 'mLblCalories'", TextView.class);
    target.nextBtn = Utils.findRequiredViewAsType(source, R.id.nextbtn, "field 'nextBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.circleView = null;
    target.customCalorieText = null;
    target.mLblCalorieDescription = null;
    target.mLblCalories = null;
    target.nextBtn = null;

    // Clearing the target is what makes a repeated unbind fail the null check above.
    this.target = null;
  }
}
