/*
 * Looks up the banner's go-premium button, message text and layout by id in a source view and
 * stores them in the target's fields, then nulls those fields when unbound.
 */
package com.tellalio.android.argus.banner;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tellalio.android.argus.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Butter Knife binder for PremiumBannerView: fills its view fields on construction and clears them in
 * unbind().
 */
public class PremiumBannerView_ViewBinding implements Unbinder {
  private PremiumBannerView target;

  public PremiumBannerView_ViewBinding(PremiumBannerView target) {
    // This form searches the banner view itself for its child views.
    this(target, target);
  }
  public PremiumBannerView_ViewBinding(PremiumBannerView target, View source) {
    this.target = target;

    target.premiumButtonText = Utils.findRequiredViewAsType(source, R.id.go_premium_btn, "field 'premiumButtonText'", Button.class);
    target.bannerText = Utils.findRequiredViewAsType(source, R.id.premiummsg, "field 'bannerText'", TextView.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PremiumBannerView target = this.target;
    // The target is nulled on the first unbind(), so a second call throws instead of clearing
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.premiumButtonText = null;
    target.bannerText = null;
    target.bannerView = null;
  }
}
