/*
 * Main-menu entry for devices and apps, with its caption taken from the activity-title string
 * resource. A click routes through the deep-link parser, while deepLinkUri itself reports no link.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;

public class DevicesAndAppsMenuElement extends MenuElement{



    @Override
    public CharSequence getCaption(Context context) {
        return context.getText(R.string.activity_title_devices_and_applications);
    }

    @Override
    protected void executeOnClick(Activity activity) {
        // Uses the fixed DeepLinkUtils.URI_DEVICES constant, which is independent of deepLinkUri
        // returning null.
        ParseDeepLinkActivity.launchDeepLinkActivity(activity, DeepLinkUtils.URI_DEVICES);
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
        return "devices-apps";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
