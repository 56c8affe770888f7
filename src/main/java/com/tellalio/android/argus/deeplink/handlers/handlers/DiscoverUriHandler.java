/*
 * Routes app-scheme links with the discover authority either to a hashtag search or to the
 * discover tab of the main screen. Any discover link counts as handled, whatever its path or other
 * parameters.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.community.HashTagSearcherActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.newsfeed.DiscoverFragment;
import com.tellalio.android.argus.utils.ContextUtils;

public class DiscoverUriHandler implements UriHandler {

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        boolean isOurs = false;

        if (DeepLinkUtils.isAppScheme(uri)) {// TODO: Use TellalioApplicationManager to get our schemes
            isOurs = "discover".equalsIgnoreCase(uri.getAuthority());

            if (isOurs) {
                String tagWithoutHash = uri.getQueryParameter("tag");

                // The tag value is passed on as given, without a leading hash, together with the
                // discover fragment's name; for example, tag=running searches for that tag.
                if (tagWithoutHash != null) {
                    HashTagSearcherActivity.start(
                            context,
                            DiscoverFragment.NAME,
                            tagWithoutHash,
                            options);
                }
                else {
                    // Open the discover tab of the main screen
                    Intent intent = new Intent(context, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP lets an existing MainActivity receive the intent
                    // instead of having a new one stacked on it; the active tab extra selects
                    // discover.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("active tab", "discover");

                    ContextUtils.startActivity(
                            context,
                            intent,
                            options);
                }
            }
        }

        return isOurs;
    }

}
