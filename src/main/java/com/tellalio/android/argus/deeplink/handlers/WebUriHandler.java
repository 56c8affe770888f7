/*
 * Opens web content in the in-app full-screen web view. App-scheme links with a "web" or
 * "secureweb" authority carry their target in the "url" query parameter, while plain http and
 * https uris are opened as they are.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.utils.Log;

/**
 * This class opens uris with a <b>http</b> or <b>https</b> scheme or with
 * the app scheme and a "web" or "secureweb" authority from within the internal fullscreen <c>WebView</c>.
 */
public class WebUriHandler implements UriHandler {

    private static final String LOG_TAG = "WebUriHandler";

    /*
     * (non-Javadoc)
     * @see com.tellalio.android.argus.deeplink.handlers.UriHandler#handleUri(android.content.Context, android.net.Uri, android.os.Bundle)
     */
    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions) {
        boolean handled = false;
        if (DeepLinkUtils.isAppScheme(uri) && isAuthoritySupported(uri)) {
            // An app-scheme web link without a url parameter returns false and does not fall back
            // to the http branch.
            String url = uri.getQueryParameter("url");
            if (url != null) {
                try {
                    // uri is reassigned before the start call, so if the start throws, the log
                    // shows the parsed target and not the incoming deep link.
                    uri = Uri.parse(url);
                    FullScreenWebViewActivity.start(context, uri, startActivityOptions);
                    handled = true;
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "Could not handle web uri \"" + uri + "\"!", e);
                }
            }
        } else if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            FullScreenWebViewActivity.start(context, uri, startActivityOptions);
            handled = true;
        }
        return handled;
    }

    private boolean isAuthoritySupported(Uri uri) {
        // Both authority names are compared ignoring case and lead to the same handling.
        return "web".equalsIgnoreCase(uri.getAuthority()) || "secureweb".equalsIgnoreCase(uri.getAuthority());
    }
}
