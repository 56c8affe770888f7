/*
 * Menu entry that opens ManageInvitiesActivity from the given activity when clicked; its caption
 * comes from the manage_invities string resource, its icon is named "friends", its text is plain
 * white, it reports itself enabled and it offers no deep link URI.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import androidx.annotation.NonNull;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.referrals.ManageInvitiesActivity;

public class ManageInvitiesMenuElement extends MenuElement {

    @Override
    public CharSequence getCaption(@NonNull Context context) {
        return context.getString(R.string.manage_invities);
    }

    @Override
    protected void executeOnClick(@NonNull Activity activity) {
        ManageInvitiesActivity.start(activity);
    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public String getDrawableName() {
        return "friends";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int textColor() {
        return Color.WHITE;
    }
}
