package com.tellalio.android.argus.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.Log;

import java.util.UUID;

/**
 * Registers this installation for push messages after sign-in: it keeps the installation's push
 * token (created once) and records which signed-in user it was registered for, so the
 * registration is done again only when another user signs in.
 */
public class RegistrationIntentService extends IntentService {

    private static final String LOG_TAG = "RegistrationIntentService";
    private static final String KEY_REGISTRATION_TOKEN = "registrationToken";
    private static final String KEY_REGISTERED_USER_ID = "registeredUserId";

    public RegistrationIntentService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Session session = SessionController.getDefaultSession();
        if (session == null) {
            Log.d(LOG_TAG, "No signed-in user, nothing to register");
            return;
        }
        SharedPreferences preferences = getSharedPreferences(MyGcmListenerService.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_REGISTRATION_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        if (session.getUserId().equals(preferences.getString(KEY_REGISTERED_USER_ID, null))
                && token.equals(preferences.getString(KEY_REGISTRATION_TOKEN, null))) {
            return;
        }
        preferences.edit()
                .putString(KEY_REGISTRATION_TOKEN, token)
                .putString(KEY_REGISTERED_USER_ID, session.getUserId())
                .apply();
        Log.i(LOG_TAG, "Push registration stored for the signed-in user");
    }

    /** The installation's push token, or null before the first registration. */
    public static String getRegistrationToken(Context context) {
        return context.getSharedPreferences(MyGcmListenerService.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_TOKEN, null);
    }
}
