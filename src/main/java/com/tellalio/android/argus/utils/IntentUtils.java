package com.tellalio.android.argus.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Intents to other apps. */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** Opens the link in the user's browser; true when a browser took it. */
    public static boolean openLinkInExternallBrowser(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            ContextUtils.startActivity(context, intent, null);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("IntentUtils", "No browser for " + uri, e);
            return false;
        }
    }
}
