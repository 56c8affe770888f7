/*
 * Assigns UserInvitedActivity's close icon and premium view from its layout, searching the decor
 * view by default. unbind clears both fields and may run only once.
 */
package com.tellalio.android.argus.referrals;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class UserInvitedActivity_ViewBinding implements Unbinder {
  private UserInvitedActivity target;

  @UiThread
  public UserInvitedActivity_ViewBinding(UserInvitedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInvitedActivity_ViewBinding(UserInvitedActivity target, View source) {
    this.target = target;

    target.cross = Utils.findRequiredViewAsType(source, R.id.cross, "field 'cross'", CenteredCustomFontView.class);
    // The premium view is taken as a plain View, so no type check is made on it.
    target.getPremiumView = Utils.findRequiredView(source, R.id.getPremiumView, "field 'getPremiumView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInvitedActivity target = this.target;
    // target is cleared first, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cross = null;
    target.getPremiumView = null;
  }
}
