/*
 * Opens the friends list for app-scheme links with the friends authority and the /find path, both
 * compared ignoring case. When the current user profile requires it, the link goes through social
 * setup first.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.community.FriendsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.settings.SocialSettingsActivity;
import com.tellalio.android.argus.utils.ContextUtils;

public class FriendsUriHandler implements UriHandler {
    private static final String SLASH_PATH_FIND = "/find";
/**
 * Opens the friends screen, going through the social setup first when needed.
 */

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        boolean isOurs = false;

        if (DeepLinkUtils.isAppScheme(uri)) {// TODO: Use TellalioApplicationManager to get our schemes
            isOurs = "friends".equalsIgnoreCase(uri.getAuthority());

            if (isOurs) {
                isOurs = SLASH_PATH_FIND.equalsIgnoreCase(uri.getPath());

                if (isOurs) {
                    Intent intent = new Intent(context, FriendsActivity.class);

                    //noinspection ConstantConditions
                    UserProfile user = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
                    if (SocialSettingsActivity.Companion.shouldShowSocialSetupActivity(user)) {
                        // The FriendsActivity intent is handed to the setup screen instead of
                        // being started here, and the early return skips the direct start below.
                        SocialSettingsActivity.Companion.start(context, intent, options);
                        return true;
                    }

                    ContextUtils.startActivity(context, intent, options);
                }
            }
        }

        return isOurs;
    }
}
