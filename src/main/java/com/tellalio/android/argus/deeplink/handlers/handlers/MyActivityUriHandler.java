/*
 * Opens the main screen on its "my activity" tab when an app-scheme link has the authority
 * "myactivity" in any case; other links are left unhandled and return false.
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

public class MyActivityUriHandler implements UriHandler {

	@Override
	public boolean handleUri(Context context, Uri uri, Bundle extras) {
		boolean isHandled = false;

		if (DeepLinkUtils.isAppScheme(uri) && "myactivity".equalsIgnoreCase(uri.getAuthority())) {
			Intent activityIntent = new Intent(context, MainActivity.class);
			// Clearing the task and the top makes the main screen start fresh as the only entry,
			// and the tab extra tells it which tab to show; the incoming extras are forwarded to
			// the start call.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityIntent.putExtra("active tab", "my activity");

			ContextUtils.startActivity(context, activityIntent, extras);

			isHandled = true;
		}

		return isHandled;
	}

}
