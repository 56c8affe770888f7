/*
 * Opens the screen that prepares a friend-request e-mail for any app-scheme link whose authority
 * is emailfriendrequest, ignoring path and query.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.PrepareEMailFriendActivity;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;

public class EMailFriendRequestUriHandler implements UriHandler {

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        boolean result = false;

        if (DeepLinkUtils.isAppScheme(uri)) {// TODO: Use TellalioApplicationManager to get our schemes
            result = "emailfriendrequest".equalsIgnoreCase(uri.getAuthority());

            if (result) {
                Intent intent = new Intent(context, PrepareEMailFriendActivity.class);

                // TODO: Make a flag helper
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                // The no-history and exclude-from-recents flags set above keep the started screen
                // out of the back stack once the user leaves it, and out of the recent tasks list.
                ContextUtils.startActivity(context, intent, options);

                result = true;
            }
        }

        return result;
    }

}
