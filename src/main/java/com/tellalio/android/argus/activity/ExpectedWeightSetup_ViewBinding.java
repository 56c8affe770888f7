/*
 * ButterKnife binding for ExpectedWeightSetup. The constructor looks up each required view by id
 * in source and assigns it to the activity's matching field, and unbind clears those fields and
 * the target reference.
 */
package com.tellalio.android.argus.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class ExpectedWeightSetup_ViewBinding<T extends ExpectedWeightSetup> implements Unbinder {
  protected T target;

  @UiThread
  public ExpectedWeightSetup_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type. The quoted
    // field name is used in that error message.
    target.next = Utils.findRequiredViewAsType(source, R.id.nextbtn, "field 'next'", Button.class);
    target.weightvalue = Utils.findRequiredViewAsType(source, R.id.weightvalue, "field 'weightvalue'", EditText.class);
    target.radioKG = Utils.findRequiredViewAsType(source, R.id.radio0, "field 'radioKG'", RadioButton.class);
    target.radioLBS = Utils.findRequiredViewAsType(source, R.id.radio2, "field 'radioLBS'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.next = null;
    target.weightvalue = null;
    target.radioKG = null;
    target.radioLBS = null;
    target.radioGroup = null;

    this.target = null;
  }
}
