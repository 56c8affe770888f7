/*
 * Drawer menu entry for referrals: it supplies a localized caption, the "gift" drawable name and a
 * fixed RGB text color, reports itself enabled, returns no deep link URI, and on click passes the
 * activity to SendReferralActivity.start.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.referrals.SendReferralActivity;

public class GetPremiumMenuElement extends MenuElement {

    @Override
    public CharSequence getCaption(@NonNull Context context) {
        return context.getString(R.string.get_premium_menu_element);
    }

    @Override
    protected void executeOnClick(@NonNull Activity activity) {
        SendReferralActivity.start(activity);
    }

    @Override
    public int textColor() {
        // Each component is a 0–255 value, and Color.rgb packs them into an opaque color int.
        return Color.rgb(84,174,227);
    }

    @Nullable
    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public String getDrawableName() {
        return "gift";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
