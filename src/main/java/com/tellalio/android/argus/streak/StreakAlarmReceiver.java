package com.tellalio.android.argus.streak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.utils.Log;

/**
 * Receives the daily streak check alarm and counts the day (or resets the streak after a gap).
 */
public class StreakAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "StreakAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Daily streak check");
        new StreakService(context).verifyStreak();
    }
}
