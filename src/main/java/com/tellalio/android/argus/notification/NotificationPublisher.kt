/*
 * Builds and posts a notification when its broadcast arrives. The intent's ID extra serves as the
 * notification ID and the PendingIntent request code, and its Title extra becomes the body text.
 * Tapping the notification opens MainActivity and dismisses it.
 */
package com.tellalio.android.argus.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.MainActivity

class NotificationPublisher : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notificationBuilder = NotificationCompat.Builder(context, "notify_001")
        val activityIntent = MainActivity.createStartingIntent(context, 2)
        // The request code equals the notification ID, so each ID keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes an existing one with that code.
        notificationBuilder.setContentIntent(
            PendingIntent.getActivity(
                context,
                intent.getIntExtra(NOTIFICATION_ID, 0),
                activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        notificationBuilder.setContentText(intent.getStringExtra(TITLE))

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Re-creating an existing channel ID on each broadcast
        // does not reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "NOTIFICATION_CHANNEL_NAME",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(notificationChannel)
            // Replaces the "notify_001" channel ID given to the builder.
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
        }
        // A missing ID extra falls back to 0, so such notifications replace each other.
        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notificationBuilder.build())
    }

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "10001"
        const val NOTIFICATION_ID = "ID"
        const val TITLE = "Title"
    }
}
