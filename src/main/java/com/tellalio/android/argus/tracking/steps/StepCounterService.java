/*
 * Runs as an Android service that turns the running total reported by a pluggable step counter
 * into a stored count for the day, step spans of 12 minutes each, and calorie estimates, and
 * publishes them. The chosen counter pushes raw totals through a listener into a volatile field.
 * Every five seconds a handler task turns the change since the last stored reading into day and
 * node deltas in private shared preferences, closes finished nodes and days, and hands them to a
 * check-in syncer. At most once a second it rebuilds walking calories from the stored spans and
 * sends a permission-guarded broadcast, with a steps ping through the bound check-in sync service
 * at most every five minutes. A repeating alarm forces the counter to report, settings broadcasts
 * switch counting, the counter or the notification, and static helpers start or reset the service.
 * Read-modify-write sequences on the preferences share one lock.
 */
package com.tellalio.android.argus.tracking.steps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.StepCounterInterface;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.googlefit.SensorsGoogleFitStepCounter;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.settings.StepSettingsHelper;
import com.tellalio.android.argus.tracking.steps.interfaces.EmptyStepCounter;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterAndroid;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterSmotion;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.StepsStatisticsCalculator;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class StepCounterService extends Service {

    private static final String LOG_TAG = "StepCounterService";
    /**
     * Notification id passed both to startForeground and to the notification manager built in
     * onStartCommand.
     */
    private static final int STEP_COUNTER_SERVICE_ID = 231255;

    /**
     * Start-command extras read in onStartCommand: the first wipes today's stored counts and
     * spans, the second overwrites the stored raw readings through onBootCompleted.
     */
    public static final String EXTRA_CLEAR_STEP_COUNTER_DATA = "AbstractStepCounterService:CLEAR_STEP_COUNTER_DATA";
    public static final String EXTRA_IS_LAUNCHED_AFTER_BOOT = "AbstractStepCounterService:IS_LAUNCHED_AFTER_BOOT";

    /**
     * Action of the steps broadcast and the permission a receiver must hold to get it; both use
     * the same string.
     */
    public static final String BROADCAST_STEPS_COUNT_ACTION = "com.tellalio.android.caloriesbuddy.intents.STEPS_COUNT_CHANGED";

    public static final String BROADCAST_STEPS_COUNT_PERMISSION = "com.tellalio.android.caloriesbuddy.intents.STEPS_COUNT_CHANGED";

    /**
     * Extras of the steps broadcast: today's count, the day stamp, the send time in milliseconds,
     * total and walking calories (only when the daily resting value is known), seconds since the
     * day's start, and distance.
     */
    public static final String EXTRA_KEY_STEPS_COUNT = "com.tellalio.android.caloriesbuddy.intents:steps_count";
    public static final String EXTRA_KEY_DAY = "com.tellalio.android.caloriesbuddy.intents:day";
    public static final String EXTRA_KEY_TIMESTAMP = "com.tellalio.android.caloriesbuddy.intents:timestamp";

    public static final String EXTRA_KEY_CALORIES = "com.tellalio.android.caloriesbuddy.intents:calories";
    public static final String EXTRA_KEY_WALK_CALORIES = "com.tellalio.android.caloriesbuddy.intents:walk_calories";
    public static final String EXTRA_KEY_ACTIVE_DURATION = "com.tellalio.android.caloriesbuddy.intents:active_duration";
    public static final String EXTRA_KEY_DISTANCE = "com.tellalio.android.caloriesbuddy.intents:distance";

    /**
     * Preference keys for the current day: its step total, its day number from
     * countTimeStampInDays, the wall-clock time it started, and a string set of JSON-encoded
     * StepSpanData records.
     */
    public static final String STEPS_TODAY_COUNT_KEY = "STEPS_TODAY_COUNT_KEY";
    private static final String STEPS_TODAY_STEPS_PROFILE_KEY = "STEPS_TODAY_STEPS_PROFILE_KEY";
    private static final String STEPS_TODAY_STAMP_KEY = "STEPS_TODAY_STAMP_KEY";

    private static final String STEPS_TODAY_START_TIMESTAMP_KEY = "STEPS_TODAY_START_TIMESTAMP_KEY";

    /**
     * Preference keys for the current node: steps counted in it, its index (epoch milliseconds
     * divided by STEPS_NODE_INTERVAL) and the time it started.
     */
    private static final String STEPS_MINUTE_COUNT_KEY = "STEPS_MINUTE_COUNT_KEY";
    private static final String STEPS_MINUTE_STAMP_KEY = "STEPS_MINUTE_STAMP_KEY";

    private static final String STEPS_MINUTE_START_TIMESTAMP_KEY = "STEPS_MINUTE_START_TIMESTAMP_KEY";

    /**
     * Raw counter totals stored at the last tick, one for the node count and one for the day
     * count. Each tick adds the difference between the new total and these readings to the
     * matching count.
     */
    private static final String STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY = "STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY";

    private static final String STEPS_TODAY_LAST_MEASUREMENT_OFFSET_KEY = "STEPS_TODAY_LAST_MEASUREMENT_OFFSET_KEY";

    /**
     * Period of updateTask, which reposts itself after every run.
     */
    protected static final long updateIntervalInMilliseconds = 5000L;

    public static final String SHARED_PREF_NAME = "StepCounterService";

    /**
     * Extra of the toggle broadcast; when it is absent, the stored setting is kept.
     */
    private static final String STEP_COUNTING_ENABLED = "stepCountingEnabled";

    public static final String STEP_NOTIFICATION_VISIBLE = "notificationVisible";

    /**
     * Length of one node: 12 * 60 * 1000 = 720000 ms. It sets the span size, the period of the
     * repeating alarm and the end time of check-ins synced during a node.
     */
    public static final long STEPS_NODE_INTERVAL = 12 * 60 * 1000L;

    /**
     * Extra that lets startForeground post the foreground notification; the static start helpers
     * always set it to true.
     */
    private static final String START_WITH_STEPS_NOTIFICATION = "START_WITH_STEPS_NOTIFICATION";

    /**
     * Cap on today's count. addDeltaToDaysStepCount clamps to it, and handleMinuteChange drops any
     * node count at or above it.
     */
    private static final int STEPS_COUNT_LIMIT_PER_DAY = 300000;

    private static final String BROADCAST_STEPS_COUNT_ALARM_ACTION = "com.tellalio.android.caloriesbuddy:StepCounterAlarmBroadcastAction";

    public static final float DEFAULT_STEPS_GOAL = 10000;

    /**
     * Copied from the start intent by initArguments; while it is false, startForeground does
     * nothing.
     */
    private boolean startedWithNotification = false;

    /**
     * Set by the binding made in onCreate. It is null before the connection and after a
     * disconnect, until the rebind connects again.
     */
    private ServiceConnection checkInSyncServiceConnection;
    private ICheckInsSyncService checkInsSyncService;

    /**
     * Latest raw total from the counter, written by the listener and read by the update task.
     */
    private volatile long currentStepsCount;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists.
     */
    public static StepCounterService instance;

    private StepCounterInterface stepCounterInterface;

    private ArgusNotificationManager notificationManager;

    /**
     * Starts true and is replaced from settings on every start command and on each toggle
     * broadcast. While it is false the update loop is still scheduled, but the counter is not
     * started.
     */
    private AtomicBoolean stepCountingEnabled = new AtomicBoolean(true);

    /**
     * Wall-clock time of the last calorie rebuild and broadcast; shouldSaveStepsData measures
     * against it.
     */
    private long lastUpdateTimestamp;

    /**
     * Time of the last syncCheckIn call; onMinuteMeasurementsChanged skips syncing within 30 s of
     * it.
     */
    private long lastCheckInSyncTimestamp;

    /**
     * Time of the last steps ping that was sent.
     */
    private long lastPingTimestamp;

    /**
     * Serializes preference read-modify-write sequences between the update task, the start
     * command, boot handling and the sync listener. Java monitors are reentrant, so helpers that
     * lock it again while updateTask already holds it do not block.
     */
    private final Object SHARED_PREFERENCES_EDITOR_LOCK = new Object();


    /**
     * Day number for which the step-limit dialog was last shown; null until it is first shown.
     */
    private Long stepCounterIssueLimitTimestampInDays;

    /**
     * In-memory copy of today's span set, keyed by span end time and loaded lazily. Null means not
     * loaded, and getStepsData then rebuilds it from preferences.
     */
    private SortedMap<Long, StepSpanData> stepSpanDataSortedMap;

    /**
     * Only the new total is used; it is stored through setCurrentStepCount.
     */
    private StepCounterInterface.OnStepCounterInterfaceChangedListener onStepCounterInterfaceChangedListener =
            (changedInterface, oldValue, newValue) -> setCurrentStepCount(newValue);

    /**
     * Converts epoch milliseconds to a day number in the given zone through DateUtils;
     * handleDayChange compares these numbers to detect a new day.
     */
    protected static long countTimeStampInDays(long timeInMillis, TimeZone localTimeZone) {
        return DateUtils.countTimestampInDaysFromTimestampInMilliseconds(timeInMillis, localTimeZone);
    }

    /**
     * Set when the listener delivers a total that differs from the previous one. It is cleared
     * when the alarm fires and when the sync listener rewrites today's count. updateTask does no
     * work while it is false.
     */
    private volatile boolean atLeastOneUpdateHappened;
    /**
     * Created with the looper of the thread that constructs the service, which is the main thread
     * for a service, so updateTask and the alarm receiver run there.
     */
    private final Handler handler = new Handler();
    /**
     * System.nanoTime of the last alarm, or -1 when no alarm is waiting for a tick. It is used
     * only to log how long the forced update took.
     */
    private volatile long alarmNanoTimeStart = -1;

    /**
     * Receives the repeating alarm set in startIfPossible and forces the counter to report.
     */
    private BroadcastReceiver alarmBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BROADCAST_STEPS_COUNT_ALARM_ACTION.equals(intent.getAction())) {
                onServiceUpdate();
            }
        }
    };

    /**
     * Handles the three settings actions registered in onCreate.
     */
    private BroadcastReceiver stepOptionsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean notificationVisible;
            switch (intent.getAction()) {
                case "com.tellalio.android.argus.service_step_counting_toggled":
                    toggleStepCounting(intent);
                    break;
                case "com.tellalio.android.argus.service_step_counting_method_changed":
                    // Switching counters stops the old one first, builds the new one from the flag
                    // and starts it with the same listener. The update loop and the alarm that are
                    // already running are left unchanged.
                    stopCurrentCounter();
                    final boolean useGoogleFit = intent.getBooleanExtra("googleFit", false);
                    setupStepCounterInterface(useGoogleFit);
                    if (stepCounterInterface != null) {
                        stepCounterInterface.start(onStepCounterInterfaceChangedListener);
                    }
                    break;
                case "com.tellalio.android.argus.service_step_notification_visibility_changed":
                    // A missing extra counts as visible.
                    notificationVisible = intent.getBooleanExtra(STEP_NOTIFICATION_VISIBLE, true);
                    changeNotificationVisibility(notificationVisible);
                    break;
            }
        }
    };

    /**
     * Showing goes through startForeground, which only posts when the service was started with the
     * notification extra. Hiding also removes the notification.
     */
    private void changeNotificationVisibility(boolean notificationVisible) {
        if (notificationVisible) {
            startForeground();
        } else {
            stopForeground(true);
        }
    }

    /**
     * Clearing the field after stop keeps setupStepCounterInterface from stopping the same counter
     * a second time.
     */
    private void stopCurrentCounter() {
        if (stepCounterInterface != null) {
            stepCounterInterface.stop();
            stepCounterInterface = null;
        }
    }

    /**
     * Reads the new state from the intent, falling back to the stored setting, and refreshes the
     * steps notification when that setting allows. It then starts or stops counting. getName is
     * called on the current counter, so a counter must have been chosen before this broadcast
     * arrives.
     */
    private void toggleStepCounting(Intent intent) {
        boolean defaultValue = StepSettingsHelper.isStepCountingEnabled();
        stepCountingEnabled.set(intent.getBooleanExtra(STEP_COUNTING_ENABLED, defaultValue));
        String name = stepCounterInterface.getName();
        if (StepSettingsHelper.isStepCountingNotificationEnabled()) {
            notificationManager.showStepsNotification(stepCountingEnabled.get(), name);
        }
        if (stepCountingEnabled.get()) {
            startIfPossible();
        } else {
            stopIfPossible();
        }
    }

    /**
     * Runs on the handler every updateIntervalInMilliseconds. The order matters: raw deltas are
     * added to the day and node counts first, then a finished node is written as a span, then a
     * day change archives and resets the day, and only after that are the stored values read for
     * calories and the broadcast.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (hasAtLeastOneUpdateHappened()) {
                    synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                        // The steps below work with a single read of the counter total, taken
                        // under the lock.
                        long currentStepCount = getCurrentStepCount();
                        handleDaysDelta(currentStepCount);
                        handleMinutesDelta(currentStepCount);
                        handleMinuteChange();
                        handleDayChange();
                        long timestamp = System.currentTimeMillis();
                        // Calorie rebuild and broadcast run only when at least 1000 ms have passed
                        // since the last one; the counts above are updated on every counted tick.
                        if (shouldSaveStepsData(timestamp)) {
                            lastUpdateTimestamp = timestamp;
                            SharedPreferences sharedPreferences = getSharedPreferences();
                            // previousDaysStepCount sums the steps already stored in spans.
                            // Whatever is left of today's count is steps not yet closed into a
                            // span.
                            int previousDaysStepCount = 0;
                            int daysStepCount = sharedPreferences.getInt(STEPS_TODAY_COUNT_KEY, 0);
                            long daysStamp = sharedPreferences.getLong(STEPS_TODAY_STAMP_KEY, 0);
                            long startTimestamp = sharedPreferences.getLong(STEPS_TODAY_START_TIMESTAMP_KEY, 0);
                            ICheckInsSyncService checkInsSyncService = StepCounterService.this.checkInsSyncService;
                            UserProfile userProfile = getUserProfile(checkInsSyncService);
                            SortedMap<Long, StepSpanData> stepsData = getStepsData(sharedPreferences);
                            float previousWalkCalories = 0;
                            // With no spans, the open part of the day is measured from the day's
                            // start time.
                            long lastEntryTimestamp = startTimestamp;
                            // MET at zero step frequency is the resting level. dayBasalCalories is
                            // that level over a full day of 86400000 ms, and walking calories are
                            // added on top of it.
                            float basalMetLevel = StepsStatisticsCalculator.computeMetFromStepsFrequency(0, userProfile);
                            Float dayBasalCalories = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(userProfile,
                                    basalMetLevel, 0L, 86400000L);
                            if (stepsData != null && !stepsData.isEmpty()) {
                                // Each span adds its count to the sum, but spans with no steps add
                                // no calories. For the others, the frequency comes from the count
                                // over the span's start and end, and only the calories above the
                                // resting level for the same span are kept.
                                for (Map.Entry<Long, StepSpanData> stepSpanDatumEntry : stepsData.entrySet()) {
                                    int stepsCountInSpan = stepSpanDatumEntry.getValue().getStepsCountInSpan();
                                    previousDaysStepCount += stepsCountInSpan;
                                    if (stepsCountInSpan < 1) {
                                        continue;
                                    }
                                    float stepsFrequency = StepsStatisticsCalculator.computeStepsFrequency(stepsCountInSpan,
                                            stepSpanDatumEntry.getValue().getTimestampOfStart(),
                                            stepSpanDatumEntry.getValue().getTimestampOfEnd());
                                    Float spanBasalCalories = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(userProfile,
                                            basalMetLevel,
                                            stepSpanDatumEntry.getValue().getTimestampOfStart(),
                                            stepSpanDatumEntry.getValue().getTimestampOfEnd());
                                    if (spanBasalCalories != null) {
                                        previousWalkCalories = incrementWalkingCalories(
                                                stepSpanDatumEntry.getValue().getTimestampOfEnd(), previousWalkCalories, userProfile,
                                                stepSpanDatumEntry.getValue().getTimestampOfStart(), stepsFrequency,
                                                spanBasalCalories);
                                    }
                                }
                                // lastKey is the last span in TimestampComparator order; its end
                                // marks where the open part of the day begins.
                                StepSpanData latestEntry = stepsData.get(stepsData.lastKey());
                                lastEntryTimestamp = latestEntry.getTimestampOfEnd();
                            }
                            // Steps that are in today's count but in no span are treated as one
                            // span from lastEntryTimestamp to now. Example: the spans total 4200,
                            // today's count is 4500, the last span ended at 10:36 and it is now
                            // 10:40, so 300 steps over four minutes are priced like a closed span.
                            if (previousDaysStepCount < daysStepCount) {
                                int stepsDiff = daysStepCount - previousDaysStepCount;
                                if (stepsDiff > 0) {
                                    float stepsFrequency = StepsStatisticsCalculator.computeStepsFrequency(stepsDiff,
                                            lastEntryTimestamp, timestamp);
                                    Float spanBasalCalories = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(userProfile,
                                          basalMetLevel,
                                          lastEntryTimestamp,
                                          timestamp
                                    );
                                    if (spanBasalCalories != null) {
                                        previousWalkCalories = incrementWalkingCalories(timestamp, previousWalkCalories,
                                                userProfile, lastEntryTimestamp, stepsFrequency, spanBasalCalories);
                                    }
                                }
                            }
                            sendStepsBroadcast(timestamp, daysStepCount, daysStamp, startTimestamp,
                                    previousWalkCalories, dayBasalCalories, userProfile);
                            updateNotification();
                        }
                    }
                    // Only the first counted tick after an alarm logs the delay, and then the
                    // marker is reset.
                    if (alarmNanoTimeStart >= 0) {
                        Log.i(LOG_TAG, "Step counter update happened after " + (System.nanoTime() - alarmNanoTimeStart) + " ns after wake up via alarm manager!");
                        alarmNanoTimeStart = -1;
                    }
                }
            } catch (Throwable ex) {
                // Every failure is caught here, so one bad tick does not end the loop.
                Log.e(LOG_TAG, "Could not update step counter data!", ex);
            } finally {
                // Reposting in finally keeps the loop alive after errors. It stops only when the
                // handler's queue is cleared in startIfPossible or stopIfPossible.
                handler.postDelayed(this, updateIntervalInMilliseconds);
            }
        }

    };

    /**
     * Prices one span. It takes the calories at the walking MET for the step frequency, subtracts
     * the given resting calories for the same span, floors the result at zero and adds it to the
     * running total. A null walking value returns the total unchanged. Example: 30.0 walking
     * against 18.0 resting adds 12.0, while 17.0 against 18.0 adds 0.
     */
    private float incrementWalkingCalories(long timestamp, float previousWalkCalories, UserProfile userProfile,
            long lastEntryTimestamp, float stepsFrequency, Float spanBasalCalories) {
        float walkMetLevel = StepsStatisticsCalculator.computeMetFromStepsFrequency(stepsFrequency, userProfile);
        Float spanCalories = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(userProfile,
                walkMetLevel,
                lastEntryTimestamp,
                timestamp
        );
        if (spanCalories != null) {
            Float spanWalkCalories = spanCalories - spanBasalCalories;
            previousWalkCalories += Math.max(spanWalkCalories, 0);
        }
        return previousWalkCalories;
    }

    /**
     * Returns null when the sync service is not bound or the remote call fails; the null profile
     * is passed on to the calculators.
     */
    private UserProfile getUserProfile(ICheckInsSyncService checkInsSyncService) {
        UserProfile userProfile = null;
        if (checkInsSyncService != null) {
            try {
                userProfile = checkInsSyncService.getUserProfile();
            } catch (RemoteException e) {
                Log.w(LOG_TAG, "Could not get user profile!", e);
            }
        }
        return userProfile;
    }

    /**
     * A null dayBasalCalories leaves both calorie extras out, while distance and active duration
     * are always sent. A due steps ping is sent from here, so pings follow the broadcast throttle.
     */
    private void sendStepsBroadcast(long timestamp, int daysStepCount, long daysStamp, long startTimestamp,
            float walkCalories, Float dayBasalCalories, UserProfile userProfile) {
        Intent intent = new Intent(BROADCAST_STEPS_COUNT_ACTION);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_KEY_STEPS_COUNT, daysStepCount);
        bundle.putLong(EXTRA_KEY_DAY, daysStamp);
        bundle.putLong(EXTRA_KEY_TIMESTAMP, timestamp);
        double activeDuration = calculateStepsBroadcastActiveDuration(timestamp, startTimestamp);
        bundle.putDouble(EXTRA_KEY_ACTIVE_DURATION, activeDuration);
        if (dayBasalCalories != null) {
            float calories = dayBasalCalories + walkCalories;
            bundle.putFloat(EXTRA_KEY_CALORIES, calories);
            bundle.putFloat(EXTRA_KEY_WALK_CALORIES, walkCalories);
        }
        if (shouldSendStepsPing(timestamp)) {
            try {
                sendStepsPing(timestamp, daysStepCount, daysStamp);
            } catch (RemoteException e) {
                Log.w(LOG_TAG, "Problem while sending steps ping!", e);
            }
        }
        float distance = StepsStatisticsCalculator.computeDistance(userProfile, daysStepCount, activeDuration);
        bundle.putFloat(EXTRA_KEY_DISTANCE, distance);
        intent.putExtras(bundle);
        // Only receivers holding BROADCAST_STEPS_COUNT_PERMISSION get it.
        sendBroadcast(intent, BROADCAST_STEPS_COUNT_PERMISSION);
    }

    /**
     * True once 300000 ms (five minutes) have passed since the last ping. The absolute value also
     * treats a clock set back by five minutes or more as due.
     */
    private boolean shouldSendStepsPing(long timestamp) {
        return Math.abs(timestamp - lastPingTimestamp) >= 300000L;
    }

    /**
     * Refreshes the active notification after each broadcast, but only while counting is on and
     * the notification setting is enabled.
     */
    private void updateNotification() {
        boolean notificationEnabled = StepSettingsHelper.isStepCountingNotificationEnabled();
        if (stepCountingEnabled.get() && notificationEnabled) {
            notificationManager.showActiveStepsNotification(getMethodName());
        }
    }

    /**
     * Same absolute-difference test as the ping check, with a threshold of 1000 ms.
     */
    private boolean shouldSaveStepsData(long timestamp) {
        return Math.abs(timestamp - lastUpdateTimestamp) >= 1000L;
    }

    /**
     * A negative delta, as when the raw counter restarts below the stored reading, is floored at 0
     * while the stored reading is still replaced. Example: stored 5000 and new 120 give -4880, so
     * 0 is added and 120 becomes the new reading.
     */
    private void handleMinutesDelta(long currentStepCount) {
        int minutesStepsDeltaFromLastMeasurement = countMinutesStepsDeltaFromLastMeasurement(currentStepCount);
        minutesStepsDeltaFromLastMeasurement = Math.max(minutesStepsDeltaFromLastMeasurement, 0);
        updateMinutesStepsLastMeasurement(currentStepCount);
        addDeltaToMinutesStepCount(minutesStepsDeltaFromLastMeasurement);
    }

    /**
     * Same flow for the day count. The new reading is stored before the delta is added, so each
     * raw step is added only once.
     */
    private void handleDaysDelta(long currentStepCount) {
        int daysStepsDeltaFromLastMeasurement = countDaysStepsDeltaFromLastMeasurement(currentStepCount);
        daysStepsDeltaFromLastMeasurement = Math.max(daysStepsDeltaFromLastMeasurement, 0);
        updateDaysStepsLastMeasurement(currentStepCount);
        addDeltaToDaysStepCount(daysStepsDeltaFromLastMeasurement);
    }

    /**
     * Sends only when the service is bound and has a session. lastPingTimestamp moves only after a
     * send, so a skipped or failed ping is tried again at the next broadcast. The offset is the
     * default zone's offset in hours, for example 5400000 ms / 3600000 = 1.5.
     */
    private void sendStepsPing(long timestamp, int daysStepCount, long daysStamp) throws RemoteException {
        if (checkInsSyncService != null && checkInsSyncService.getSession() != null) {
            Calendar calendarInGMT = GregorianCalendar.getInstance(Locale.getDefault());
            calendarInGMT.setTimeInMillis(timestamp);
            TimeZone timeZone = calendarInGMT.getTimeZone();
            int offsetInMilliseconds = timeZone.getOffset(timestamp);
            double timeZoneOffset = ((double) offsetInMilliseconds) / 3.6E06;
            checkInsSyncService.sendStepsPing(daysStepCount, daysStamp, timestamp, timeZoneOffset);
            lastPingTimestamp = timestamp;
        }
    }

    /**
     * Called from the alarm. It records the wake time, clears the update flag and asks the counter
     * to report, so the next tick only does work if a differing total arrives.
     */
    private void onServiceUpdate() {
        alarmNanoTimeStart = System.nanoTime();
        atLeastOneUpdateHappened = false;
        if (stepCounterInterface != null) {
            stepCounterInterface.forceTrigger();
        }
    }

    /**
     * Returns "None" when no counter is set; the name is used in notification text.
     */
    private String getMethodName() {
        String result = "None";
        if (stepCounterInterface != null) {
            result = stepCounterInterface.getName();
        }
        return result;
    }

    private boolean runsOnAxon() {
        if(!runsOnZte()) return false;

        return Build.MODEL.equals("A1") || Build.MODEL.equals("A1P");
    }

    private boolean runsOnZte() {
        boolean isManufacturerZte = TextUtils.stringCompareIgnoreCase("ZTE", Build.MANUFACTURER) == 0,
                isBrandZte = TextUtils.stringCompareIgnoreCase("ZTE", Build.BRAND) == 0;

        if(isBrandZte != isManufacturerZte) {
            Log.e(LOG_TAG,
                    String.format("Inconsistent state of Build values detected when trying to verify whether the service is running on a ZTE device. " +
                            "Manufacturer: \"%s\", brand: \"%s\"",
                            Build.MANUFACTURER, Build.BRAND));
            return false;
        }

        return isBrandZte & isManufacturerZte;
    }

    /**
     * The flag turns false when the same total arrives again, so repeated equal reports leave the
     * update loop idle.
     */
    protected synchronized void setCurrentStepCount(long currentStepsCount)
    {
        Log.v(LOG_TAG, "setCurrentStepCount " + currentStepsCount);
        atLeastOneUpdateHappened = this.currentStepsCount != currentStepsCount;
        this.currentStepsCount = currentStepsCount;
    }

    protected synchronized long getCurrentStepCount()
    {
        return currentStepsCount;
    }

    protected boolean hasAtLeastOneUpdateHappened() {
        return atLeastOneUpdateHappened;
    }

    /**
     * Binding is not offered; clients start the service and read its broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Clears every pending handler message first so that only one updateTask chain runs, then
     * schedules it. With counting disabled it returns true without starting the counter, so the
     * service stays up. Otherwise it starts the counter, listens for the alarm on the handler and
     * sets an RTC repeat every STEPS_NODE_INTERVAL. Returns false when there is no counter or any
     * start step throws.
     */
    private boolean startIfPossible() {
        boolean result = false;
        if(stepCounterInterface != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(updateTask, updateIntervalInMilliseconds);
            if (!stepCountingEnabled.get()) {
                return true;
            }
            try {
                stepCounterInterface.start(onStepCounterInterfaceChangedListener);
                registerPrivateReceiver(alarmBroadcastReceiver,
                        new IntentFilter(BROADCAST_STEPS_COUNT_ALARM_ACTION),
                        handler);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                PendingIntent alarmIntent = getAlarmIntent();
                // Any earlier schedule for this PendingIntent is cancelled before the new one is
                // set, with its first trigger one node from now. RTC alarms do not wake a sleeping
                // device.
                alarmManager.cancel(alarmIntent);
                final long triggerAtMillis = System.currentTimeMillis() + STEPS_NODE_INTERVAL;
                alarmManager.setRepeating(AlarmManager.RTC,
                        triggerAtMillis, STEPS_NODE_INTERVAL, alarmIntent);
                result = true;
            } catch (Throwable f) {
                Log.e(LOG_TAG, "Failed to start");
            }
        }
        return result;
    }

    /**
     * Request code 0 and the same action give the same PendingIntent each time, which lets the
     * cancel calls here and in stopIfPossible match the alarm.
     */
    private PendingIntent getAlarmIntent() {
        return PendingIntent.getBroadcast(this, 0, new Intent(BROADCAST_STEPS_COUNT_ALARM_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * From API 33 on, receivers registered at runtime must declare whether they are exported;
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Older versions use the plain
     * overload. When a handler is given, onReceive runs on its thread.
     */
    private void registerPrivateReceiver(BroadcastReceiver receiver, IntentFilter filter, Handler scheduler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, null, scheduler, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, null, scheduler);
        }
    }

    /**
     * Returns true whenever a counter exists, and onDestroy uses that to decide on a restart. It
     * stops the counter, clears the handler queue, cancels the alarm and unregisters the alarm
     * receiver. The unregister is guarded because the receiver is never registered when counting
     * was disabled at start.
     */
    private boolean stopIfPossible() {
        boolean result = false;
        if(stepCounterInterface != null) {
            stepCounterInterface.forceTrigger();
            handler.postDelayed(updateTask, updateIntervalInMilliseconds);
            stepCounterInterface.stop();
            handler.removeCallbacksAndMessages(null);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(getAlarmIntent());
            try {
                unregisterReceiver(alarmBroadcastReceiver);
            } catch (Exception e) {
                Log.e("Not registered", e);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The counter follows the stored preference read by getUseGoogleFit.
        boolean useGoogleFit = SharedPreferencesHelper.getUseGoogleFit();
        setupStepCounterInterface(useGoogleFit);
        if (stepCounterInterface != null) {
            // Connection to the check-in sync service. An in-process binder is used directly; any
            // other binder is wrapped as an AIDL proxy. After a disconnect it rebinds as long as
            // the connection field is still set, and onDestroy clears that field once it has
            // unbound.
            checkInSyncServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    if (service instanceof CheckInsSyncServiceBinder) {
                        checkInsSyncService = (CheckInsSyncServiceBinder) service;
                    } else {
                        checkInsSyncService = ICheckInsSyncService.Stub.asInterface(service);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    checkInsSyncService = null;
                    if (checkInSyncServiceConnection != null) {
                        bindService(new Intent(StepCounterService.this, CheckInsSyncService.class), checkInSyncServiceConnection, Context.BIND_AUTO_CREATE |
                                Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
                    }
                }
            };
            bindService(new Intent(this, CheckInsSyncService.class), checkInSyncServiceConnection, Context.BIND_AUTO_CREATE |
                    Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            // The same receiver is registered for three actions, none exported. The single
            // unregisterReceiver in onDestroy removes all three.
            registerPrivateReceiver(stepOptionsReceiver, new IntentFilter("com.tellalio.android.argus.service_step_counting_toggled"), null);
            registerPrivateReceiver(stepOptionsReceiver, new IntentFilter("com.tellalio.android.argus.service_step_counting_method_changed"), null);
            registerPrivateReceiver(stepOptionsReceiver, new IntentFilter("com.tellalio.android.argus.service_step_notification_visibility_changed"), null);
        }
    }

    /**
     * Stops any previous counter before replacing it. Counters built with getCurrentStepCount
     * start from the total already held.
     */
    private void setupStepCounterInterface(boolean useGoogleFit) {
        if (stepCounterInterface != null) {
            stepCounterInterface.stop();
        }
        stepCounterInterface = useGoogleFit ? new SensorsGoogleFitStepCounter(this, getCurrentStepCount()) :
                getDefaultStepCounter();
    }

    /**
     * Order of preference: StepCounterSmotion, then StepCounterAndroid, then EmptyStepCounter, so
     * the result is never null.
     */
    private StepCounterInterface getDefaultStepCounter() {
        if(StepCounterSmotion.isSupported(this))
            return new StepCounterSmotion(this);
        if(StepCounterAndroid.isSupported(this))
            return new StepCounterAndroid(this, getCurrentStepCount());
        return new EmptyStepCounter();
    }

    /**
     * A null intent, as on a sticky restart, or an intent without the extra means no foreground
     * notification.
     */
    private void initArguments(Intent intent) {
        if (intent == null || !intent.hasExtra(START_WITH_STEPS_NOTIFICATION)) {
            startedWithNotification = false;
        } else {
            startedWithNotification = intent.getBooleanExtra(START_WITH_STEPS_NOTIFICATION, false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        initArguments(intent);
        // Built on every start, so startForeground and the notification updates always have a
        // manager.
        notificationManager = new ArgusNotificationManager(getApplicationContext(), STEP_COUNTER_SERVICE_ID);
        stepCountingEnabled.set(StepSettingsHelper.isStepCountingEnabled());
        Log.i(LOG_TAG, "On start command");
        if (intent != null) {
            // The reset clears the cache and removes today's count, stamp, start time and spans,
            // plus all node values and the node's raw reading, but keeps the day's raw reading.
            // With the day stamp gone, the next handleDayChange reads 0, starts a new day and
            // skips archiving; without the node reading, the next node delta is 0.
            if (intent.getBooleanExtra(EXTRA_CLEAR_STEP_COUNTER_DATA, false)) {
                Log.i(LOG_TAG, "Clear steps count executed!");
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    if (stepSpanDataSortedMap != null) {
                        stepSpanDataSortedMap.clear();
                    }
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.remove(STEPS_TODAY_COUNT_KEY);
                    editor.remove(STEPS_TODAY_STAMP_KEY);
                    editor.remove(STEPS_TODAY_START_TIMESTAMP_KEY);
                    editor.remove(STEPS_TODAY_STEPS_PROFILE_KEY);
                    editor.remove(STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY);
                    editor.remove(STEPS_MINUTE_COUNT_KEY);
                    editor.remove(STEPS_MINUTE_STAMP_KEY);
                    editor.remove(STEPS_MINUTE_START_TIMESTAMP_KEY);
                    editor.apply();
                }
            }
            if (intent.getBooleanExtra(EXTRA_IS_LAUNCHED_AFTER_BOOT, false)) {
                onBootCompleted();
            }
        }
        // On success the service becomes sticky and foreground. On failure it stops for this start
        // id and asks not to be restarted.
        if (startIfPossible()) {
            startForeground();
            return START_STICKY;
        } else {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
    }

    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences(SHARED_PREF_NAME,  MODE_PRIVATE);
    }

    /**
     * Posts the foreground notification only for starts that carried
     * START_WITH_STEPS_NOTIFICATION; its text shows the counting state and the method name.
     */
    private void startForeground() {
        if (startedWithNotification) {
            startForeground(STEP_COUNTER_SERVICE_ID,
                    notificationManager.buildForegroundNotification(stepCountingEnabled.get(), getMethodName()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        if(checkInSyncServiceConnection != null)
        {
            unbindService(checkInSyncServiceConnection);
            checkInSyncServiceConnection = null;
        }
        unregisterReceiver(stepOptionsReceiver);
        // If a counter was active, the service starts itself again through startStepCounter, which
        // still checks support and the notification setting.
        if (stopIfPossible()) {
            restartService();
        }
    }

    private void restartService() {
        startStepCounter(this, false);
    }

    /**
     * Handles the result of StepsCheckInSyncer. A non-null pair carries a corrected day count
     * (null counts as 0) and a span map. When the stored count differs, including when it is
     * missing and read as -1, the count and spans are replaced in preferences and in the cache.
     * The update flag is then cleared, so the next tick waits for a new counter total before
     * adding deltas.
     */
    private AsyncStepsUpdater.ActionListener createPostExecuteListener() {
        return entry -> {
            if (entry == null) {
                return;
            }
            int stepCount = entry.first != null ? entry.first : 0;
            SortedMap<Long, StepSpanData> previousDayStepSpans = entry.second;
            synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                final SharedPreferences sharedPreferences = getSharedPreferences();
                int oldDaysStepCount = sharedPreferences.getInt(STEPS_TODAY_COUNT_KEY, -1);
                if(oldDaysStepCount != stepCount) {
                    Log.i(LOG_TAG, "Fix today step count: " + stepCount);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(STEPS_TODAY_COUNT_KEY, stepCount);
                    swapStepsData(editor, previousDayStepSpans);
                    editor.apply();
                }
            }
            atLeastOneUpdateHappened = false;
        };
    }

    /**
     * Loads the cache once. Each JSON string becomes one span keyed by its end time, so when two
     * strings share an end, the one read last wins. Strings that fail to parse are logged and
     * skipped.
     */
    private SortedMap<Long, StepSpanData> getStepsData(SharedPreferences sharedPreferences) {
        if (stepSpanDataSortedMap == null) {
            stepSpanDataSortedMap = new TreeMap<>(new TimestampComparator());
            ObjectMapper jsonMapper = ObjectMapperProvider.getSharedJsonInstance();
            Set<String> stepsProfileSet = sharedPreferences.getStringSet(STEPS_TODAY_STEPS_PROFILE_KEY, null);
            if (stepsProfileSet != null && stepsProfileSet.size() > 0) {
                for (String stepSpanDatum : stepsProfileSet) {
                    try {
                        StepSpanData stepSpanData = jsonMapper.readValue(stepSpanDatum, StepSpanData.class);
                        stepSpanDataSortedMap.put(stepSpanData.getTimestampOfEnd(), stepSpanData);
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, "Could not parse steps profile!", ex);
                    }
                }
            }
        }
        return stepSpanDataSortedMap;
    }

    /**
     * Merges a span into the cache and the stored set. An existing span with the same end keeps
     * the larger count and the earlier start. Example: stored 300 steps from 10:00 to 10:12 and
     * new 250 steps from 10:01 to 10:12 give 300 steps from 10:00. The stored set is copied before
     * adding, because the set returned by getStringSet must not be modified.
     */
    private void addStepsData(SharedPreferences sharedPreferences, StepSpanData stepSpanData) {
        if (stepSpanData != null) {
            SortedMap<Long, StepSpanData> stepsData = getStepsData(sharedPreferences);
            StepSpanData oldStepSpanData = stepsData.get(stepSpanData.getTimestampOfEnd());
            if (oldStepSpanData != null) {
                stepSpanData = new StepSpanData(Math.max(stepSpanData.getStepsCountInSpan(), oldStepSpanData.getStepsCountInSpan()),
                        Math.min(stepSpanData.getTimestampOfStart(), oldStepSpanData.getTimestampOfStart()),
                        stepSpanData.getTimestampOfEnd());
            }
            stepsData.put(stepSpanData.getTimestampOfEnd(), stepSpanData);
            try {
                String stepsDataString = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(stepSpanData);
                Set<String> stepsProfileSet = sharedPreferences.getStringSet(STEPS_TODAY_STEPS_PROFILE_KEY, null);
                final HashSet<String> stepsProfileToSave;
                if (stepsProfileSet != null) {
                    stepsProfileToSave = new HashSet<>(stepsProfileSet);
                } else {
                    stepsProfileToSave = new HashSet<>(256);
                }
                stepsProfileToSave.add(stepsDataString);
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    sharedPreferences.edit().putStringSet(STEPS_TODAY_STEPS_PROFILE_KEY, stepsProfileToSave).apply();
                }
            } catch (Throwable ex) {
                Log.e(LOG_TAG, "Could not encode steps profile!", ex);
            }
        }
    }

    /**
     * Replaces the cache with the given map and rewrites the stored set from it. A null map is
     * reloaded from preferences on next use, and an empty or null map removes the key. Spans that
     * fail to encode are left out.
     */
    private void swapStepsData(SharedPreferences.Editor editor, SortedMap<Long, StepSpanData> stepsProfile) {
        this.stepSpanDataSortedMap = stepsProfile;
        if (stepsProfile != null && stepsProfile.size() > 0) {
            HashSet<String> stepsProfileToSave = new HashSet<>(stepsProfile.size());
            for (StepSpanData stepSpanData : stepsProfile.values()) {
                try {
                    String stepsDataString = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(stepSpanData);
                    stepsProfileToSave.add(stepsDataString);
                } catch (Throwable ex) {
                    Log.e(LOG_TAG, "Could not encode steps profile!", ex);
                }
            }
            editor.putStringSet(STEPS_TODAY_STEPS_PROFILE_KEY, stepsProfileToSave);
        } else {
            editor.remove(STEPS_TODAY_STEPS_PROFILE_KEY);
        }
    }

    /**
     * Empties the cache in place and removes the stored set through the caller's editor, which the
     * caller applies.
     */
    private void clearStepsData(SharedPreferences.Editor editor) {
        if (stepSpanDataSortedMap != null) {
            stepSpanDataSortedMap.clear();
        }
        editor.remove(STEPS_TODAY_STEPS_PROFILE_KEY);
    }

    /**
     * Handles change of the steps node interval
     *
     * @return true if a new interval has started, otherwise false
     */
    private boolean handleMinuteChange() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences();
            long daysStamp = sharedPreferences.getLong(STEPS_TODAY_STAMP_KEY, 0);
            // Nodes are tracked only after handleDayChange has started a day.
            if (daysStamp == 0) {
                return false;
            }
            Calendar calendarInGMT = GregorianCalendar.getInstance(Locale.getDefault());
            // The node index counts 720000 ms slices of epoch time. Example: 1440000 and 2159999
            // both give 2, and 2160000 gives 3.
            long minuteStamp = calendarInGMT.getTimeInMillis() / STEPS_NODE_INTERVAL;
            long oldMinuteStamp = sharedPreferences.getLong(STEPS_MINUTE_STAMP_KEY, 0);
            // When the clock is set back, the stored index is lowered to the current one, so the
            // node closes only when time next reaches a boundary.
            if (minuteStamp < oldMinuteStamp) {
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    sharedPreferences.edit().putLong(STEPS_MINUTE_STAMP_KEY, minuteStamp).apply();
                }
                oldMinuteStamp = minuteStamp;
            }
            if (minuteStamp > oldMinuteStamp) {
                int minuteStepCount = sharedPreferences.getInt(STEPS_MINUTE_COUNT_KEY, 0);
                long minuteStartTimestamp = sharedPreferences.getLong(STEPS_MINUTE_START_TIMESTAMP_KEY, 0);
                long timestamp = System.currentTimeMillis();
                final StepSpanData stepSpanData;
                // Only node counts from 1 to 299999 become spans.
                if (minuteStepCount > 0 && minuteStepCount < STEPS_COUNT_LIMIT_PER_DAY) {
                    stepSpanData = new StepSpanData(minuteStepCount, minuteStartTimestamp, timestamp);
                    addStepsData(sharedPreferences, stepSpanData);
                } else {
                    stepSpanData = null;
                }
                int daysStepCount = sharedPreferences.getInt(STEPS_TODAY_COUNT_KEY, 0);
                // No sync happens for the first node after a day change, whose stored index was
                // reset to 0, or when no node start time was recorded.
                if (minuteStartTimestamp != 0 && oldMinuteStamp != 0) {
                    onMinuteMeasurementsCompleted(daysStepCount, daysStamp, stepSpanData);
                }
                // The next node starts now with zero steps.
                timestamp = System.currentTimeMillis();
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(STEPS_MINUTE_COUNT_KEY, 0);
                    editor.putLong(STEPS_MINUTE_START_TIMESTAMP_KEY, timestamp);
                    editor.putLong(STEPS_MINUTE_STAMP_KEY, minuteStamp);
                    editor.apply();
                }
                return true;
            } else {
                // Within the same node, the current totals are offered to a throttled sync.
                onMinuteMeasurementsChanged(sharedPreferences.getInt(STEPS_TODAY_COUNT_KEY, 0),
                        daysStamp, minuteStamp, sharedPreferences.getLong(STEPS_MINUTE_START_TIMESTAMP_KEY, 0));
            }
        } catch (Throwable ex) {
            Log.e(LOG_TAG, "Could not handle date change!", ex);
        }
        return false;
    }

    /**
     * Handles date change
     *
     * @return true if date has changed, otherwise false
     */
    private boolean handleDayChange() {
        try {
            Calendar calendarInGMT = GregorianCalendar.getInstance(Locale.getDefault());
            long dayStamp = countTimeStampInDays(calendarInGMT.getTimeInMillis(), calendarInGMT.getTimeZone());
            SharedPreferences sharedPreferences = getSharedPreferences();
            long oldDayStamp = sharedPreferences.getLong(STEPS_TODAY_STAMP_KEY, 0);
            // A clock set back lowers the stored day number, the same way as for nodes.
            if (dayStamp < oldDayStamp) {
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    sharedPreferences.edit().putLong(STEPS_TODAY_STAMP_KEY, dayStamp).apply();
                }
                oldDayStamp = dayStamp;
            }
            if (dayStamp > oldDayStamp) {
                int oldDaysStepCount = sharedPreferences.getInt(STEPS_TODAY_COUNT_KEY, 0);
                long daysStartTimestamp = sharedPreferences.getLong(STEPS_TODAY_START_TIMESTAMP_KEY, 0);
                SortedMap<Long, StepSpanData> oldStepsProfile = getStepsData(sharedPreferences);
                long timestamp = System.currentTimeMillis();
                // The finished day is archived only when it had a start time and a real day
                // number. After a reset the day number is 0, so the new day starts without
                // archiving.
                if (daysStartTimestamp != 0 && oldDayStamp != 0) {
                    onDayMeasurementsCompleted(oldDaysStepCount, oldDayStamp, daysStartTimestamp, timestamp, oldStepsProfile);
                }
                timestamp = System.currentTimeMillis();
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    Log.i(LOG_TAG, "Day changed!");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Set new day steps values
                    editor.putInt(STEPS_TODAY_COUNT_KEY, 0);
                    editor.putLong(STEPS_TODAY_START_TIMESTAMP_KEY, timestamp);
                    editor.putLong(STEPS_TODAY_STAMP_KEY, dayStamp);
                    clearStepsData(editor);
                    // Set new minute steps values
                    editor.putInt(STEPS_MINUTE_COUNT_KEY, 0);
                    editor.putLong(STEPS_MINUTE_START_TIMESTAMP_KEY, timestamp);
                    // Node index 0 marks the first node of the day, so closing it is not synced.
                    editor.putLong(STEPS_MINUTE_STAMP_KEY, 0);
                    editor.apply();
                }
                // The new day is then announced with an empty sync and a calories check-in.
                onDayMeasurementsStarted(0, dayStamp, timestamp);
                return true;
            }
        } catch (Throwable ex) {
            Log.e(LOG_TAG, "Could not handle date change!", ex);
        }
        return false;
    }

    /**
     * Syncs an empty day record marked to fix now, then adds a calories check-in. A
     * RemoteException from the check-in is logged.
     */
    protected void onDayMeasurementsStarted(int stepCount, long daysStamp, long timestamp) {
        syncCheckIn(0, daysStamp, timestamp, timestamp, null, true);
        try {
            addCaloriesTile();
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Error while adding calories tile to timeline!", e);
        }
    }

    /**
     * Syncs the closed day with its count, start time, end time and spans, not marked to fix now.
     */
    protected void onDayMeasurementsCompleted(int stepCount, long daysStamp, long daysStartTimestamp, final long todaysTimestamp,
                                              final SortedMap<Long, StepSpanData> stepsProfile) {
        syncCheckIn(stepCount, daysStamp, daysStartTimestamp, todaysTimestamp, stepsProfile, false);
    }

    /**
     * Every sync stamps lastCheckInSyncTimestamp, which throttles onMinuteMeasurementsChanged. It
     * builds a new syncer with the current binder, which may be null, and
     * createPostExecuteListener handles the result.
     */
    private void syncCheckIn(int stepCount, long daysStamp, long daysStartTimestamp, long todaysTimestamp,
            SortedMap<Long, StepSpanData> stepsProfile, boolean fixNow) {
        lastCheckInSyncTimestamp = System.currentTimeMillis();
        StepsCheckInSyncer stepsCheckInSyncer = new StepsCheckInSyncer.Default(this, checkInsSyncService);
        stepsCheckInSyncer.sync(daysStamp,
                daysStartTimestamp, todaysTimestamp, stepCount,
                stepsProfile, fixNow, createPostExecuteListener());
    }

    /**
     * Syncs at most once per 30000 ms. The end time sent is the day start plus one node, and a
     * missing day start is replaced by now.
     */
    protected void onMinuteMeasurementsChanged(int stepCount, long daysStamp, long minuteStamp, long minuteStartTimestamp) {
        long currentTime = System.currentTimeMillis();
        if (lastCheckInSyncTimestamp + 30000 < currentTime) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            long daysStartTimestamp = sharedPreferences.getLong(STEPS_TODAY_START_TIMESTAMP_KEY, 0);
            if(daysStartTimestamp == 0) {
                daysStartTimestamp = System.currentTimeMillis();
            }
            long todaysTimestamp = daysStartTimestamp + STEPS_NODE_INTERVAL;
            syncCheckIn(stepCount, daysStamp, daysStartTimestamp, todaysTimestamp,
                    getStepsData(sharedPreferences), true);

        }
    }

    /**
     * Uses the closed span's end as the sync end time, or the day start plus one node when the
     * node produced no span.
     */
    protected void onMinuteMeasurementsCompleted(int stepCount, long daysStamp, StepSpanData stepSpanData) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        long daysStartTimestamp = sharedPreferences.getLong(STEPS_TODAY_START_TIMESTAMP_KEY, 0);
        if(daysStartTimestamp == 0) {
            daysStartTimestamp = System.currentTimeMillis();
        }
        final SortedMap<Long, StepSpanData> stepsProfile = getStepsData(sharedPreferences);
        syncCheckIn(stepCount, daysStamp, daysStartTimestamp,
                stepSpanData != null ? stepSpanData.getTimestampOfEnd() :
                        daysStartTimestamp + STEPS_NODE_INTERVAL, stepsProfile, true);
    }

    /**
     * Builds a "calories" check-in that carries a full day (86400000 ms) of resting calories and
     * moves its timestamp back one day before inserting it. It calls the sync service binder
     * directly.
     */
    private void addCaloriesTile() throws RemoteException {
        CheckIn newCheckIn = new CheckIn("calories");
        UserProfile userProfile = checkInsSyncService.getUserProfile();
        Float basalCalories = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(userProfile,
                StepsStatisticsCalculator.computeMetFromStepsFrequency(0, userProfile),
                0, 86400000L);
        Date todayMinusOneDay = DateUtils.addDays(new Date(newCheckIn.getTimeStamp()), -1);
        newCheckIn.setTimestamp(todayMinusOneDay.getTime());
        newCheckIn.setBasalCalories(basalCalories);
        CheckinSyncServiceAPI.insertCheckin(this, newCheckIn);
    }

    /**
     * Overwrites both stored raw readings with the current total, so the first deltas after boot
     * are measured from it and not from readings saved before the reboot. Nothing is written
     * without a counter.
     */
    public void onBootCompleted() {
        if(stepCounterInterface != null)
        {
            Log.i(LOG_TAG, "onBootCompleted!");
            SharedPreferences sharedPreferences = getSharedPreferences();
            synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(STEPS_TODAY_LAST_MEASUREMENT_OFFSET_KEY, currentStepsCount);
                editor.putLong(STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY, currentStepsCount);
                editor.apply();
            }
        }
    }

    /**
     * With no stored reading, the default is the current total, so the first tick adds 0. The long
     * difference is cast to int.
     */
    private int countDaysStepsDeltaFromLastMeasurement(long currentStepCount) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        long lastMeasurement = sharedPreferences.getLong(STEPS_TODAY_LAST_MEASUREMENT_OFFSET_KEY, currentStepCount);
        return (int) (currentStepCount - lastMeasurement);
    }

    private void updateDaysStepsLastMeasurement(long currentStepCount) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
            sharedPreferences.edit().putLong(STEPS_TODAY_LAST_MEASUREMENT_OFFSET_KEY, currentStepCount).apply();
        }
    }

    /**
     * Clamps today's count to the range 0 to STEPS_COUNT_LIMIT_PER_DAY. Example: 299800 plus 500
     * gives 300300, which is stored as 300000. Reaching the cap opens the issue dialog at most
     * once per day number.
     */
    private int addDeltaToDaysStepCount(int delta) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        int oldStepCount = sharedPreferences.getInt(STEPS_TODAY_COUNT_KEY, 0);
        int newStepCountValue = Math.max(oldStepCount + delta, 0);
        if (newStepCountValue >= STEPS_COUNT_LIMIT_PER_DAY) {
            long timeStampInDays = countTimeStampInDays(System.currentTimeMillis(), null);
            if(stepCounterIssueLimitTimestampInDays == null || stepCounterIssueLimitTimestampInDays != timeStampInDays) {
                stepCounterIssueLimitTimestampInDays = timeStampInDays;
                String message = getString(R.string.dialog_step_counter_known_issue_steps_limit_reached_message);
                StepCounterIssueDialogActivity.start(this, message);
            }
            newStepCountValue = STEPS_COUNT_LIMIT_PER_DAY;
        }
        synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
            sharedPreferences.edit().putInt(STEPS_TODAY_COUNT_KEY, newStepCountValue).apply();
        }
        return newStepCountValue;
    }

    /**
     * Works like the day version: with no stored reading the delta is 0, and the long difference
     * is cast to int.
     */
    private int countMinutesStepsDeltaFromLastMeasurement(long currentStepCount) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        long lastMeasurement = sharedPreferences.getLong(STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY, currentStepCount);
        return (int) (currentStepCount - lastMeasurement);
    }

    private void updateMinutesStepsLastMeasurement(long currentStepCount) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
            sharedPreferences.edit().putLong(STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY, currentStepCount).apply();
        }
    }

    /**
     * The node count is only floored at 0; the daily cap is applied when the node closes.
     */
    private int addDeltaToMinutesStepCount(int delta) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        int oldStepCount = sharedPreferences.getInt(STEPS_MINUTE_COUNT_KEY, 0);
        int newStepCountValue = Math.max(oldStepCount + delta, 0);
        synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
            sharedPreferences.edit().putInt(STEPS_MINUTE_COUNT_KEY, newStepCountValue).apply();
        }
        return newStepCountValue;
    }

    /**
     * Starts step counter service if step counting is supported and
     * {@link StepSettingsHelper#isStepCountingNotificationEnabled()} returns true.
     *
     * Also see {@link #isStepCounterSupported(Context)}
     */
    public static boolean startStepCounter(Context context, boolean fromBoot) {
        // Returns whether counting is supported, even when the notification setting keeps the
        // service from being started.
        boolean result = false;
        try {
            context = context.getApplicationContext();
            boolean isCountingEnabled = StepSettingsHelper.isStepCountingNotificationEnabled();
            result = isStepCounterSupported(context);
            if(result && isCountingEnabled) {
                Intent intent = new Intent(context, StepCounterService.class);
                intent.putExtra(EXTRA_IS_LAUNCHED_AFTER_BOOT, fromBoot);
                startServiceWithStepsNotification(context, intent);
            }
        } catch (Throwable ex) {
            Log.e(LOG_TAG, "Exception while starting Step Counter Service", ex);
        }
        return result;
    }

    /**
     * Checks if step counting is supported.
     *
     * Also see {@link #startStepCounter(Context, boolean)}
     *
     * @param context Any valid android context. The ApplicationContext instance will be retrieved
     *                automatically.
     * @return {@code true} if some step counting method is supported,
     *         {@code false} otherwise.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isStepCounterSupported(Context context) {
        boolean result = false;
        try {
            context = context.getApplicationContext();
            result = SensorsGoogleFitStepCounter.isSupported(context) ||
                    StepCounterSmotion.isSupported(context) ||
                    StepCounterAndroid.isSupported(context);
        } catch (Throwable ex) {
            Log.e(LOG_TAG, "Exception while starting Step Counter Service", ex);
        }
        return result;
    }

    public static void handleResettingStepCounter(Context context) {
        try {
            context = context.getApplicationContext();
            Intent intent = new Intent(context, StepCounterService.class);
            // onStartCommand wipes today's data for this flag and then starts counting as usual.
            intent.putExtra(EXTRA_CLEAR_STEP_COUNTER_DATA, true);
            startServiceWithStepsNotification(context, intent);
        } catch (Throwable ex) {
            Log.e(LOG_TAG, "Exception while resetting Step Counter Service", ex);
        }
    }

    /**
     * Starts the service. In case of Android O, this method will call
     * {@link Context#startForegroundService(Intent)}. In all other cases,
     * it will resort to {@link Context#startService(Intent)}.
     *
     * @param context Application context
     * @param intent The intent to start the service with. It will be populated with
     *              {@link #START_WITH_STEPS_NOTIFICATION} boolean extra.
     */
    private static void startServiceWithStepsNotification(Context context,
                                                          Intent intent) {
        // Without this extra, startForeground in onStartCommand would not post the notification
        // that a service started through startForegroundService must show.
        intent.putExtra(START_WITH_STEPS_NOTIFICATION, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * @return Duration in seconds.
     */
    private double calculateStepsBroadcastActiveDuration(long timestamp, long startTimestamp) {
        // This is the time elapsed since the day's start, not time spent walking. Example: 90000
        // ms gives 90.0.
        long activeDuration = timestamp - startTimestamp;
        return ((double)activeDuration) / 1000.0;
    }

}
