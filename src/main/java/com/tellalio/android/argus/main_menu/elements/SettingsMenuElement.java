/*
 * Main-menu entry that opens SettingsActivity from the calling activity, with its caption taken
 * from the settings title resource.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.settings.SettingsActivity;

public class SettingsMenuElement extends MenuElement{



    @Override
    public CharSequence getCaption(Context context) {
        return context.getText(R.string.activity_title_settings);
    }

    @Override
    protected void executeOnClick(Activity activity) {
        // A plain explicit intent with no flags, started directly from the activity that was
        // tapped.
        activity.startActivity(new Intent(activity, SettingsActivity.class));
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
        return "settings";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
