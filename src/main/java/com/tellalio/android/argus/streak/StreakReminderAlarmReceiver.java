/*
 * Handles the daily reminder broadcast. It asks StreakService whether a reminder is due and, if
 * so, posts a notification showing the current streak. It then records the time so StreakService's
 * 23-hour gap check can hold back the next one. Tapping the notification opens the launcher
 * activity, and the notification dismisses itself.
 */
package com.tellalio.android.argus.streak;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.notification.NotificationPublisher;
import com.tellalio.android.argus.utils.Log;

public class StreakReminderAlarmReceiver extends BroadcastReceiver {

    public static final String TAG = "StreakReminderAlarmReceiver";
    private static final int NOTIFICATION_ID = 345;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received");
        StreakService streakService = new StreakService(context);
        if (streakService.shouldShowReminder()) {
            showDailyReminder(context, streakService.getCurrentStreak());
            // The time is recorded only after posting. Without it, every later broadcast would
            // post again for as long as inactivity stays over 48 hours.
            streakService.onReminderShown();
        }
    }

    public void showDailyReminder(Context context, int currentStreak) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, NotificationPublisher.NOTIFICATION_CHANNEL_ID);

        b.setContentTitle(context.getString(R.string.app_name));
        // The message receives the current streak and the next value; a streak of 4 fills in 4 and
        // 5.
        b.setContentText(context.getString(R.string.streak_notification_msg, currentStreak, currentStreak + 1));

        // NOTIFICATION_ID doubles as the request code. FLAG_UPDATE_CURRENT updates the extras of
        // an existing matching PendingIntent rather than keeping stale ones.
        b.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, new Intent(context, LaunchHelper.getLauncherClass()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        b.setAutoCancel(true);
        b.setSmallIcon(R.drawable.ic_argus);

        Notification notification = b.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted on the reminders' channel (NotificationPublisher's), created as it creates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NotificationPublisher.NOTIFICATION_CHANNEL_ID,
                    "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH));
        }

        // Because the ID is fixed, a new reminder replaces one that is still showing instead of
        // adding another.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }


}
