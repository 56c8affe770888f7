/*
 * Main-menu entry for groups, backed by the GROUPS_URL build constant. Both deepLinkUri and the
 * click use that URI, and the click opens it in the full-screen web view with the flag set to
 * false.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity;

public class GroupsMenuElement extends MenuElement{




    @Override
    public CharSequence getCaption(Context context) {
        return context.getString(R.string.menu_groups);
    }

    @Override
    protected void executeOnClick(Activity activity) {
        // Ignores the activity argument; the articles entry calls the same start method with true
        // instead of false.
        CustomFragmentFullscreenWebViewActivity.start(deepLinkUri(), false);
    }

    @Override
    public Uri deepLinkUri() {
        return BuildConfig.GROUPS_URL;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "argus-groups-on";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
