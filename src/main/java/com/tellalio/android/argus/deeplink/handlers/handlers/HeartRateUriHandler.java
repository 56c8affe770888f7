/*
 * Handles add-check-in links for heart rate. It matches the same checkins authority and /add path
 * as CheckInsAddUriHandler but claims only links whose type is heartrate. It decodes optional
 * tags, looks up the activity definition for the type and subtype, and opens
 * HeartRateResolverActivity with the definition and tags as extras. Any other type, a missing type
 * or a missing definition returns false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.util.ArrayList;
import java.util.Collections;

// TODO: EXTEND CheckInsAddUriHandler?
public class HeartRateUriHandler implements UriHandler {
    private static final String LOG_TAG = "HeartRateUriHandler";

    private static final String SLASH_PATH_ADD = "/add";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        boolean isOurs = false;

        if (DeepLinkUtils.isAppScheme(uri)) {// TODO: Use TellalioApplicationManager to get our schemes
            isOurs = "checkins".equalsIgnoreCase(uri.getAuthority());

            if (isOurs) {
                isOurs = SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath());

                if (isOurs) {
                    String type = uri.getQueryParameter("type");
                    String subType = uri.getQueryParameter("subtype");
                    String tagsStr = uri.getQueryParameter("tags");

                    if (type != null) {
                        if ("heartrate".equals(type)) {
                            // tags stays null unless the parameter holds a JSON string array; a
                            // decode error is only logged, and the screen still opens without
                            // tags.
                            String[] tags = null;

                            if (tagsStr != null && tagsStr.length() > 0) {
                                try {
                                    // For tags=["rest","after run"] this yields two strings; a
                                    // plain value such as rest is not JSON and fails to decode.
                                    tags = ObjectMapperProvider.getSharedJsonInstance().readValue(tagsStr, String[].class);
                                } catch (Throwable t) {
                                    Log.e(LOG_TAG, "Could not decode tags from \"" + tagsStr + "\"");
                                }
                            }

                            ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subType);
                            if (activityDefinition != null) {
                                Intent intent = new Intent(context, HeartRateResolverActivity.class);
                                intent.putExtra("ACTIVITY DEFINITION", (Parcelable) activityDefinition);
                                // An empty array adds no TAGS extra, so the receiver sees the same
                                // as when tags were absent.
                                if (tags != null && tags.length > 0) {
                                    ArrayList<String> tagList = new ArrayList<String>(tags.length);
                                    Collections.addAll(tagList, tags);

                                    intent.putStringArrayListExtra("TAGS", tagList);
                                }

                                ContextUtils.startActivity(
                                        context,
                                        intent,
                                        options);
                            } else {
                                // The link is reported as not handled even though authority, path
                                // and type matched.
                                isOurs = false;

                                Log.e(LOG_TAG, "ActivityDefinition not found for type \"" + type + "\" and subtype \"" + subType + "\"!");
                            }
                        } else {
                            // Types other than heartrate are left unclaimed.
                            isOurs = false;
                        }
                    } else {
                        isOurs = false;
                    }
                }
            }
        }

        return isOurs;
    }

}
