/*
 * Finds AdmobBanner's AdView by id within the given source view and nulls it on unbind. A missing
 * or mistyped view fails the lookup, and a second unbind throws IllegalStateException.
 */
package com.tellalio.android.argus.ads;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.google.android.gms.ads.AdView;

public class AdmobBanner_ViewBinding implements Unbinder {
  private AdmobBanner target;

  public AdmobBanner_ViewBinding(AdmobBanner target) {
    this(target, target);
  }

  public AdmobBanner_ViewBinding(AdmobBanner target, View source) {
    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.ad_view_banner, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    AdmobBanner target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adView = null;
  }
}
