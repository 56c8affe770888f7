/*
 * Looks up each of GenderSetUpActivity's bound views by id under a root view and stores it in the
 * matching field; unbind clears them. The fields' protected access lets this same-package class
 * assign them directly.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class GenderSetUpActivity_ViewBinding implements Unbinder {
  private GenderSetUpActivity target;

  @UiThread
  public GenderSetUpActivity_ViewBinding(GenderSetUpActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GenderSetUpActivity_ViewBinding(GenderSetUpActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception that names the field when the id is absent or
    // the view has another type, so a layout change shows up at bind time.
    target.boyText = Utils.findRequiredViewAsType(source, R.id.boyText, "field 'boyText'", TextView.class);
    target.girlText = Utils.findRequiredViewAsType(source, R.id.girlText, "field 'girlText'", TextView.class);
    target.girlImage = Utils.findRequiredViewAsType(source, R.id.girlView, "field 'girlImage'", CenteredCustomFontView.class);
    target.boyImage = Utils.findRequiredViewAsType(source, R.id.boyView, "field 'boyImage'", CenteredCustomFontView.class);
    target.girlFrame = Utils.findRequiredViewAsType(source, R.id.girlFrame, "field 'girlFrame'", FrameLayout.class);
    target.boyFrame = Utils.findRequiredViewAsType(source, R.id.boyFrame, "field 'boyFrame'", FrameLayout.class);
    // Uses the caloriesbuddy resource ids, matching the activity's annotations for nextBtn and
    // skipBtn.
    target.nextBtn = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.nextbtn, "field 'nextBtn'", XMLTypefaceTextView.class);
    target.nextBtnView = Utils.findRequiredViewAsType(source, R.id.nextBtnView, "field 'nextBtnView'", LinearLayout.class);
    target.skipBtn = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.skip, "field 'skipBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenderSetUpActivity target = this.target;
    // target is cleared before the fields are, so a second unbind call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding its views after unbinding.
    target.boyText = null;
    target.girlText = null;
    target.girlImage = null;
    target.boyImage = null;
    target.girlFrame = null;
    target.boyFrame = null;
    target.nextBtn = null;
    target.nextBtnView = null;
    target.skipBtn = null;
  }
}
