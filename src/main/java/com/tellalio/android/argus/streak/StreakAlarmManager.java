/*
 * Registers two daily repeating wake-up alarms through one shared scheduler: a streak check at
 * 23:00 that broadcasts to StreakAlarmReceiver, and a reminder check at 19:00 that broadcasts to
 * StreakReminderAlarmReceiver. The context comes from AppContextProvider.
 */
package com.tellalio.android.argus.streak;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.Calendar;

public class StreakAlarmManager {

	public void scheduleDailyStreakCheckAlarm(){
        Context context = AppContextProvider.getContext();
        scheduleCustomStreak(23, 0, context, getDailyStreakIntent(context));
	}

	public void scheduleDailyReminderCheck(){
	    Context context = AppContextProvider.getContext();
        scheduleCustomStreak(19, 0, context, getReminderIntent(context));
    }


	/**
	 * Repeats daily from the next occurrence of hour:minute local time; seconds and milliseconds keep
	 * their current values.
	 */
	private void scheduleCustomStreak(int hour, int minute, Context context, PendingIntent pendingIntent) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		// If today's target time has already passed, the alarm moves to tomorrow. At 23:30 a 23:00
		// target becomes 23:00 the next day; at 22:00 it stays today.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Any alarm already registered for an equal intent is removed first, so rescheduling does
		// not leave a second copy running.
		alarmManager.cancel(pendingIntent);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	private PendingIntent getDailyStreakIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(context, StreakAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
	}

    private PendingIntent getReminderIntent(Context context) {
        // This uses request code 0, the same as the streak intent, but the two PendingIntents stay
        // distinct because they target different receiver classes.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, StreakReminderAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }

}
