/*
 * Turns each intent that starts the service into a notification, and the service stops itself
 * after every start. State about shown notifications is kept in a private shared-preferences file.
 * Social messages all reuse one notification id, with a running count that switches the text to a
 * plural summary from the second message on. Other messages take consecutive ids from a stored
 * counter, and each id is appended to a comma-separated list in the same preferences. Tap and
 * dismissal both go as broadcasts to GcmOnNotificationActionReceiver, carrying the id and the
 * optional uri.
 */
package com.tellalio.android.argus.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Log;

import java.util.List;

/**
 * Shows the push messages the app receives (a stand-in for the push service's listener: a
 * message arrives as the extras of the intent that starts this service: "title", "message",
 * optional "uri" to open and "type"). Social messages are merged into one notification with a
 * count; every other message gets its own notification, whose id is remembered so that a tap or a
 * dismissal (see {@link GcmOnNotificationActionReceiver}) can forget it again.
 */
public class MyGcmListenerService extends Service {

    private static final String LOG_TAG = "MyGcmListenerService";

    /**
     * Package-visible, so other classes in this package can open the same preferences file.
     */
    static final String PREFERENCES_NAME = "GcmNotifications";
    private static final String KEY_SOCIAL_MESSAGES = "NewSocialMessages";
    private static final String KEY_SOCIAL_MESSAGES_COUNT = "NewSocialMessagesCount";
    private static final String KEY_SOCIAL_MESSAGES_ID = "SocialMessagesId";
    private static final String KEY_OTHER_NOTIFICATIONS_IDS = "OtherNotificationsIds";
    private static final String KEY_NEXT_NOTIFICATION_ID = "NextNotificationId";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_SOCIAL = "social";

    private static final String CHANNEL_ID = "push_messages";
    /**
     * The social id sits just below the first id for other messages, and that counter only grows
     * from 1001, so it does not hand out 1000.
     */
    private static final int SOCIAL_NOTIFICATION_ID = 1000;
    private static final int FIRST_OTHER_NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without extras nothing is shown, but this start is still stopped below.
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(intent.getExtras());
        }
        // stopSelf(startId) stops the service only if no later start has arrived, so overlapping
        // messages are all handled; START_NOT_STICKY keeps the system from restarting it after it
        // is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows one received message.
     */
    public void onMessageReceived(Bundle data) {
        String message = data.getString(EXTRA_MESSAGE);
        // Missing or empty text is dropped before any preference changes, so counts and ids are
        // untouched.
        if (message == null || message.isEmpty()) {
            Log.w(LOG_TAG, "Push message without text ignored");
            return;
        }
        // The app name is used when the title is missing or mapped to null.
        String title = data.getString(EXTRA_TITLE, getString(R.string.app_name));
        String uri = data.getString(EXTRA_URI);
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        int notificationId;
        if (TYPE_SOCIAL.equals(data.getString(EXTRA_TYPE))) {
            notificationId = SOCIAL_NOTIFICATION_ID;
            // Example: with a stored count of 2, this third social message stores 3 and shows the
            // plural text for 3, while the raw text is still saved as the latest social message.
            int count = preferences.getInt(KEY_SOCIAL_MESSAGES_COUNT, 0) + 1;
            editor.putString(KEY_SOCIAL_MESSAGES, message)
                    .putInt(KEY_SOCIAL_MESSAGES_COUNT, count)
                    .putInt(KEY_SOCIAL_MESSAGES_ID, notificationId);
            if (count > 1) {
                message = getResources().getQuantityString(R.plurals.push_new_social_messages, count, count);
            }
        } else {
            // Example: the first non-social message gets 1001, stores 1002 as next, and the id
            // list grows from empty to "1001".
            notificationId = preferences.getInt(KEY_NEXT_NOTIFICATION_ID, FIRST_OTHER_NOTIFICATION_ID);
            editor.putInt(KEY_NEXT_NOTIFICATION_ID, notificationId + 1);
            // The whole list is rebuilt from the stored string, appended to and written back.
            List<Integer> ids = new java.util.LinkedList<>();
            getIntArrayIntoListFromSharedPreferences(preferences, KEY_OTHER_NOTIFICATIONS_IDS, ids);
            ids.add(notificationId);
            putListAsIntArrayIntoSharedPreference(editor, KEY_OTHER_NOTIFICATIONS_IDS, ids);
        }
        // apply() writes to disk later, but the in-memory preferences already hold the new values,
        // so the next message reads the updated count and id.
        editor.apply();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one on every message is allowed, as the
        // platform updates an existing channel with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_argus)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(actionIntent(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CLICKED, notificationId, uri))
                .setDeleteIntent(actionIntent(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CANCELLED, notificationId, uri));
        // Notifying with the social id replaces the earlier social notification, while each other
        // message adds a new one.
        manager.notify(notificationId, builder.build());
    }

    private PendingIntent actionIntent(String action, int notificationId, String uri) {
        Intent intent = new Intent(this, GcmOnNotificationActionReceiver.class);
        intent.setAction(action);
        intent.putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, notificationId);
        // The uri goes into the intent's data, not its extras.
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        // Each id gets two codes, even for a tap and odd for a dismissal (id 1001 gives 2002 and
        // 2003), so FLAG_UPDATE_CURRENT does not overwrite another notification's pending intent
        // that has the same action and data.
        int requestCode = notificationId * 2 + (GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CLICKED.equals(action) ? 0 : 1);
        return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reads a list of ints stored as "1,5,7" under the key into {@code into}.
     */
    public static void getIntArrayIntoListFromSharedPreferences(SharedPreferences preferences, String key, List<Integer> into) {
        // A missing or empty value leaves the list as it was; parsed entries are appended, not
        // replacing what the list holds.
        String stored = preferences.getString(key, null);
        if (stored == null || stored.isEmpty()) {
            return;
        }
        // Example: "1001, x,1003" adds 1001 and 1003 and logs a warning for "x".
        for (String part : stored.split(",")) {
            try {
                into.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "Skipping a stored notification id that is not a number: " + part);
            }
        }
    }

    /**
     * Stores a list of ints as "1,5,7" under the key (removes the key for an empty list).
     */
    public static void putListAsIntArrayIntoSharedPreference(SharedPreferences.Editor editor, String key, List<Integer> values) {
        // A null or empty list removes the key, which the reader above treats like an empty stored
        // string.
        if (values == null || values.isEmpty()) {
            editor.remove(key);
            return;
        }
        // Commas go only between values, so [1001, 1002] becomes "1001,1002", the format the
        // reader above splits.
        StringBuilder builder = new StringBuilder();
        for (Integer value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        editor.putString(key, builder.toString());
    }
}
