/*
 * Looks up InstantHeartRateSetUpActivity's three bound views by id under a root view and assigns
 * them to its fields; unbind releases them.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class InstantHeartRateSetUpActivity_ViewBinding implements Unbinder {
  private InstantHeartRateSetUpActivity target;

  @UiThread
  public InstantHeartRateSetUpActivity_ViewBinding(InstantHeartRateSetUpActivity target) {
    // Uses the decor view as root, so ids anywhere in the window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InstantHeartRateSetUpActivity_ViewBinding(InstantHeartRateSetUpActivity target,
      View source) {
    this.target = target;

    // An absent id or mismatched view type throws an exception naming the field.
    target.completeLater = Utils.findRequiredViewAsType(source, R.id.complete_later, "field 'completeLater'", TextView.class);
    target.chooseProgram = Utils.findRequiredViewAsType(source, R.id.choose_program, "field 'chooseProgram'", TextView.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstantHeartRateSetUpActivity target = this.target;
    // Clearing target first makes a repeated unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.completeLater = null;
    target.chooseProgram = null;
    target.bottomlayout = null;
  }
}
