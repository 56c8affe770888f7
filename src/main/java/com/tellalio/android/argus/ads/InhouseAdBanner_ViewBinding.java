/*
 * Attaches the banner's pager and page indicator fields to views found under the banner, and
 * clears both on unbind, which may run only once.
 */
package com.tellalio.android.argus.ads;

import android.view.View;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.viewpagerindicator.CirclePageIndicator;
import com.tellalio.android.instantheartrate.CustomViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Butter Knife binder for InhouseAdBanner: fills its view fields on construction and clears them in
 * unbind().
 */
public class InhouseAdBanner_ViewBinding implements Unbinder {
  private InhouseAdBanner target;

  public InhouseAdBanner_ViewBinding(InhouseAdBanner target) {
    // The banner is its own source view, so the lookups search its child views.
    this(target, target);
  }
  public InhouseAdBanner_ViewBinding(InhouseAdBanner target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.inhouse_ad_pager, "field 'pager'", CustomViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.inhouse_ad_page_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    InhouseAdBanner target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.pageIndicator = null;
  }
}
