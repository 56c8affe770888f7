/*
 * Opens the wellness chat screen for app-scheme links with the lifeCoin authority and the path
 * held in SLASH_PATH_ADD, both compared ignoring case. The target is named by package and class
 * strings, and the options bundle is not used.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;

public class LifeCoinWellnessUriHandler implements UriHandler {
    private static final String SLASH_PATH_ADD = "/wellnessChat";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        boolean isOurs = false;

        if (DeepLinkUtils.isAppScheme(uri)) {
            isOurs = "lifeCoin".equalsIgnoreCase(uri.getAuthority());

            if (isOurs) {
                // Only the path is checked, so any query parameters are ignored.
                isOurs = SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath());

                if (isOurs) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.tellalio.android.caloriesbuddy", "com.tellalio.android.argus.wellness.WellnessChatActivity");
                    context.startActivity(intent);
                }
            }
        }

        return isOurs;
    }
}
