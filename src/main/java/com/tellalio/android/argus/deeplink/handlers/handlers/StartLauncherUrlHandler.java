/*
 * Handles links whose authority is "open-launcher-signin" without checking the scheme. A signed-in
 * user is sent to the main screen and anyone else to the authentication screen. Both paths start a
 * new task that clears the old one. Any throwable is logged and the method returns false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

public class StartLauncherUrlHandler implements UriHandler {

	private static final String LOG_TAG = StartLauncherUrlHandler.class.getName();
	private static final String SIGN_IN_ACTION = "open-launcher-signin";
	/**
	 * Query parameter whose value is passed to the authentication screen as its active tab.
	 */
	private static String LAUNCHED_FROM = "LaunchedFrom";

	@Override
	public boolean handleUri(Context context, Uri uri, Bundle bundle) {
		boolean isHandled = false;
		try {
			// Only the authority is compared, so the action matches under any scheme.
			if (SIGN_IN_ACTION.equalsIgnoreCase(uri.getAuthority())) {
				// A non-null default session counts as signed in.
				if (SessionController.getDefaultSession() != null) {
					Intent startIntent;

					startIntent = new Intent(context, MainActivity.class);
					// setFlags replaces any earlier flags; NEW_TASK is what Android requires to
					// start an activity from a non-activity context, and CLEAR_TASK needs it to
					// take effect.
					startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

					ContextUtils.startActivity(context, startIntent, bundle);

					isHandled = true;
				} else {
					String activeTab = null;

					// When LaunchedFrom is absent, activeTab stays null and is passed on as null.
					if (uri.getQueryParameter(LAUNCHED_FROM) != null) {
						activeTab = uri.getQueryParameter(LAUNCHED_FROM);
					}


					// The authentication intent is built with a null second argument and the
					// clear-task, new-task and no-animation parameters, and the caller's bundle is
					// forwarded.
					ContextUtils.startActivity(
							context,
							AuthenticationActivity.createStartingIntent(context, null, activeTab, AuthenticationActivity.Params.CLEAR_TASK, AuthenticationActivity.Params.NEW_TASK, AuthenticationActivity.Params.NO_ANIMATION),
							bundle);

					isHandled = true;
				}

			}
		} catch (Throwable ex) {
			Log.e(LOG_TAG, ex);
		}
		return isHandled;
	}

}
