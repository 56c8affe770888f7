/*
 * Passes the last path segment of a "workout" app-scheme link to the exercises provider held by
 * the application object, which navigates to that workout.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.Log;

public class WorkoutsUriHandler implements UriHandler {

    private static final String LOG_TAG = "WorkoutsUriHandler";
    /**
     * This value is compared to the URI authority, not to its scheme.
     */
    private static final String SCHEME_WORKOUT = "workout";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle extras) {
        boolean isHandled = false;

        if (DeepLinkUtils.isAppScheme(uri) && SCHEME_WORKOUT.equalsIgnoreCase(uri.getAuthority())) {
            // The id is null when the link has no path and is passed through as null. The cast
            // expects the application context to be a BaseApplication; a ClassCastException or any
            // other throwable is logged and makes the method return false.
            try {
                String exerciseId = uri.getLastPathSegment();
                ((BaseApplication) context.getApplicationContext())
                        .getExercisesProvider()
                        .provide(context)
                        .navigateToWorkout(exerciseId);

                isHandled = true;
            } catch (Throwable ex) {
                Log.e(LOG_TAG, "Exception thrown while handling uri \"" + uri + "\"!", ex);
            }
        }

        return isHandled;
    }
}
