/*
 * Turns the start press into a request to the device's alarm app. The wake-up time's hour and
 * minute go into a set-alarm intent with a message and the skip-UI flag, plus the profile's
 * vibration choice when it has one. If no app takes the intent, or starting it is refused, a
 * warning is logged and an error toast is shown instead.
 */
package com.tellalio.android.sleeptime;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;

import java.util.Calendar;

/**
 * What the sleep clock's start button does by default: it sets the device's alarm clock to the
 * chosen wake-up time (the sleep tracking engine is not part of this app), with the user's
 * vibration choice.
 */
public class DefaultOnFragmentClockStartClickHandler {

    private static final String LOG_TAG = "SleepTimeStart";

    public void onFragmentClockStartClick(Context context, FragmentClock fragmentClock, long time,
                                          UserProfile userProfile) {
        // A null context, or a time of zero or less, means there is nothing to set. FragmentClock
        // gives 0 before its view exists.
        if (context == null || time <= 0) {
            return;
        }
        // Only the hour and minute are used, read in the device's time zone. For example, a time
        // for 06:45 tomorrow sets a 06:45 alarm, and the date is dropped.
        Calendar wakeUp = Calendar.getInstance();
        wakeUp.setTimeInMillis(time);
        Intent alarm = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_HOUR, wakeUp.get(Calendar.HOUR_OF_DAY))
                .putExtra(AlarmClock.EXTRA_MINUTES, wakeUp.get(Calendar.MINUTE))
                .putExtra(AlarmClock.EXTRA_MESSAGE, context.getString(R.string.sleep_time_alarm_message))
                .putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        if (userProfile != null && userProfile.isVibrateEnabled() != null) {
            alarm.putExtra(AlarmClock.EXTRA_VIBRATE, userProfile.isVibrateEnabled());
        }
        try {
            ContextUtils.startActivity(context, alarm, null);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(LOG_TAG, "No alarm clock app to set the wake-up time", e);
            ToastUtils.makeErrorToast(context, context.getString(R.string.sleep_time_no_alarm_app),
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }
}
