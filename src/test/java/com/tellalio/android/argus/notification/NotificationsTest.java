/*
 * Checks the daily reminder and the push-notification tap under Robolectric: what gets posted and
 * which screen a tap or dismissal opens. The reminder test clicks the pop-up's accept button and
 * finds the alarm aimed at NotificationPublisher with onlyAlarm. It fires that alarm's pending
 * intent by hand through deliver, then reads notification id 1 from the shadow
 * NotificationManager. The push tests start MyGcmListenerService through receivePush, take the one
 * posted notification, deliver its content or delete intent, and check the next started activity.
 * The main looper is idled after every delivery, so work the receiver posts runs before the
 * assertions.
 */
package com.tellalio.android.argus.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.gcm.MyGcmListenerService;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.NotificationPopUpActivity;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Reminders (NotificationScheduler -> NotificationPublisher) and the push-notification tap. */
@RunWith(HostRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records every posted notification by id, and the tests read it
     * after each delivery.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void reminderChosenOnThePopUpIsPublishedDailyAndOpensTheMainScreen() throws Exception {
        NotificationPopUpActivity popUp = Robolectric.buildActivity(NotificationPopUpActivity.class).setup().get();
        popUp.findViewById(R.id.yesPlease).performClick();
        assertTrue(popUp.isFinishing());

        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The message only shows on failure: the first trigger must lie after the current time.
        assertTrue("starts in the past", alarm.getTriggerAtMs() > System.currentTimeMillis());
        deliver(alarm.operation);
        // deliver runs onReceive synchronously, and idling then runs anything the receiver posted
        // to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // Looks the reminder up by id 1, so a notification posted under another id leaves this
        // null and fails the next assertion.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertNotNull("no reminder published", shown);
        assertEquals(app.getString(R.string.day_1_notification_msg), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent exposes the intent wrapped in the content intent without sending it.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void tappingAPushWithALinkOpensTheLink() throws Exception {
        Notification push = receivePush("com.tellalio.android.caloriesbuddy://water");
        // The content intent targets a BroadcastReceiver, so a tap is reproduced by delivering it.
        deliver(push.contentIntent);
        shadowOf(Looper.getMainLooper()).idle();

        // Pops the next recorded startActivity call, or null when none was made.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ParseDeepLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse("com.tellalio.android.caloriesbuddy://water"), started.getData());
        // The "" default means a missing preference also passes, because an empty string never
        // contains "1001".
        assertFalse("tapped notification still remembered",
                app.getSharedPreferences("GcmNotifications", Context.MODE_PRIVATE).getString("OtherNotificationsIds", "").contains("1001"));
    }

    @Test
    public void tappingAPushWithoutALinkOpensTheMainScreen() throws Exception {
        deliver(receivePush(null).contentIntent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dismissingAPushOpensNothing() throws Exception {
        deliver(receivePush("com.tellalio.android.caloriesbuddy://water").deleteIntent);
        shadowOf(Looper.getMainLooper()).idle();

        // The delete intent reaches its receiver, but no activity may start.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** What the system does with a broadcast pending intent: its receiver gets the intent. */
    private void deliver(PendingIntent pending) throws Exception {
        // The pending intent must wrap an explicit intent whose component is a BroadcastReceiver
        // with a no-argument constructor, or the cast or reflection throws. onReceive is then
        // called directly with the application as context.
        Intent intent = shadowOf(pending).getSavedIntent();
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance())
                .onReceive(app, intent);
    }

    private Notification receivePush(String uri) {
        Intent message = new Intent(app, MyGcmListenerService.class)
                .putExtra(MyGcmListenerService.EXTRA_TITLE, "Coach")
                .putExtra(MyGcmListenerService.EXTRA_MESSAGE, "Time to log your lunch");
        // A null uri leaves the link extra out, which gives the no-link case.
        if (uri != null) message.putExtra(MyGcmListenerService.EXTRA_URI, uri);
        // create and then startCommand with flags 0 and start id 1 run onStartCommand as the
        // system would.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        // Exactly one notification must be posted, so the push is the only one in the shadow
        // manager for this test.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification push = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Time to log your lunch", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return push;
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Other alarms the app schedules are skipped, and so are alarms without a pending intent.
        // The first alarm aimed at NotificationPublisher is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (operation != null && NotificationPublisher.class.getName()
                    .equals(shadowOf(operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        // Reached only when no scheduled alarm targets NotificationPublisher, and it fails the
        // test.
        throw new AssertionError("no reminder alarm");
    }
}
