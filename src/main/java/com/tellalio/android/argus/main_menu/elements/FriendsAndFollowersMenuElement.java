/*
 * Main-menu entry for friends and followers. A click prepares an intent for
 * FriendsAndFollowersActivity, then loads the user profile to decide how to launch it. If the user
 * still needs social setup, the prepared intent goes to SocialSettingsActivity. Otherwise the
 * activity starts it directly.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.community.FriendsAndFollowersActivity;
import com.tellalio.android.argus.settings.SocialSettingsActivity;

public class FriendsAndFollowersMenuElement extends MenuElement{




    @Override
    protected void executeOnClick(Activity activity) {
        final Intent intent = new Intent(activity, FriendsAndFollowersActivity.class);
        // SINGLE_TOP is set before the user lookup so the same intent serves both branches of the
        // callback.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe((user) -> {
            // When social setup is needed, the prepared intent is handed to
            // SocialSettingsActivity.start instead of being started here.
            if (SocialSettingsActivity.Companion.shouldShowSocialSetupActivity(user)) {
                SocialSettingsActivity.Companion.start(activity, intent, null);
            } else {
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public CharSequence getCaption(Context context) {
        return "Friends & Followers";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "friends";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
