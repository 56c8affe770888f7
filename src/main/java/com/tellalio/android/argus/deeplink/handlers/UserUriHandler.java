/*
 * Opens the user details screen for app-scheme links with the "user" authority; the user id comes
 * from the first path segment.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.utils.ContextUtils;

import java.util.List;

/**
 * This class creates and activates an intent to start the user details activity
 */
public class UserUriHandler implements UriHandler {

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions) {
        boolean handled = false;
        if (DeepLinkUtils.isAppScheme(uri) && "user".equalsIgnoreCase(uri.getAuthority())) {
            List<String> pathSegments = uri.getPathSegments();
            // A link without path segments, such as one carrying only the authority, is not
            // handled and returns false.
            if (pathSegments != null && !pathSegments.isEmpty()) {
                // Only the first segment is read, and any further segments are ignored. The id is
                // passed on as a string without checking it.
                String userId = pathSegments.get(0);
                Intent intent = new Intent(context, UserDetailsActivity.class);
                intent.putExtra(UserDetailsActivity.Companion.getUSER_ID_KEY(), userId);
                ContextUtils.startActivity(context, intent, startActivityOptions);
                handled = true;
            }
        }
        return handled;
    }
}
