/*
 * Opens check-in details or the comments screen for app-scheme "checkin" links. When there is a
 * path, the first segment is the check-in id, and the fragment holds type and subtype as a query
 * string. A second segment "comments" also opens likes and comments. Links without a path are
 * handled only when they carry LaunchedFrom, and then type and ids come from ordinary query
 * parameters.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.LikesAndCommentsDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;

import java.util.List;

/**
 * This class creates and activates an intent to start the check-in details or comments activity
 */
public class CheckInViewUriHandler implements UriHandler {

    private static String CHECKIN_ID = "CheckinId";
    private static String CHECKIN_USERID = "Checkin_UserId";
    private static String LAUNCHED_FROM = "LaunchedFrom";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions) {
        boolean handled = false;
        if (DeepLinkUtils.isAppScheme(uri) && "checkin".equalsIgnoreCase(uri.getAuthority())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() > 0) {
                String checkinId = pathSegments.get(0);
                String fragment = uri.getFragment();
                // The fragment carries type and subtype as a query string
                Uri tempUri = new Uri.Builder().authority("checkin").encodedQuery(fragment).build();
                String checkinType = tempUri.getQueryParameter("type");
                String subType = tempUri.getQueryParameter("subtype");
                // Drink check-ins and links without a type skip the details screen; such a link
                // counts as handled only if the comments segment follows.
                if (checkinType != null && !checkinType.equals("drink")) {
                    CheckinDetailActivity.start(context, checkinType, subType, checkinId, null, startActivityOptions);
                    handled = true;
                }
                // For a non-drink type followed by "comments", both screens are started: details
                // first, then likes and comments.
                if (pathSegments.size() > 1) {
                    String pathSegment = pathSegments.get(1);
                    if (pathSegment.equals("comments")) {
                        LikesAndCommentsDetailsActivity.startFromEndPoint(EndPointType.CHECK_IN, checkinId, checkinType, subType, null, context, startActivityOptions);
                        handled = true;
                    }
                }
            } else {
                if (uri.getQueryParameter(LAUNCHED_FROM) != null) {
                    String checkinType = uri.getQueryParameter("type");
                    String checkinId = uri.getQueryParameter(CHECKIN_ID);
                    String checkinUserId = uri.getQueryParameter(CHECKIN_USERID);
                    // A missing or empty CheckinId falls back to the other start overload, which
                    // receives the user id and two empty strings.
                    if (checkinId != null && checkinId.length() > 0) {
                        CheckinDetailActivity.start(checkinType, null, checkinId, checkinUserId);
                    } else {
                        CheckinDetailActivity.start(checkinType, null, checkinUserId, "", "");
                    }
                    // Any path-less link carrying LaunchedFrom counts as handled, even when type
                    // or ids are missing.
                    handled = true;
                }
            }
        }
        return handled;
    }
}
