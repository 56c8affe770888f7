/*
 * Opens the main screen with its notifications drawer selected when an app-scheme link has the
 * authority "notifications" in any case, and returns false for other links.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.ContextUtils;

public class NotificationsUriHandler implements UriHandler {

	@Override
	public boolean handleUri(Context context, Uri uri, Bundle extras) {
		boolean isHandled = false;

		if (DeepLinkUtils.isAppScheme(uri) && "notifications".equalsIgnoreCase(uri.getAuthority())) {
			Intent activityIntent = new Intent(context, MainActivity.class);
			// This sets the "active drawer" extra rather than a tab; the flags restart the main
			// screen as the task's only entry, and the caller's extras are forwarded.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityIntent.putExtra("active drawer", "notifications");

			ContextUtils.startActivity(context, activityIntent, extras);

			isHandled = true;
		}

		return isHandled;
	}

}
