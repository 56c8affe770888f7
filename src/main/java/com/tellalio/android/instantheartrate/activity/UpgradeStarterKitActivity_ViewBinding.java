/*
 * Connects an UpgradeStarterKitActivity to its layout under ButterKnife's Unbinder contract. The
 * constructor looks up each required view by id, stores it in the activity's fields, and wires the
 * three clickable views to the activity's click methods through debouncing listeners. unbind
 * reverses this: it nulls the activity's fields and detaches the listeners, and it may run only
 * once per binding.
 */
package com.tellalio.android.instantheartrate.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class UpgradeStarterKitActivity_ViewBinding implements Unbinder {
  private UpgradeStarterKitActivity target;

  private View startFreeClick;
  private View learnPremiumClick;
  private View premiumBtnClick;

  @UiThread
  public UpgradeStarterKitActivity_ViewBinding(UpgradeStarterKitActivity target) {
    // Uses the window's decor view as the search root. Each required lookup below throws if its id
    // is absent, so the activity's layout must be in place before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpgradeStarterKitActivity_ViewBinding(final UpgradeStarterKitActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.headerSubtitle, "field 'subTitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'title'", TextView.class);
    target.headerImage = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'headerImage'", ImageView.class);
    // Views that carry a click handler are also kept in this binding's own fields, so unbind can
    // still detach their listeners after the activity's references are cleared.
    view = Utils.findRequiredView(source, R.id.startFree, "field 'startFree' and method 'startFreeClick'");
    target.startFree = Utils.castView(view, R.id.startFree, "field 'startFree'", TextView.class);
    startFreeClick = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable is processed on the
    // main thread, so a quick double tap calls startFreeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startFreeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.learnPremium, "field 'learnPremium' and method 'learnPremiumClick'");
    target.learnPremium = Utils.castView(view, R.id.learnPremium, "field 'learnPremium'", Button.class);
    learnPremiumClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.learnPremiumClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.premiumbtnView, "field 'premiumbtnView' and method 'premiumBtnViewClick'");
    target.premiumbtnView = Utils.castView(view, R.id.premiumbtnView, "field 'premiumbtnView'", LinearLayout.class);
    premiumBtnClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.premiumBtnViewClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    UpgradeStarterKitActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.subTitle = null;
    target.title = null;
    target.headerImage = null;
    target.startFree = null;
    target.learnPremium = null;
    target.premiumbtnView = null;

    startFreeClick.setOnClickListener(null);
    startFreeClick = null;
    learnPremiumClick.setOnClickListener(null);
    learnPremiumClick = null;
    premiumBtnClick.setOnClickListener(null);
    premiumBtnClick = null;
  }
}
