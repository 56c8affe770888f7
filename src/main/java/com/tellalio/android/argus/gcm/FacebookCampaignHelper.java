/*
 * Hands the extras of an opened push-notification intent to the Facebook SDK's app events logger.
 * It does nothing when the intent, context or extras are missing, or when the SDK is not
 * initialized.
 */
package com.tellalio.android.argus.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.tellalio.android.argus.utils.Log;

/**
 * Tells Facebook's campaign tracking that a push notification was opened, so push campaigns sent
 * through Facebook are measured.
 */
public final class FacebookCampaignHelper {

    private static final String LOG_TAG = "FacebookCampaignHelper";

    private FacebookCampaignHelper() {
    }

    public static void logPushNotificationOpened(Intent intent, Context context) {
        if (intent == null || context == null) {
            return;
        }
        Bundle payload = intent.getExtras();
        // Returning here keeps the logger from being created before the SDK is initialized.
        if (payload == null || !FacebookSdk.isInitialized()) {
            return;
        }
        // Runtime failures inside the SDK are logged as warnings and swallowed, so opening the
        // notification goes on.
        try {
            AppEventsLogger.newLogger(context).logPushNotificationOpen(payload);
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Could not log the opened push notification", e);
        }
    }
}
