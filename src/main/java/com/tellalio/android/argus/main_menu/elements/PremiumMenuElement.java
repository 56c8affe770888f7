/*
 * Main-menu entry for premium. A click logs a selection event to the Facebook AppEventsLogger,
 * then a page-viewed event to the CleverTap logger, and then opens PremiumPurchaseActivity. It is
 * the only shown element with its own text colour.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.facebook.appevents.AppEventsLogger;

public class PremiumMenuElement extends MenuElement {



    @Override
    public CharSequence getCaption(Context context) {
        return context.getString(R.string.premium);
    }

    @Override
    protected void executeOnClick(Activity activity) {
        // A new logger is created on every click instead of being kept in a field.
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();

        // The bundle carries one entry, "Selection Screen" set to "More Screen - Menu", and the
        // CleverTap call below repeats the same screen string.
        Bundle params = new Bundle();
        String screenFrom = "More Screen - Menu";
        params.putString("Selection Screen", screenFrom);

        logger.logEvent("AA_Application Premium Select", params);
        cleverTapEventsLogger.logPremiumPageEvents("Premium Page Viewed", "More Screen - Menu");

        // Both events are logged before the purchase screen starts with FLAG_ACTIVITY_SINGLE_TOP.
        PremiumPurchaseActivity.start(activity, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    public int textColor() {
        // An RGB value of 243, 174, 60 rather than COLOR_DEFAULT.
        return Color.rgb(243, 174, 60);
    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "premium";
    }


}
