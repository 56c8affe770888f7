package com.tellalio.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Utility class which helps to send local broadcast messages
 */
@SuppressWarnings("ALL")
public class TellalioEventBus {
    public static final String TRANSACTION_SENT="transaction_send";
    public static final String CHECKIN_REFRESH_NEEDED = "checkin";
    public static final String CHECKIN_LOAD_FINISHED = "checkinLoadFinished";
    public static final String PROFILE_UPDATED = "profileUpdated";

    private static final String TAG = "TellalioEventBus";

    /**
     * Send intent with a message that settings have been downloaded
     *
     * @param context the context that is notifying.
     */
    public static void settingsDownloaded(final Context context) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The event goes out four seconds later.
        final Handler handler = new Handler();
        handler.postDelayed(() ->
                sendIntent("settingsDownloadedEvent", context), 4 * 1000 /*4 sec*/);
    }

    /**
     * Send intent with a message that we should broadcast CHECKIN_REFRESH_NEEDED intent
     *
     * @param context
     */
    public static void checkinSyncRequired(final Context context) {
        sendIntent(CHECKIN_REFRESH_NEEDED, context);
    }

    /**
     * Send intent with a message that we have finished CHECKIN_LOAD_FINISH intent
     *
     * @param context
     */
    public static void initialCheckinLoadFinished(final Context context) {
        sendIntent(CHECKIN_LOAD_FINISHED, context);
    }

    private static void sendIntent(final String eventName, final Context context) {
        // A null context drops the event silently instead of throwing.
        if (context == null) {
            return;
        }

        // The intent carries only the action string, so receivers must match on the event name
        // alone. It is delivered locally within this app's process.
        final Intent intent = new Intent();
        intent.setAction(eventName);
        Log.d(TAG, "sendIntent: " + eventName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Send intent with a message that the profile has been updated
     *
     * @param context
     */
    public static void profileUpdated(final Context context) {
        sendIntent(PROFILE_UPDATED, context);
    }

    public static void transactionSend(final Context context) {
        sendIntent(TRANSACTION_SENT,context);
    }
}
