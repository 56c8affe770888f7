/*
 * Turns "newsfeed" app-scheme links into news feed navigation. With no path it opens the main
 * screen on the news feed tab. With a path it reads a check-in reference from the first segment
 * and the check-in type from the URI fragment. The result is true when at least one screen was
 * started, and both the detail screen and the comments screen can start for the same link.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.LikesAndCommentsDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.ContextUtils;

import java.util.List;

public class NewsFeedUriHandler implements UriHandler {

	@Override
	public boolean handleUri(Context context, Uri uri, Bundle extras) {
		boolean isHandled = false;

		if (DeepLinkUtils.isAppScheme(uri) && "newsfeed".equalsIgnoreCase(uri.getAuthority())) {
			List<String> pathSegments = uri.getPathSegments();

			if (pathSegments.size() <= 0) {
				Intent activityIntent = new Intent(context, MainActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra("active tab", "news feed");

				ContextUtils.startActivity(context, activityIntent, extras);

				isHandled = true;
			} else {
				String subjectUserId = pathSegments.get(0);
				String query = uri.getFragment();
				// The fragment is parsed as a query string, e.g. "#type=run&subtype=outdoor", by
				// wrapping it in a throwaway URI so getQueryParameter can read type and subtype;
				// either is null when absent.
				Uri queryUri = new Uri.Builder().authority("newsfeed").encodedQuery(query).build();
				String checkInType = queryUri.getQueryParameter("type");
				String checkInSubtype = queryUri.getQueryParameter("subtype");

				String[] subjectUserIdSegments = subjectUserId.split("[_]");
				String userId = null; // Id of user that made the check-in
				String checkInId = null; // Id of a check-in
				// Only a first segment of exactly three underscore-separated parts yields ids,
				// e.g. "x_42_7" gives user 42 and check-in 7; any other shape leaves both null,
				// which skips the detail screen below.
				if (subjectUserIdSegments.length == 3) {
					userId = subjectUserIdSegments[1]; // Id of user that made the check-in
					checkInId = subjectUserIdSegments[2]; // Id of a check-in
				}

				// Drink check-ins never open the detail screen here, though the comments branch
				// below can still handle them.
				if (userId != null && checkInType != null && !checkInType.equals("drink")) {
					CheckinDetailActivity.start(context, checkInType, checkInSubtype, userId, checkInId, extras);
					isHandled = true;
				}

				// The comments screen takes the whole first segment rather than the split user id,
				// and it runs even when the split failed, so checkInId may be null.
				if (pathSegments.size() > 1 && pathSegments.get(1).equals("comments")) {
					LikesAndCommentsDetailsActivity.startFromEndPoint(EndPointType.NEWS_FEED,
						subjectUserId, checkInType, checkInSubtype, checkInId, context, extras);
					isHandled = true;
				}
			}
		}

		return isHandled;
	}

}
