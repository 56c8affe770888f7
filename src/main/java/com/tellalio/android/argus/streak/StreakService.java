/*
 * Keeps the daily streak and reminder state in StreakPreferences, using times from TimeHelper, and
 * schedules alarms through StreakAlarmManager. onAppOpened stores the activity timestamp, which
 * verifyStreak and shouldShowReminder compare against the current time. onReminderShown must be
 * called after each shown reminder for the 23-hour spacing to hold.
 */
package com.tellalio.android.argus.streak;

import android.content.Context;

public class StreakService {

    private static final long _23_HOURS = 1000L * 60 * 60 * 23;
    private static final long _48_HOURS = 1000L * 60 * 60 * 48;

    private static final int JOB_ID = 13;
    private Context context;

    private TimeHelper timeHelper = new TimeHelper();
    private StreakPreferences streakPrefs = new StreakPreferences();
    private StreakAlarmManager alarmManager = new StreakAlarmManager();

    public StreakService(Context context) {
        this.context = context;
    }

    public int getCurrentStreak() {
        return streakPrefs.getCurrentStreak();
    }

    public void onAppOpened() {
        long latestActivity = timeHelper.getCurrentTime();
        streakPrefs.setLastActivity(latestActivity);
    }

    public void startDailyStreakMonitor() {
        alarmManager.scheduleDailyStreakCheckAlarm();
    }

    public void startDailyReminder() {
        if (streakPrefs.isReminderEnabled())
            alarmManager.scheduleDailyReminderCheck();
    }

    public void verifyStreak() {
        long lastActivity = streakPrefs.getLatestActivity();
        long currentTime = timeHelper.getCurrentTime();
        // A gap of more than 48 hours restarts the streak at 1; otherwise the streak grows by one.
        // Activity 30 hours ago turns 4 into 5, while activity 50 hours ago gives 1.
        if (currentTime - lastActivity > _48_HOURS) {
            streakPrefs.setCurrentStreak(1);
        } else {
            int currentStreak = streakPrefs.getCurrentStreak();
            streakPrefs.setCurrentStreak(currentStreak + 1);
        }
    }

    public boolean shouldShowReminder() {
        boolean shouldShowReminder = false;
        if (streakPrefs.isReminderEnabled()) {
            long lastActivity = streakPrefs.getLatestActivity();
            long currentTime = timeHelper.getCurrentTime();

            // A reminder shown less than 23 hours ago blocks another, however long the inactivity.
            // Otherwise a reminder is due only after more than 48 hours without activity, and a
            // disabled reminder always yields false.
            if (currentTime - streakPrefs.getLastTimeReminderShown() < _23_HOURS) {
                shouldShowReminder = false;
            } else if (currentTime - lastActivity > _48_HOURS) {
                shouldShowReminder = true;
            }
        }
        return shouldShowReminder;
    }

    public void onReminderShown() {
        streakPrefs.setLastTimeReminderShown(timeHelper.getCurrentTime());
    }

}
