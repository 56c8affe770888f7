/*
 * Binds SetupCompleteActivity's six annotated view fields to the views with matching ids and
 * clears them again on unbind. The one-argument constructor searches the activity window's decor
 * view. Each lookup is required, so a missing id or a wrong view type makes the lookup throw
 * instead of leaving a null field. unbind releases the target and nulls every field.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SetupCompleteActivity_ViewBinding implements Unbinder {
  private SetupCompleteActivity target;

  public SetupCompleteActivity_ViewBinding(SetupCompleteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetupCompleteActivity_ViewBinding(SetupCompleteActivity target, View source) {
    this.target = target;

    target.bulbIcon = Utils.findRequiredViewAsType(source, R.id.fragment_icon, "field 'bulbIcon'", CenteredCustomFontView.class);
    target.premiumText = Utils.findRequiredViewAsType(source, R.id.premiumText, "field 'premiumText'", TextView.class);
    target.insightText = Utils.findRequiredViewAsType(source, R.id.insightsText, "field 'insightText'", TextView.class);
    target.heartzoneText = Utils.findRequiredViewAsType(source, R.id.heartzoneText, "field 'heartzoneText'", TextView.class);
    target.agegenderText = Utils.findRequiredViewAsType(source, R.id.agegenderText, "field 'agegenderText'", TextView.class);
    target.nextBtnView = Utils.findRequiredViewAsType(source, R.id.nextBtnView, "field 'nextBtnView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SetupCompleteActivity target = this.target;
    // A null target means the binding was already released, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bulbIcon = null;
    target.premiumText = null;
    target.insightText = null;
    target.heartzoneText = null;
    target.agegenderText = null;
    target.nextBtnView = null;
  }
}
