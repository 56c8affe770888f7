/*
 * Checks the streak feature: opening the main screen records the app open in StreakPreferences and
 * schedules two daily alarms, and the two receivers act on the last-activity time stored there.
 * The daily check adds one to the streak when the last activity was 2 h ago and starts again at 1
 * after 49 h; the reminder posts a notification only when more than 48 h have passed, and not
 * twice in a row. fire() stands in for the alarm by calling a receiver's onReceive directly, and
 * alarmHour() reads back the hour of the scheduled daily alarm for a receiver.
 */
package com.tellalio.android.argus.streak;

import static org.junit.Assert.assertEquals;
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
import android.os.Looper;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.main_menu.CheckInsServiceBinding;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.launch.LaunchActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** App opens counted, the daily alarms, the streak check and the reminder after 48 h. */
@RunWith(HostRunner.class)
public class StreakTest {
    /**
     * One hour in milliseconds, for setting the last activity a number of hours before now.
     */
    private static final long HOUR = 3_600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final StreakPreferences prefs = new StreakPreferences();

    @Test
    public void openingTheMainScreenCountsTheOpenAndSchedulesTheDailyAlarms() throws Exception {
        Session session = Host.signUp("streak");
        CaloriesManager.setBudgetCalorie(1900);
        // Taken before the screen opens, so the recorded open time must be at or after it.
        long before = System.currentTimeMillis();
        CheckInsServiceBinding.install();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();

        assertTrue("app open not recorded", prefs.getLatestActivity() >= before);
        // The streak check is expected at 23:00 local time and the reminder at 19:00.
        assertEquals(23, alarmHour(StreakAlarmReceiver.class));
        assertEquals(19, alarmHour(StreakReminderAlarmReceiver.class));
        // Closes the activity through its full lifecycle.
        main.pause().stop().destroy();
    }

    @Test
    public void dailyCheckCountsTheStreakAndStartsAgainAfterAGap() {
        prefs.setCurrentStreak(3);
        // 2 h ago counts as continuing the streak: 3 becomes 4.
        prefs.setLastActivity(System.currentTimeMillis() - 2 * HOUR);
        fire(StreakAlarmReceiver.class);
        assertEquals(4, prefs.getCurrentStreak());

        // 49 h ago is a gap: the streak starts again at 1.
        prefs.setLastActivity(System.currentTimeMillis() - 49 * HOUR);
        fire(StreakAlarmReceiver.class);
        assertEquals(1, prefs.getCurrentStreak());
    }

    @Test
    public void reminderIsShownAfter48HoursWithoutActivityAndOpensTheApp() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs.setCurrentStreak(5);
        // 47 h is under the 48 h limit, so no reminder is posted.
        prefs.setLastActivity(System.currentTimeMillis() - 47 * HOUR);
        fire(StreakReminderAlarmReceiver.class);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // 49 h is past the limit, so this firing posts exactly one reminder.
        prefs.setLastActivity(System.currentTimeMillis() - 49 * HOUR);
        fire(StreakReminderAlarmReceiver.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's channel must be registered with the notification manager.
        assertNotNull("posted on no channel", notifications.getNotificationChannel(reminder.getChannelId()));
        // The text is formatted with the current streak 5 and 6, one more than it.
        assertEquals(app.getString(R.string.streak_notification_msg, 5, 6),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent the notification's PendingIntent would start when tapped.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), opens.getComponent().getClassName());

        // not again within a day
        notifications.cancelAll();
        // Same last activity, fired again right after: nothing new is posted.
        fire(StreakReminderAlarmReceiver.class);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /** Delivers the broadcast the alarm sends to its receiver, as the system does. */
    private void fire(Class<? extends BroadcastReceiver> receiver) {
        try {
            // A fresh receiver through its no-argument constructor, given an explicit intent
            // naming it; reflection failures become an AssertionError so the test fails with the
            // cause.
            receiver.getDeclaredConstructor().newInstance().onReceive(app, new Intent(app, receiver));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs anything the receiver posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The local hour of the daily alarm that goes to the receiver. */
    private int alarmHour(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the first scheduled alarm whose PendingIntent targets this receiver's class.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            // Alarms without a PendingIntent operation are skipped.
            if (operation != null && receiver.getName().equals(shadowOf(operation).getSavedIntent().getComponent().getClassName())) {
                // The alarm must repeat once a day.
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                Calendar at = Calendar.getInstance();
                // The trigger time is turned into a local hour using the default time zone.
                at.setTimeInMillis(alarm.getTriggerAtMs());
                return at.get(Calendar.HOUR_OF_DAY);
            }
        }
        // No matching alarm fails the test with the receiver's name.
        throw new AssertionError("no daily alarm for " + receiver.getSimpleName());
    }
}
