/*
 * Opens the main screen on its insights page for app-scheme links with the insights authority;
 * path, query and the options bundle are not used.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.IntentConstants;

public class IhrInsightsUriHandler implements UriHandler {
    private static final int TAB_INSIGHTS= 1;

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        if (DeepLinkUtils.isAppScheme(uri) && "insights".equalsIgnoreCase(uri.getAuthority())) {
            Intent target = new Intent(context, MainActivity.class);
            // setFlags replaces any flags already on the intent; CLEAR_TOP removes activities
            // above an existing MainActivity, and the extra selects view pager item 1.
            target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            target.putExtra(IntentConstants.VIEW_PAGER_CURRENT_ITEM, TAB_INSIGHTS);
            context.startActivity(target);
            return true;
        }

        return false;
    }
}
