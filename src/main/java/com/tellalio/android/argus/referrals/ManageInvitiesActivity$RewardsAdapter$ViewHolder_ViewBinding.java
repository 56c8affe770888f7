/*
 * Fills a rewards row holder's activateView and membershipText from the row's view, and clears
 * them again on unbind. Both views must exist under the row with the stated types, or binding
 * fails. A second unbind call throws because the target has already been cleared.
 */
package com.tellalio.android.argus.referrals;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class ManageInvitiesActivity$RewardsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ManageInvitiesActivity.RewardsAdapter.ViewHolder target;

  @UiThread
  public ManageInvitiesActivity$RewardsAdapter$ViewHolder_ViewBinding(
      ManageInvitiesActivity.RewardsAdapter.ViewHolder target, View source) {
    // The holder is kept so that unbind can null the same fields it set here.
    this.target = target;

    target.activateView = Utils.findRequiredViewAsType(source, R.id.activateView, "field 'activateView'", LinearLayout.class);
    target.membershipText = Utils.findRequiredViewAsType(source, R.id.membershipText, "field 'membershipText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageInvitiesActivity.RewardsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activateView = null;
    target.membershipText = null;
  }
}
