/*
 * Handles an app-scheme link with an empty authority and a non-empty close_safari query parameter
 * by asking the app event bus to close the web view; any other link returns false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.TextUtils;

public class CloseWebviewHandler implements UriHandler {

    private static final String VALUE = "close_safari";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        boolean isOurs = false;

        if (DeepLinkUtils.isAppScheme(uri)) {
            // A null authority does not equal the empty string, so the authority must be present
            // but empty.
            isOurs = "".equalsIgnoreCase(uri.getAuthority()) &&
                    !TextUtils.isEmpty(uri.getQueryParameter(VALUE));
            if (isOurs)
                TellalioEventBus.closeWebView(context);
        }
        return isOurs;
    }

}
