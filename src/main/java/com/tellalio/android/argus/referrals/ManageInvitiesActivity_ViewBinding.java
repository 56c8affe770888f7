/*
 * Binds the ManageInvitiesActivity layout's lists, expiration views, invite button, empty-state
 * text, progress overlay and toolbar onto the activity's fields, and nulls them again in unbind.
 * Each view is looked up by id under the source view and must be present with the stated type.
 * unbind may run only once.
 */
package com.tellalio.android.argus.referrals;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class ManageInvitiesActivity_ViewBinding implements Unbinder {
  private ManageInvitiesActivity target;

  @UiThread
  public ManageInvitiesActivity_ViewBinding(ManageInvitiesActivity target) {
    // The decor view is the root, so the ids are searched across the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManageInvitiesActivity_ViewBinding(ManageInvitiesActivity target, View source) {
    this.target = target;

    target.rewardListView = Utils.findRequiredViewAsType(source, R.id.reward_list_view, "field 'rewardListView'", ListView.class);
    target.rewardHistoryListView = Utils.findRequiredViewAsType(source, R.id.reward_history_list_view, "field 'rewardHistoryListView'", ListView.class);
    target.expirationView = Utils.findRequiredViewAsType(source, R.id.expiration_view, "field 'expirationView'", RelativeLayout.class);
    target.expirationDate = Utils.findRequiredViewAsType(source, R.id.expiration_date, "field 'expirationDate'", TextView.class);
    target.sendInvites = Utils.findRequiredViewAsType(source, R.id.sendInvites, "field 'sendInvites'", Button.class);
    target.noRewardsView = Utils.findRequiredViewAsType(source, R.id.noRewardsView, "field 'noRewardsView'", TextView.class);
    // The progress overlay is stored as a plain View, so no type check is made.
    target.progressView = Utils.findRequiredView(source, R.id.full_screen_progress, "field 'progressView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageInvitiesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind call throw rather than run twice.
    this.target = null;

    target.rewardListView = null;
    target.rewardHistoryListView = null;
    target.expirationView = null;
    target.expirationDate = null;
    target.sendInvites = null;
    target.noRewardsView = null;
    target.progressView = null;
    target.toolbar = null;
  }
}
