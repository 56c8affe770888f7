/*
 * Binds the five views of ActualWeightSetup by id and clears them again. The constructor looks up
 * each required view in the source layout, casts it to its expected type and assigns it to the
 * target's field. unbind then nulls those fields and the stored target.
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

public class ActualWeightSetup_ViewBinding<T extends ActualWeightSetup> implements Unbinder {
  protected T target;

  @UiThread
  public ActualWeightSetup_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes the field's description for the error raised when the view is missing or
    // of another type.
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
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.next = null;
    target.weightvalue = null;
    target.radioKG = null;
    target.radioLBS = null;
    target.radioGroup = null;

    this.target = null;
  }
}
