/*
 * Handles the broadcasts sent when a notification is clicked or dismissed. It first drops the
 * notification's id from the "GcmNotifications" preferences. If the id matches the stored
 * social-messages id, that id and its message keys are cleared. Otherwise the id is removed from
 * the stored list of other notification ids, which is read and written through
 * MyGcmListenerService's array helpers. Only on the clicked action does it then open
 * ParseDeepLinkActivity with the intent's data URI, or MainActivity when there is no data, and
 * record the open with logPushNotificationOpened.
 */
package com.tellalio.android.argus.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.Log;

import java.util.LinkedList;

public class GcmOnNotificationActionReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "GcmOnNotificationActionReceiver";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.tellalio.android.caloriesbuddy.NotificationClicked";
    public static final String ACTION_NOTIFICATION_CANCELLED = "com.tellalio.android.caloriesbuddy.NotificationCancelled";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent returns before any preference is read or changed.
        if(intent == null) return;

        SharedPreferences sharedPref = context.getSharedPreferences(
                "GcmNotifications", Context.MODE_PRIVATE);
        // The two defaults differ, 0 for the stored id and -1 for the extra, so a broadcast
        // without the extra does not match when no social id is stored.
        int storedNotificationId =  sharedPref.getInt("SocialMessagesId", 0);
        int notificationIdToRemove = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        if(storedNotificationId == notificationIdToRemove){
            sharedPref.edit().remove("NewSocialMessages").remove("NewSocialMessagesCount").remove("SocialMessagesId").apply();
        }
        else{
            LinkedList<Integer> notificationIds = new LinkedList<>();
            MyGcmListenerService.getIntArrayIntoListFromSharedPreferences(sharedPref, "OtherNotificationsIds", notificationIds);
            // The cast to Integer selects remove(Object), which deletes the first element equal to
            // the id; without it, remove(int) would treat the id as a list index. An id that is
            // not in the list leaves the list unchanged.
            notificationIds.remove((Integer)notificationIdToRemove);

            SharedPreferences.Editor preferencesEditor = sharedPref.edit();
            // The filtered list replaces the old one under the same key, and apply() writes it
            // asynchronously.
            MyGcmListenerService.putListAsIntArrayIntoSharedPreference(preferencesEditor,"OtherNotificationsIds", notificationIds);
            preferencesEditor.apply();
        }

        if(ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            if(intent.getData() != null) {
                Intent activityToStart = new Intent(context, ParseDeepLinkActivity.class);
                activityToStart.setData(intent.getData());
                // A receiver's Context is not an Activity, so NEW_TASK is required to start an
                // activity from it.
                activityToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityToStart);
            } else {
                Log.w(LOG_TAG, "Notification without data received... Launching MainActivity instead of DeepLinkActivity!");
                Intent activityToStart = new Intent(context, MainActivity.class);
                activityToStart.setData(intent.getData());
                // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity, clearing any
                // activities above it, instead of stacking a new copy.
                activityToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(activityToStart);
            }
            // The open is recorded only on the clicked path, after whichever activity was started.
            FacebookCampaignHelper.logPushNotificationOpened(intent,context);
        }
    }
}
