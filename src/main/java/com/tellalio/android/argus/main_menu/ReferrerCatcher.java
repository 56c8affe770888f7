/*
 * Broadcast receiver that takes a referrer extra from an incoming intent, saves it in a static
 * field and in shared preferences along with a flag, and opens the bridge activity with it.
 */
package com.tellalio.android.argus.main_menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.tellalio.android.argus.HandleBridgeActivity;

public class ReferrerCatcher extends BroadcastReceiver {
    public static final String PREF = "REFERRER_Preferences";
    public static final String PREF_GET_APP = "mGetApp";
    public static final String PREF_REFERRER_VALUE = "mReferrer";
    /**
     * Static, so it outlives each broadcast: when an intent arrives with no extras, the value from
     * an earlier broadcast is used.
     */
    public static String referrer = "";
    private static SharedPreferences prefs = null;
    @Override
    public void onReceive(Context context, Intent intent) {



        final Bundle extras = intent.getExtras();
        if (extras != null) {
            referrer = extras.getString("referrer");

            ReferrerCatcher.prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            ReferrerCatcher.prefs.edit().putBoolean(PREF_GET_APP, true).apply();
            ReferrerCatcher.prefs.edit().putString(PREF_REFERRER_VALUE, referrer).apply();
        }

        // The referrer extra can be missing, so null and empty values are checked before logging
        // and starting the activity.
        if (referrer != null && referrer.length() > 0) {


            Log.i("ReferrerCatcher","Receiver executes: "+ referrer);


            HandleBridgeActivity.startWithReferrer(referrer, context);
        }
    }
}
