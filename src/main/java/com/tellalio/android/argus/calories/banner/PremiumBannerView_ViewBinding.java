/*
 * Binds three views of the premium banner layout into PremiumBannerView's fields by id, each
 * checked against its expected class; the binding keeps its target until unbind, which may run
 * only once.
 */
package com.tellalio.android.argus.calories.banner;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Field bindings for PremiumBannerView. The constructor fills every view field from the source view,
 * and unbind nulls them again.
 */
public class PremiumBannerView_ViewBinding implements Unbinder {
    private PremiumBannerView target;

    public PremiumBannerView_ViewBinding(PremiumBannerView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing from the source or the view has
        // another class, and the quoted field name goes into that error.
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", RelativeLayout.class);
        target.bannerText = Utils.findRequiredViewAsType(source, R.id.premiummsg, "field 'bannerText'", TextView.class);
        target.premiumButtonText = Utils.findRequiredViewAsType(source, R.id.go_premium_btn, "field 'premiumButtonText'", Button.class);
    }

    @Override
    public void unbind() {
        PremiumBannerView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any later unbind throw.
        this.target = null;

        target.bannerView = null;
        target.bannerText = null;
        target.premiumButtonText = null;
    }
}
