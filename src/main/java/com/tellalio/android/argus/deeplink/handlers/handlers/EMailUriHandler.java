/*
 * Handles mailto links by showing a chooser of apps that can view the address, and reports success
 * only when at least one such app exists.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.Log;

public class EMailUriHandler implements UriHandler {
    private static final String LOG_TAG = "EMailUriHandler";

    private static final String SCHEME_E_MAIL_TO = "mailto";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        boolean result = false;

        if (SCHEME_E_MAIL_TO.equalsIgnoreCase(uri.getScheme())) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // The chooser wraps the plain view intent, and the resolve check below runs on
                // that inner intent rather than on the chooser.
                Intent emailIntent = Intent.createChooser(intent, context.getString(R.string.title_intent_chooser));

                // Verify the intent will resolve to at least one activity
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    // result is set before the start, so if startActivity throws, the catch logs
                    // the exception and the link still counts as handled.
                    result = true;

                    context.startActivity(emailIntent);
                }

            } catch (Throwable throwable) {
                Log.e(LOG_TAG, "Exception thrown while handling uri \"" + uri + "\"!", throwable);
            }
        }

        return result;
    }
}
