package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.workoutplan.PlanRecommendationActivity;

public class WorkoutPlansUriHandler implements UriHandler {

    private static final String AUTHORITY_FITNESS_BUDDY = "www.workout-plans.example";
    private static final String PATH_D3 = "/d=3";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle bundle) {
        // All three checks ignore case, and the path must match as a whole, so "/d=3/x" or a
        // trailing slash is rejected; the query string is not examined.
        if (("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) &&
            AUTHORITY_FITNESS_BUDDY.equalsIgnoreCase(uri.getAuthority()) &&
            PATH_D3.equalsIgnoreCase(uri.getPath())) {

            // The original URI is kept as the intent data, so the target screen receives the full
            // link.
            ContextUtils.startActivity(context,
                new Intent(Intent.ACTION_VIEW, uri, context, PlanRecommendationActivity.class),
                bundle
            );

            return true;
        }

        return false;
    }
}
