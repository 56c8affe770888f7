package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Log;

/**
 * This class handles market uris. If an intent cannot be created an no apps
 * exists which is able to handle this intent the return will be false.
 */
public class MarketUriHandler implements UriHandler {

    private static final String LOG_TAG = "MarketUriHandler";

    private static final String SCHEME_MARKET = "market";

    /*
     * (non-Javadoc)
     * @see com.tellalio.android.argus.deeplink.handlers.UriHandler#handleUri(android.content.Context, android.net.Uri, android.os.Bundle)
     */
    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions) {
        boolean handled = false;
        if (SCHEME_MARKET.equalsIgnoreCase(uri.getScheme())) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Intent chooser = Intent.createChooser(intent, context.getString(R.string.title_intent_chooser));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    handled = true;
                    context.startActivity(chooser);
                }
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Exception thrown while handling uri \"" + uri + "\"!", e);
            }
        }
        return handled;
    }
}
