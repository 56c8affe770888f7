/*
 * Routes an app-scheme deep link whose authority is "mealPlans", in any letter case, to the meal
 * plans screen, and returns false for every other link so another handler can try it.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.mealplans.activity.MealPlansActivity;
import com.tellalio.android.argus.utils.Log;

public class MealPlansUriHandler implements UriHandler {

	private static final String LOG_TAG = "MealPlansUriHandler";

	@Override
	public boolean handleUri(Context context, Uri uri, Bundle extras) {
		boolean isHandled = false;

		if (DeepLinkUtils.isAppScheme(uri) && "mealPlans".equalsIgnoreCase(uri.getAuthority())) {
			// Any throwable from starting the screen is logged and swallowed, so the method
			// returns false instead of propagating the failure.
			try {
				MealPlansActivity.start(context);
				isHandled = true;
			} catch (Throwable ex) {
				Log.e(LOG_TAG, "Exception thrown while handling uri \"" + uri + "\"!", ex);
			}
		}

		return isHandled;
	}

}
