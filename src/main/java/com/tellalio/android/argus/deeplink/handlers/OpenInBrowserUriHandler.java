/*
 * Opens links that carry an "openurl:" prefix in an external browser: the prefix is stripped from
 * the string form of the uri, and the rest is parsed anew and handed to IntentUtils.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tellalio.android.argus.utils.IntentUtils;

/**
 * This class opens uris prefixed with "openurl:" in the external browser,
 * after removing the prefix.
 */
public class OpenInBrowserUriHandler implements UriHandler {

    private static final String OPEN_URL_SCHEMA = "openurl:";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions) {
        if (uri == null) {
            return false;
        }
        String uriString = uri.toString();
        // The prefix test is case-sensitive and runs on the whole string, so a uri starting with
        // "OPENURL:" is not handled and the method returns false.
        if (!TextUtils.isEmpty(uriString) && uriString.startsWith(OPEN_URL_SCHEMA)) {
            IntentUtils.openLinkInExternallBrowser(context, Uri.parse(uriString.replace(OPEN_URL_SCHEMA, "")));
            return true;
        }
        return false;
    }
}
