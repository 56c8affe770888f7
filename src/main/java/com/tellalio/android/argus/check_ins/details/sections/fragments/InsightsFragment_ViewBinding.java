/*
 * ButterKnife binding for InsightsFragment. The constructor looks up ten views inside the given
 * source view and assigns them to the fragment's fields, and unbind sets those same fields back to
 * null. Each lookup uses findRequiredViewAsType, which throws if the id is missing or the view has
 * another type, and names the field in the message. A binding can be cleared only once.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class InsightsFragment_ViewBinding implements Unbinder {
    private InsightsFragment target;

    @UiThread
    public InsightsFragment_ViewBinding(InsightsFragment target, View source) {
        this.target = target;

        target.premiumText = Utils.findRequiredViewAsType(source, R.id.premiumText, "field 'premiumText'", TextView.class);
        target.insightText = Utils.findRequiredViewAsType(source, R.id.insightsText, "field 'insightText'", TextView.class);
        target.upgradeNow = Utils.findRequiredViewAsType(source, R.id.upgradeNow, "field 'upgradeNow'", Button.class);
        target.dailyInsights = Utils.findRequiredViewAsType(source, R.id.dailyInsights, "field 'dailyInsights'", LinearLayout.class);
        // This id comes from com.tellalio.android.argus.core.R rather than this package's R, so
        // the inflated layout must contain the core module's main_layout view.
        target.mainLayout = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.core.R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
        target.tier3Text = Utils.findRequiredViewAsType(source, R.id.tier3Text, "field 'tier3Text'", TextView.class);
        target.premiumLayout = Utils.findRequiredViewAsType(source, R.id.premiumLayout, "field 'premiumLayout'", LinearLayout.class);
        target.premiumLayout1 = Utils.findRequiredViewAsType(source, R.id.premiumLayout1, "field 'premiumLayout1'", LinearLayout.class);
        target.dailyInsightsText = Utils.findRequiredViewAsType(source, R.id.dailyInsightsText, "field 'dailyInsightsText'", TextView.class);
        target.premiumazbText = Utils.findRequiredViewAsType(source, R.id.premiumazbText, "field 'premiumazbText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InsightsFragment target = this.target;
        // A second unbind call throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference to the fragment is dropped before its fields are cleared, so the binding
        // no longer holds the fragment.
        this.target = null;

        target.premiumText = null;
        target.insightText = null;
        target.upgradeNow = null;
        target.dailyInsights = null;
        target.mainLayout = null;
        target.tier3Text = null;
        target.premiumLayout = null;
        target.premiumLayout1 = null;
        target.dailyInsightsText = null;
        target.premiumazbText = null;
    }
}
