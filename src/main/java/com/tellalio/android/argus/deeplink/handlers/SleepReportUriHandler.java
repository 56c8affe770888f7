/*
 * Starts the sleep time resolver for check-in add links of type "sleepreport" and passes the
 * matching activity definition as an extra. Other check-in types, paths and authorities return
 * false, which leaves them to other handlers.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

/**
 * This class creates and activates an intent to start the sleep time resolver
 * for "sleepreport" check-in add links.
 */
public class SleepReportUriHandler implements UriHandler {

    private static final String LOG_TAG = "SleepReportUriHandler";

    private static final String SLASH_PATH_ADD = "/add";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions) {
        if (DeepLinkUtils.isAppScheme(uri) && "checkins".equalsIgnoreCase(uri.getAuthority())) {
            // Authority and path are compared ignoring case, but the type must equal "sleepreport"
            // exactly.
            if (SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath())) {
                String type = uri.getQueryParameter("type");
                String subtype = uri.getQueryParameter("subtype");
                // A link without a type parameter falls through to false without logging anything.
                if (type != null) {
                    if (!"sleepreport".equals(type)) {
                        return false;
                    }
                    // subtype may be null when the link has none. When no definition exists for
                    // the pair, the error is logged and the method returns false.
                    ActivityDefinition activity = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
                    if (activity != null) {
                        Intent intent = new Intent(context, SleepTimeResolverActivity.class);
                        // The definition is cast to Parcelable so it can go into the intent under
                        // the key "ACTIVITY DEFINITION", which the resolver activity must read.
                        intent.putExtra("ACTIVITY DEFINITION", (Parcelable) activity);
                        ContextUtils.startActivity(context, intent, startActivityOptions);
                        return true;
                    } else {
                        Log.e(LOG_TAG, "ActivityDefinition not found for type \"" + type + "\" and subtype \"" + subtype + "\"!");
                    }
                }
            }
        }
        return false;
    }
}
