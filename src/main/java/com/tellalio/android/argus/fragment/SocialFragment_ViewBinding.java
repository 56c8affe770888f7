/*
 * Binds the views of a SocialFragment layout to the fragment's fields and clears them again,
 * following Butter Knife's Unbinder contract. The constructor looks up seven view IDs in the
 * source view and assigns each to its field on the target. unbind nulls those same fields and
 * drops the target.
 */
package com.tellalio.android.argus.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.ViewPagerTabView;

public class SocialFragment_ViewBinding implements Unbinder {
  private SocialFragment target;

  public SocialFragment_ViewBinding(SocialFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing from the source view or the view is not
    // of the given class. The quoted string names the field in that error message.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_slider, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_menu_toolbar, "field 'toolbar'", Toolbar.class);
    target.notificationView = Utils.findRequiredViewAsType(source, R.id.main_menu_toolbar_notification, "field 'notificationView'", CenteredCustomFontView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_main_view_pager, "field 'viewPager'", ViewPager.class);
    target.viewPagerTabView = Utils.findRequiredViewAsType(source, R.id.toolbar_tab_view, "field 'viewPagerTabView'", ViewPagerTabView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.main_menu_toolbar_notification_badge, "field 'badge'", CenteredCustomFontView.class);
    target.actionPremium = Utils.findRequiredViewAsType(source, R.id.action_premium, "field 'actionPremium'", CenteredCustomFontView.class);
  }

  @Override
  public void unbind() {
    SocialFragment target = this.target;
    // The first unbind sets target to null, so a second call fails here. Each binding can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.toolbar = null;
    target.notificationView = null;
    target.viewPager = null;
    target.viewPagerTabView = null;
    target.badge = null;
    target.actionPremium = null;
  }
}
