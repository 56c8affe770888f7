package com.tellalio.android.argus.sensor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.LocationClientType;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.formatters.DistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.ShortSpeedFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.SpeedFormatter;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.tracking.steps.ArgusNotificationManager;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.matlab.MotionProcessorInterface;
import com.tellalio.matlab.MotionProcessorLocation;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Service that manages tracking of Motion, GPS and heart rate...
 * <p/>
 */
public class MotionMonitorService extends Service {
    /**
     * Private logcat tag used by this class.
     */
    private static final String LOG_TAG = "MotionMonitorService";

    private static final boolean DEBUG_LOG_ENABLED = false;

    /**
     * Used for storing Motion Monitor Service specific preferences
     */

    public static final String SHARED_PREFERENCES_MOTION_MONITOR_SERVICE = "MotionMonitorService";

    /**
     * Parameter used with {Context#startService(android.content.Intent)} for
     * specifying the current action type.
     */
    public static final String ACTION_PARAMETER_ACTION_TYPE = "ActionType";

    public static final String ACTION_START_ARGUS_MOTION_PROCESSOR =
            "com.tellalio.android.caloriesbuddy.sensor.ARGUS_MOTION_PROCESSOR_START";

    public static final String ACTION_STOP_ARGUS_MOTION_PROCESSOR =
            "com.tellalio.android.caloriesbuddy.sensor.ARGUS_MOTION_PROCESSOR_STOP";

    public static final String ACTION_PAUSE_ARGUS_MOTION_PROCESSOR =
            "com.tellalio.android.caloriesbuddy.sensor.ARGUS_MOTION_PROCESSOR_PAUSE";

    public static final String ACTION_RESUME_ARGUS_MOTION_PROCESSOR =
            "com.tellalio.android.caloriesbuddy.sensor.ARGUS_MOTION_PROCESSOR_RESUME";

    /**
     * Parameter used with {Context#startService(android.content.Intent)}. This
     * value is applied only to start actions!
     */
    public static final String ACTION_PARAMETER_MOTION_MONITOR_PARAMETERS = "MotionMonitorParameters";

    /// preferences parameter names ///

    /**
     * Key used for storing the URI (as a string value) of the current CheckIn
     * in shared preferences of Motion Monitor Service.
     */
    public static final String SHARED_PREFERENCES_PARAMETER_CHECK_IN_FILE_URI = "CheckInFileUri";

    /**
     * Key used for storing the GPS enabled boolean flag in shared preferences
     * of Motion Monitor Service.
     */
    public static final String SHARED_PREFERENCES_PARAMETER_GPS_ENABLED = "gpsEnabled";

    public static final String SHARED_PREFERENCES_PARAMETER_HEART_RATE_MONITOR_ENABLED = "heartRateMonitorEnabled";

    public static final String SHARED_PREFERENCES_PARAMETER_LOG_MOVEMENT = "log_movement";

    /**
     * Key used for storing the step counter enabled boolean flag in shared
     * preferences of Motion Monitor Service.
     */
    public static final String SHARED_PREFERENCES_PARAMETER_STEP_COUNTER_ENABLED = "stepCounterEnabled";

    /// Intent extras and parameters ///

    /**
     * Intent's action used for broadcasting state changes of this service.
     * Extras of this broadcasted intents can optionally contain
     * <ul>
     * <li>{@link #BROADCAST_EXTRA_ACTIVITY_TRACKER_STATE_KEY} field with
     * current state as string.</li>
     * </ul>
     */
    public static final String BROADCAST_ACTIVITY_TRACKER_STATE_CHANGED_ACTION = "com.tellalio.android.caloriesbuddy.intents.ACTIVITY_TRACKER_STATE_CHANGED";

    /**
     * Permission that must be owned by receivers.
     */
    public static final String BROADCAST_ACTIVITY_TRACKER_STATE_CHANGED_PERMISSION = "com.tellalio.android.caloriesbuddy.intents.ACTIVITY_TRACKER_STATE_CHANGED";

    /**
     * Broadcast intent extra key used for storing current activity tracker
     * state. This parameter is stored as string into extras field.
     */
    public static final String BROADCAST_EXTRA_ACTIVITY_TRACKER_STATE_KEY = "com.tellalio.android.caloriesbuddy.intents:ACTIVITY_TRACKER_STATE";

    /**
     * Broadcast intent extra key used for storing current activity tracker
     * CheckIn object.
     */
    public static final String BROADCAST_EXTRA_ACTIVITY_TRACKER_CHECK_IN_KEY = "com.tellalio.android.caloriesbuddy.intents:ACTIVITY_TRACKER_CHECK_IN";

    //ID and constants for notification
    private static final int MOTION_MONITOR_SERVICE_ID = 950;
    private static final String NOTIFICATION_CHANNEL_ID = "motion_monitor_service";

    //utilities to format notifications
    private static final DurationFormatter sDurationFormatter;
    private static final SpeedFormatter sSpeedFormatter;
    private static final DistanceFormatter sDistanceFormatter;

    /**
     * Defines constant used for the desired accuracy of GPS requests in meters.
     */
    private static final float DEFAULT_GPS_DESIRED_ACCURACY = 2.5f;
    /**
     * Defines constant used for update interval of GPS position.
     */
    private static final long DEFAULT_GPS_UPDATE_INTERVAL = 1000;

    /**
     * This is the accelerometer target in samples per second; updateSensorRate derives the
     * registered period from it.
     */
    private static final int DEFAULT_SAMPLE_RATE = 50;

    /**
     * These are the message codes for ServiceHandler.handleMessage, and each must be distinct.
     */
    private static final int MESSAGE_WHAT_START_ARGUS_MOTION_PROCESSOR = 1;
    private static final int MESSAGE_WHAT_STOP_ARGUS_MOTION_PROCESSOR = 2;
    private static final int MESSAGE_WHAT_PAUSE_ARGUS_MOTION_PROCESSOR = 3;
    private static final int MESSAGE_WHAT_RESUME_ARGUS_MOTION_PROCESSOR = 4;

    private static final CharSequence CHANNEL_NAME = "Motion Monitor Service";

    /** Service handler used for communication and processing incoming messages. */
    private volatile ServiceHandler mServiceHandler;
    /** A loopers created for the mServiceHandler. */
    private volatile Looper mServiceLooper;
    /** Binder implementation responsible for communication with the coupled activity. */
    private MotionMonitorBinder mBinder;

    /**
     * Represents Service connection used to connect to check ins sync service.
     */
    private volatile ServiceConnection mCheckInsSyncServiceConnection;

    /**
     * Check  ins sync service implementation.
     */
    private volatile ICheckInsSyncService mCheckInsSyncService;

    /**
     * Defines public states in which the class can operate.
     */
    public enum State {
        /**
         * Clients receive these constants as ordinals over the binder, so reordering them changes
         * the numbers clients see. The broadcast carries the name from toString() instead.
         */
        IDLE,
        LAUNCHING,
        LAUNCHED,
        PAUSING,
        PAUSED,
        RESUMING,
        STOPPING
    }

    /**
     * This builds the ongoing notification. The subtext shows steps when step data is included,
     * otherwise speed when GPS is on, followed by distance in either case. With neither, only the
     * duration is shown. Units come from the profile, or UnitsType.DEFAULT when no profile is
     * passed, as for the first notification in onStartCommand.
     */
    private static final Notification buildForegroundNotification(NotificationCompat.Builder builder,
                                      UserProfile profile, int totalSteps, float speed,
                                      float cumulativeDistance,
                                      double duration,
                                      boolean includeStepCounterData, boolean isGpsEnable) {

        final Context context = AppContextProvider.getContext();

        //notification intent for activity recorder page
        builder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_argus)
                .setTicker(null);

        Intent notificationIntent = new Intent(context, ParseDeepLinkActivity.class)
                .setData(DeepLinkUtils.URI_RECORDER);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds and
        // refreshes its data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        //build notification texts
        String contentText;
        {
            StringBuilder contentTextBuilder = new StringBuilder();
            contentTextBuilder.append("Duration: ");
            contentTextBuilder.append(sDurationFormatter.format(duration, null));
            contentText = contentTextBuilder.toString();
        }

        String text = null;

        UnitsType units;
        if (profile == null) {
            units = UnitsType.DEFAULT;
        } else {
            units = profile.getUnitsOrDefault();
        }

        if (includeStepCounterData) {
            text = "Steps count: " + totalSteps;
        } else if (isGpsEnable) {
            // The formatters are shared statics, so units are set right before each format.
            sSpeedFormatter.setUnitsType(units);
            text = "Speed: " + sSpeedFormatter.format(speed, null);
        }

        if (includeStepCounterData || isGpsEnable) {
            sDistanceFormatter.setUnitsType(units);
            text += " Distance: " + sDistanceFormatter.format(cumulativeDistance, null);
        }

        builder.setContentTitle(AppContextProvider.getContext()
                                        .getString(R.string.motion_monitor_service_notification_text))
                .setContentText(contentText);

        if (text != null) {
            builder.setSubText(text);
        }

        // The channel is created before build, so the notification has a channel on platforms that
        // require one.
        ArgusNotificationManager.createNotificationChannelIfApplicable(context,
                CHANNEL_NAME, NOTIFICATION_CHANNEL_ID);
        Notification note = builder.build();
        note.priority = Notification.PRIORITY_LOW;

        // Make sure to add flag which prevents right swipe.
        note.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE
                | Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR;

        return note;
    }

    /**
     * Represents binder implementation for the MotionMonitorService.
     */
    private final class MotionMonitorBinder extends IMotionMonitorService.Stub {
        /**
         * Defines the constant used for specifying no location accuracy returned from Google API Client. This
         * value is returned when no location has been captured yet.
         */
        public static final int LOCATION_ACCURACY_NO_RESULTS = 0;
        /**
         * Defines the constant used for specifying that the location provider is disconnected. This is usually the case
         * when the location service is shut down on devices.
         */
        public static final int LOCATION_ACCURACY_PROVIDER_DISABLED = -1;

        /** Represents current state of the MotionMonitorService. */
        private State mState = State.IDLE;
        /** Collection of all listeners that must be called for specified callbacks. */
        private Collection<IOnMotionMonitorServiceDataChangedListener> mOnMotionMonitorServiceDataChangedListeners;

        /** Represents accuracy of the location of the device. */
        private float mLocationAccuracy;

        /** Represents current CheckIn instance that is sent to user. */
        private CheckIn mCheckIn;

        /** Stores <code>true</code> if Location features are enabled for the current CheckIn. */
        private boolean mGPSEnabled;
        /** Stores <code>true</code> if Step Counter features are enabled for the current CheckIn. */
        private boolean mStepCounterEnabled;
        /** Stores <code>true</code> if Heart Rate Monitoring features are enabled for the current CheckIn. */
        private boolean mHeartRateEnabled;

        private MotionMonitorBinder() {
            mOnMotionMonitorServiceDataChangedListeners = new LinkedList<IOnMotionMonitorServiceDataChangedListener>();
        }

        @Override
        public synchronized void registerOnMotionMonitorServiceDataChangedListener(
                IOnMotionMonitorServiceDataChangedListener listener) throws RemoteException {
            mOnMotionMonitorServiceDataChangedListeners.add(listener);
        }

        @Override
        public synchronized void unregisterOnMotionMonitorServiceDataChangedListener(
                IOnMotionMonitorServiceDataChangedListener listener) throws RemoteException {
            mOnMotionMonitorServiceDataChangedListeners.remove(listener);
        }

        @Override
        public synchronized void clearOnMotionMonitorServiceDataChangedListeners() throws RemoteException {
            mOnMotionMonitorServiceDataChangedListeners.clear();
        }

        @Override
        public boolean isHeartRateEnabled() throws RemoteException {
            return mHeartRateEnabled;
        }

        /**
         * Dispatch loops over a copy taken under the lock. Remote callbacks therefore run without
         * holding it, and listeners can be unregistered during the loop, including by the loop
         * itself.
         */
        private synchronized Collection<IOnMotionMonitorServiceDataChangedListener> getLocalListenersDispatchCollection() {
            return new LinkedList<IOnMotionMonitorServiceDataChangedListener>(mOnMotionMonitorServiceDataChangedListeners);
        }

        /**
         * {@inheritDoc}
         * <p/>
         * Method invocation is delegated to the service handler thread.
         */
        @Override
        public void updateCheckInSocialData(CheckInSocialDataBundle addedSocialData) throws RemoteException {
            // run on the service handler thread
            mServiceHandler.post(() -> {
                // This runs on the service handler thread, the thread that feeds the CheckIn
                // updater. The version is bumped before the social data is added.
                if (mCheckIn != null) {
                    mCheckIn.setVersion(mCheckIn.getVersion() + 1);
                    addedSocialData.addCheckInSocialData(mCheckIn);
                }
            });
        }

        @Override
        public void addExercisesData(List exercises) {
            if (mCheckIn != null) {
                mCheckIn.setVersion(mCheckIn.getVersion() + 1);
                mCheckIn.setProperty("exercises", exercises);
            }
        }

        @Override
        public void setHeartRateData(int currentHeartRate, int averageHeartRate, int maxHeartRate) throws RemoteException {
            if (mCheckIn != null) {
                mCheckIn.setProperty("currentHeartrate", currentHeartRate);
                mCheckIn.setProperty("maxHeartRate", maxHeartRate);
                mCheckIn.setProperty("averageHeartRate", averageHeartRate);
            }
        }

        @Override
        public int getState() {
            return mState != null ? mState.ordinal() : 0;
        }

        /**
         * Accepted moves are: IDLE to IDLE or LAUNCHING; LAUNCHING to LAUNCHED, PAUSING or
         * STOPPING; LAUNCHED to PAUSING or STOPPING; PAUSING to PAUSED, RESUMING or STOPPING;
         * PAUSED to RESUMING or STOPPING; RESUMING to LAUNCHED, PAUSING or STOPPING; STOPPING to
         * IDLE, LAUNCHING or LAUNCHED. Any other move, including LAUNCHED to LAUNCHED, is logged
         * and rejected with no callback or broadcast. Callers use the returned boolean to decide
         * whether to queue the matching handler message.
         */
        synchronized boolean setState(State state) {
            boolean accepted = false;
            switch (mState) {
                case IDLE:
                    // regular state changes
                    switch (state) {
                        case IDLE:
                        case LAUNCHING:
                            accepted = true;
                            break;
                    }
                    break;
                case LAUNCHING:
                    // regular state changes
                    switch (state) {
                        case LAUNCHED:
                        case PAUSING:
                        case STOPPING:
                            accepted = true;
                            break;
                    }
                    break;
                case LAUNCHED:
                    // regular state changes
                    switch (state) {
                        case PAUSING:
                        case STOPPING:
                            accepted = true;
                            break;
                    }
                    break;
                case PAUSING:
                    // regular state changes
                    switch (state) {
                        case STOPPING:
                        case PAUSED:
                        case RESUMING:
                            accepted = true;
                            break;
                    }
                    break;
                case STOPPING:
                    // regular state changes
                    switch (state) {
                        case IDLE:
                        case LAUNCHING:
                        case LAUNCHED:
                            accepted = true;
                            break;
                    }
                    break;
                case PAUSED:
                    // regular state changes
                    switch (state) {
                        case STOPPING:
                        case RESUMING:
                            accepted = true;
                            break;
                    }
                    break;
                case RESUMING:
                    // regular state changes
                    switch (state) {
                        case LAUNCHED:
                        case PAUSING:
                        case STOPPING:
                            accepted = true;
                            break;
                    }
                    break;
            }

            if (accepted) {
                // store states
                mState = state;

                // dispatch change notifications
                dispatchCallOnStateChangedListeners(state);
            } else {
                Log.e(LOG_TAG, "Cannot move from state " + mState + " to state " + state);
            }

            return accepted;
        }

        void setCheckIn(CheckIn checkIn) {
            mCheckIn = checkIn;
        }

        @Override
        public CheckIn getCheckInWithoutFragments() throws RemoteException {
            CheckIn checkInWithoutFragments;

            if (mCheckIn != null) {
                Map<String, Object> primaryValues = mCheckIn.getPrimaryValues();
                // Secondary values are copied into a new map, so removing fragments here leaves
                // mCheckIn untouched.
                Map<String, Object> secondaryValues = new HashMap<String, Object>(mCheckIn.getSecondaryValues());
                // remove fragments
                for (String fragmentProperty : APIObjectUtils.FRAGMENTS_PROPERTIES_SET) {
                    // Each fragment property that is present is replaced by its fragment key
                    // mapped to 0.
                    if (secondaryValues.remove(fragmentProperty) != null) {
                        secondaryValues.put(APIObjectUtils.createFragmentForProperty(fragmentProperty), 0);
                    }
                }
                // and create without
                checkInWithoutFragments = new CheckIn(primaryValues, secondaryValues);
            } else {
                checkInWithoutFragments = null;
            }

            return checkInWithoutFragments;
        }

        @Override
        public CheckIn getCheckIn() throws RemoteException {
            return mCheckIn;
        }

        @Override
        public synchronized float getLocationAccuracy() {
            return mLocationAccuracy;
        }

        synchronized void setLocationAccuracy(float locationAccuracy) {
            // Listeners hear only about changes, so repeated fixes with equal accuracy produce a
            // single callback.
            if (mLocationAccuracy != locationAccuracy) {
                // set
                mLocationAccuracy = locationAccuracy;

                dispatchCallOnLocationAccuracyChangedListeners(mLocationAccuracy);
            }
        }

        synchronized void setFeaturesEnabled(boolean gpsEnabled, boolean stepCounterEnabled,
                                             boolean hearRateEnabled) {
            mGPSEnabled = gpsEnabled;
            mStepCounterEnabled = stepCounterEnabled;
            mHeartRateEnabled = hearRateEnabled;
        }

        @Override
        public synchronized boolean isGPSEnabled() {
            return mGPSEnabled;
        }

        @Override
        public synchronized boolean isStepCounterEnabled() {
            return mStepCounterEnabled;
        }

        void dispatchCallOnNewStepCounterDetailsListeners(double accumulatedSteps, MotionProcessorStepCounterDetail[] stepCounterDetail) {
            for (IOnMotionMonitorServiceDataChangedListener listener : getLocalListenersDispatchCollection()) {
                // DeadObjectException means the client process is gone, so the listener is
                // dropped. Other RemoteExceptions are only logged and the listener stays
                // registered.
                try {
                    try {
                        listener.onNewMotionProcessorStepCounterDetails(accumulatedSteps, stepCounterDetail);
                    } catch (DeadObjectException e) {
                        unregisterOnMotionMonitorServiceDataChangedListener(listener);
                    }
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "Could not inform listener!", e);
                }
            }
        }

        void dispatchCallOnLocationAccuracyChangedListeners(float locationAccuracy) {
            for (IOnMotionMonitorServiceDataChangedListener listener : getLocalListenersDispatchCollection()) {
                try {
                    try {
                        listener.onLocationAccuracyChanged(locationAccuracy);
                    } catch (DeadObjectException e) {
                        unregisterOnMotionMonitorServiceDataChangedListener(listener);
                    }
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "Could not inform listener!", e);
                }
            }
        }

        void dispatchCallOnNewLocationsListeners(MotionProcessorLocation[] locations) {
            for (IOnMotionMonitorServiceDataChangedListener listener : getLocalListenersDispatchCollection()) {
                try {
                    try {
                        listener.onNewMotionProcessorLocations(locations);
                    } catch (DeadObjectException e) {
                        unregisterOnMotionMonitorServiceDataChangedListener(listener);
                    }
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "Could not inform listener!", e);
                }
            }
        }

        void dispatchCallOnStateChangedListeners(State state) {
            for (IOnMotionMonitorServiceDataChangedListener listener : getLocalListenersDispatchCollection()) {
                try {
                    try {
                        listener.onMotionProcessorStateChanged(state != null ? state.ordinal() : 0);
                    } catch (DeadObjectException e) {
                        unregisterOnMotionMonitorServiceDataChangedListener(listener);
                    }
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "Could not inform listener!", e);
                }
            }
            // The broadcast goes out after the binder listeners, even when none are registered.
            // Receivers must hold the state-changed permission.
            broadcastStateChanged(state);
        }

        void dispatchCallGoogleServiceOnConnectionFailedListeners(ConnectionResult connectionResult) {
            for (IOnMotionMonitorServiceDataChangedListener listener : getLocalListenersDispatchCollection()) {
                try {
                    try {
                        listener.onGoogleServiceConnectionFailed(connectionResult.getErrorCode(), connectionResult.getResolution());
                    } catch (DeadObjectException e) {
                        unregisterOnMotionMonitorServiceDataChangedListener(listener);
                    }
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "Could not inform listener!", e);
                }
            }
        }

        /**
         * This re-sends the current state so receivers can refresh. Post-processing calls it
         * whenever new motion data arrive.
         */
        void rebroadcastStateChanged() {
            broadcastStateChanged(mState);
        }

        void broadcastStateChanged(State state) {
            final Intent intent = new Intent(BROADCAST_ACTIVITY_TRACKER_STATE_CHANGED_ACTION);
            if (state != null) {
                intent.putExtra(BROADCAST_EXTRA_ACTIVITY_TRACKER_STATE_KEY, state.toString());
            }
            sendBroadcast(intent, BROADCAST_ACTIVITY_TRACKER_STATE_CHANGED_PERMISSION);
        }
    }

    /**
     * Asynchronous message handler used for processing sensor messages on a backgorund thread.
     */
    private static class ServiceHandler extends Handler implements SensorEventListener,
            GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        /** A context that represent application. */
        private final Context mApplicationContext;
        /** Reference to the binder instance. */
        private final MotionMonitorBinder mBinder;
        /** Represents sensor manager used for accessing device's sensor framework. */
        private SensorManager mSensorManager;
        /** Represents accelerometer sensor instance. */
        private Sensor mAccelerometerSensor;

        /** Used for checking if GPS is available on the device. */
        private boolean mGoogleServiceAvailable;
        /** An instance of Google API client used for accessing location APIs. */
        private GoogleApiClient mGoogleApiClient;
        /** An instance of location manager as an alternative to the Google API Client. **/
        private LocationManager mLocationManager;
        /** Flag to indicate if a location listener has been connected to a location client. */
        private boolean mLocationListenerConnected = false;
        /** Represents a builder instance used for creating notifications.*/
        private volatile NotificationCompat.Builder mNotificationBuilder;

        /** The builder of the foreground notification, which the handler updates with the recording's progress. */
        void setNotificationBuilder(NotificationCompat.Builder builder) {
            mNotificationBuilder = builder;
        }
        /** An power manager wake lock used for keeping the CPU running while reading data from the sensor. */
        private PowerManager.WakeLock mWakeLock;

        /** Object used to record current motion info. */
        private CheckInUpdater mCheckInUpdater;

        /** Counter that is incremented each time there is sensor update. */
        private int mSensorChangeCountInSecond;

        /**
         * -1 means no entry has been consumed. resetData and the skipped response realign both
         * indices to the processor's count minus one.
         */
        private int mLocationLastCheckedIndex = -1;
        private int mDetailsLastCheckedIndex = -1;

        private boolean logMovement = true;

        /**
         * Represents the resolution of the GPS lock from 0 m - > n m. Lower == greater accuracy
         */
        private float mGPSAccuracy = MotionMonitorService.DEFAULT_GPS_DESIRED_ACCURACY;

        private int mAccelerometerCurrentRate = MotionMonitorService.DEFAULT_SAMPLE_RATE;

        private volatile ICheckInsSyncService mCheckInsSyncService;

        private double mTotalSteps;
        private float mCumulativeElevationGain;
        private double mStepsEpoch;
        private float mElevationGainEpoch;

        private final MotionProcessorInterface mMotionProcessorInterface
                = MotionProcessorInterface.getInstance(true);

        /**
         * Determines to skip next MotionProcessor response, because a new session has been started.
         */
        private boolean mIgnoreNextMotionProcessorResponse;

        /**
         * Google API Location listener implementation.
         */
        private com.google.android.gms.location.LocationListener mGoogleApiLocationListener
                = location -> processNewLocation(location);

        /**
         * Native location manager used for listening to location changes.
         */
        private LocationListener mLocationManagerLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                processNewLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d(LOG_TAG, "mLocationManager, On provider \"" + provider + "\" status changed: " + status + "\n" +
                        "extras:\n" + extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d(LOG_TAG, "mLocationManager, On provider enabled: " + provider);

                if (LocationManager.GPS_PROVIDER.equals(provider)) {
                    mBinder.setLocationAccuracy(MotionMonitorBinder.LOCATION_ACCURACY_NO_RESULTS);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d(LOG_TAG, "mLocationManager, On provider disabled: " + provider);

                if (LocationManager.GPS_PROVIDER.equals(provider)) {
                    mBinder.setLocationAccuracy(MotionMonitorBinder.LOCATION_ACCURACY_PROVIDER_DISABLED);
                }
            }
        };

        /** Set when the sensor has delivered an update since the last watchdog check. */
        private AtomicBoolean mSensorDidUpdate;
        /** Indicates if the watchdog has already reported an unresponsive accelerometer. */
        private AtomicBoolean mWatchDogReportedIssue;

        /**
         * The inner Constructor class to bind the MotionMonitorService class to the caller.
         *
         * @param context application {@link Context}.
         * @param binder  {@link MotionMonitorBinder} created for the running service.
         * @param looper  {@link Looper} of the {@link Handler} thread for which the binder was created.
         */
        private ServiceHandler(final Context context, final MotionMonitorBinder binder, final Looper looper) {
            super(looper);

            mApplicationContext = context.getApplicationContext();
            mBinder = binder;
            mCheckInUpdater = new CheckInUpdater(mApplicationContext, mApplicationContext
                    .getSharedPreferences(SHARED_PREFERENCES_MOTION_MONITOR_SERVICE, MODE_PRIVATE));

        }

        /**
         * Method invoked when the check ins sync service connects or disconnects. Stored value in {@link #mCheckInsSyncService}.
         *
         * @param sensorService {@link ICheckInsSyncService} instance or <code>null</code> if the service is disconnected.
         */
        public void setCheckInsSyncService(ICheckInsSyncService sensorService) {
            // This is called from the service connection on every connect and disconnect. When a
            // profile becomes available after a session has started, the calories calculator is
            // rebuilt with it.
            mCheckInsSyncService = sensorService;
            //
            if (mCheckInUpdater != null) {
                UserProfile userProfile = null;

                try {
                    userProfile = mCheckInsSyncService != null ? mCheckInsSyncService.getUserProfile() : null;
                } catch (Throwable e) {
                    Log.w(LOG_TAG, "Could not get user profile from sync service!", e);
                }

                if (userProfile != null) {
                    setupCaloriesCalculator(userProfile);
                }
            }
        }

        /**
         * This also writes the activity's MET onto the CheckIn. The current calculator stays in
         * place when there is no CheckIn or no matching activity definition.
         */
        private void setupCaloriesCalculator(UserProfile userProfile) {
            CheckIn checkIn = mCheckInUpdater.getCheckIn();
            ActivityDefinition activityDefinition = null;
            CheckInCaloriesStatisticsCalculator calculator = null;

            if (checkIn != null) {
                activityDefinition = ActivityDefinitionsProvider
                        .getInstance()
                        .getActivityForType(checkIn.getType(), checkIn.getSubtype());
                if (activityDefinition != null) {
                    checkIn.setProperty("met", activityDefinition.getMet());
                }
            }

            if (activityDefinition != null) {
                calculator =
                        new CheckInCaloriesStatisticsCalculator(userProfile, activityDefinition);
            }

            if (calculator != null) {
                mCheckInUpdater.setCaloriesStatisticsCalculator(calculator);
            }
        }

        /**
         * Handler method that is invoked when a new message has been passed to the service.
         *
         * @param msg an msg object received from the binder call.
         */
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_START_ARGUS_MOTION_PROCESSOR:
                    final MotionMonitorParameters parameters = (MotionMonitorParameters) msg.obj;
                    final ICheckIn initialCheckIn = parameters.getInitialCheckIn();
                    CheckIn checkIn = null;

                    // Other ICheckIn implementations are copied into a CheckIn from their primary
                    // and secondary values. A null initial CheckIn stays null.
                    if (initialCheckIn instanceof CheckIn) {
                        checkIn = (CheckIn) initialCheckIn;
                    } else if (initialCheckIn != null) {
                        checkIn = new CheckIn(initialCheckIn.getPrimaryValues(),
                                initialCheckIn.getSecondaryValues());
                    }

                    startArgusMotion(checkIn, parameters.isGPSEnabled(), parameters.isStepCounterEnabled(),
                            parameters.isHeartRateEnabled(), parameters.isLogMovement());
                    break;
                case MESSAGE_WHAT_STOP_ARGUS_MOTION_PROCESSOR: {
                    stopArgusMotion();
                    break;
                }

                case MESSAGE_WHAT_PAUSE_ARGUS_MOTION_PROCESSOR: {
                    // onStartCommand has already moved the state to PAUSING, and this completes
                    // the pause. Resume likewise goes from RESUMING to LAUNCHED.
                    mCheckInUpdater.pause();
                    setState(State.PAUSED);
                    break;
                }

                case MESSAGE_WHAT_RESUME_ARGUS_MOTION_PROCESSOR: {
                    mCheckInUpdater.resume();
                    setState(State.LAUNCHED);
                    break;
                }
            }

        }

        /**
         * This runs on the handler thread. The order is: check Play services, read the profile,
         * set the MET, configure the updater and binder, take the wake lock, start sensors, start
         * location, then enter LAUNCHED.
         */
        private void startArgusMotion(CheckIn initialCheckIn, boolean enableGPS,
                                      boolean enableStepCounter,
                                      boolean enableHeartRate, boolean logMovement) {

            int googlePlayServicesAvailable = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(mApplicationContext);
            mGoogleServiceAvailable = googlePlayServicesAvailable == ConnectionResult.SUCCESS;

            this.logMovement = logMovement;

            UserProfile currentUserProfile;
            LocationClientType locationClientType;
            try {
                // If the sync service has not connected yet, this call throws and the profile
                // stays null.
                currentUserProfile = mCheckInsSyncService.getUserProfile();
            } catch (Throwable e) {
                Log.w(LOG_TAG, "Could not get user profile from sync service!");
                currentUserProfile = null;
            }

            if (currentUserProfile != null) {
                locationClientType = SettingsHelper.Companion.getLocationClientType(currentUserProfile, SettingsHelper.Companion.getDEFAULT_LOCATION_CLIENT_TYPE());
            } else {
                locationClientType = SettingsHelper.Companion.getDEFAULT_LOCATION_CLIENT_TYPE();
            }

            ActivityDefinition activityDefinition = null;
            CheckInCaloriesStatisticsCalculator calculator = null;
            if (initialCheckIn != null) {
                activityDefinition = ActivityDefinitionsProvider
                        .getInstance()
                        .getActivityForType(initialCheckIn.getType(), initialCheckIn.getSubtype());

                if (activityDefinition != null) {
                    Log.d(LOG_TAG, "Activity definition met: " + activityDefinition.getMet());

                    initialCheckIn.setProperty("met", activityDefinition.getMet());
                }
            }

            // Asking for GPS through the Google client without Play services aborts the start, and
            // listeners receive the Play services result code.
            if (enableGPS && !mGoogleServiceAvailable && locationClientType == LocationClientType.GOOGLE) {
                Log.d(LOG_TAG, "startArgusMotion(CheckIn, boolean), Requested GPS, but Google location " +
                        "service not available with code " + googlePlayServicesAvailable);
                mBinder.dispatchCallGoogleServiceOnConnectionFailedListeners(
                        new ConnectionResult(googlePlayServicesAvailable, null));

                setState(State.IDLE);
            } else {

                if (activityDefinition != null) {
                    calculator = new CheckInCaloriesStatisticsCalculator(currentUserProfile,
                            activityDefinition);
                }

                //set log movement in check in updater
                mCheckInUpdater.setLogMovement(logMovement);
                //set up CheckInUpdater
                mCheckInUpdater.setCaloriesStatisticsCalculator(calculator);
                mCheckInUpdater.setCheckIn(initialCheckIn, getUserProfile(), enableGPS, enableStepCounter);

                // expose the CheckIn of the updater through the binder
                mBinder.setCheckIn(mCheckInUpdater.getCheckIn());
                mBinder.setFeaturesEnabled(enableGPS, enableStepCounter, enableHeartRate);

                // the wake lock is created indefinitely so the PowerManager will keep the CPU
                // running while on GPS and accelerometer tracking
                setupWakeLock();
                Log.d(LOG_TAG, "startArgusMotion(CheckIn, boolean), mWakeLock");

                // Data reset, sensor registration and the watchdog are set up only when no sensor
                // session is live. A start while the sensor manager is still set keeps the
                // processor totals and the existing watchdog.
                if (mSensorManager == null) {
                    resetData();
                    Log.d(LOG_TAG, "startArgusMotion(CheckIn, boolean), " +
                            "mSensorManager started for check in with remote id \""
                            + (initialCheckIn != null ? initialCheckIn.getRemoteId() : "null") + "\"");
                    mSensorManager = (SensorManager) mApplicationContext.getSystemService(Context.SENSOR_SERVICE);
                    mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    mAccelerometerCurrentRate = 0;
                    updateSensorRate(MotionMonitorService.DEFAULT_SAMPLE_RATE);

                    // Create checkup runnable used for making sure the sensor is updating.
                    final Handler watchdogHandler = this;
                    mSensorDidUpdate = new AtomicBoolean(false);
                    mWatchDogReportedIssue = new AtomicBoolean(false);
                    postDelayed(new Runnable() {
                        private boolean mInSensorManagerReboot;

                        @Override
                        public void run() {
                            onSecondElapsed();
                        }

                        private void onSecondElapsed() {
                            if (mSensorManager != null) {
                                // This check runs once a second. If no real sample arrived since
                                // the last tick, the problem is logged once per session and a zero
                                // sample flagged as not updated is fed in, so the processor keeps
                                // getting input. The listener is then unregistered and registered
                                // again 500 ms later.
                                if (!mSensorDidUpdate.getAndSet(false)) {
                                    if (!mWatchDogReportedIssue.getAndSet(true)) {
                                        StringBuilder builder = new StringBuilder();
                                        builder.append("Accelerometer Service stopped responding!");
                                        builder.append(" Device: ").append(Build.DEVICE);
                                        builder.append(" Model: ").append(Build.MODEL);
                                        builder.append(" Manufacturer: ").append(Build.MANUFACTURER);
                                        builder.append(" Brand: ").append(Build.BRAND);
                                        builder.append(" Product: ").append(Build.PRODUCT);
                                        builder.append(" OS Version: ").append(Build.VERSION.RELEASE);
                                        builder.append(" API: ").append(Build.VERSION.SDK_INT);
                                        final String text = builder.toString();

                                        Log.e(LOG_TAG, text, new RuntimeException(text));
                                    }

                                    onSensorChangedInternal(System.nanoTime(), 0, 0, 0, false);

                                    // Now also send a reboot command to the whole sensor register
                                    // system to make sure the accelerometer restarts.
                                    if (!mInSensorManagerReboot && mSensorManager != null) {
                                        // While a re-register is pending, later ticks do not
                                        // schedule another unregister and re-register.
                                        mInSensorManagerReboot = true;
                                        mSensorManager.unregisterListener(ServiceHandler.this);
                                        watchdogHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mInSensorManagerReboot = false;
                                                if (mSensorManager != null) {
                                                    // Zeroing the stored rate forces updateSensorRate to
                                                    // register again. That method skips registration
                                                    // when the stored rate already equals the default.
                                                    mAccelerometerCurrentRate = 0;
                                                    updateSensorRate(MotionMonitorService.DEFAULT_SAMPLE_RATE);
                                                }
                                            }
                                        }, 500);
                                    }
                                }

                                // The check reposts itself only while mSensorManager is non-null.
                                // stopArgusMotion sets it to null, which ends the loop at the next
                                // tick.
                                postDelayed(this, 1 * 1000);
                            }

                        }
                    }, 1 * 1000);
                }


                // This must come after the sensor setup, because startLocationClient does nothing
                // while mSensorManager is null. Location starts only when movement is logged as
                // well as GPS being requested.
                if (enableGPS && logMovement) {
                    startLocationClient(locationClientType);
                }

                setState(State.LAUNCHED);
            }
        }

        /**
         * This zeroes the totals and resets the processor, then points both indices at the
         * processor's current end. The next response is skipped.
         */
        private void resetData() {
            synchronized (mMotionProcessorInterface) {
                mTotalSteps = 0;
                mStepsEpoch = 0;
                mCumulativeElevationGain = 0;
                mElevationGainEpoch = 0;
                mMotionProcessorInterface.reset();

                mLocationLastCheckedIndex = mMotionProcessorInterface.getLocationDataCount() - 1;
                mDetailsLastCheckedIndex = mMotionProcessorInterface.getStepCounterDetailDataCount() - 1;
                mIgnoreNextMotionProcessorResponse = true;
            }
        }

        /**
         * Any earlier lock is released first, so a repeated start never leaves two locks held. The
         * new lock has no timeout and stays held until stopArgusMotion releases it.
         */
        private void setupWakeLock() {
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                mWakeLock = null;
            }

            final PowerManager pm = (PowerManager) mApplicationContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MotionSensorService");
            mWakeLock.acquire();
        }

        public boolean setState(State state) {
            return mBinder.setState(state);
        }

        /**
         * The order is: finalize the CheckIn, clear the binder's CheckIn and features, stop
         * location, unregister sensors (which ends the watchdog), release the wake lock, then go
         * IDLE.
         */
        private void stopArgusMotion() {
            // finalize CheckIn if we are logging movement
            mCheckInUpdater.finalizeCheckInIfNeeded();
            mBinder.setCheckIn(null);
            mBinder.setFeaturesEnabled(false, false, false);

            stopLocationClient();

            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
                mSensorManager = null;
                Log.d(LOG_TAG, "stopArgusMotion(), mSensorManager");
            }

            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                mWakeLock = null;
                Log.d(LOG_TAG, "stopArgusMotion(), mWeakLock");
            }

            // This is accepted only from STOPPING or IDLE.
            setState(State.IDLE);
        }

        /**
         * This does nothing unless a sensor session is live. On the Google path the client is
         * built once and connects only when Play services are available; updates are requested
         * later from onConnected. On the native path a device without a GPS provider reports -1.
         * Otherwise accuracy reports 0 when GPS is enabled and -1 when it is not, and updates are
         * requested at once.
         */
        private void startLocationClient(LocationClientType locationClientType) {
            if (mSensorManager != null) {
                mGPSAccuracy = 0.0F;

                if (LocationClientType.GOOGLE == locationClientType) {
                    mBinder.setLocationAccuracy(MotionMonitorBinder.LOCATION_ACCURACY_NO_RESULTS);

                    if (mGoogleApiClient == null) {
                        Log.d(LOG_TAG, "startLocationClient(), mGoogleApiClient");
                        mGoogleApiClient = new GoogleApiClient.Builder(mApplicationContext, this, this)
                                .addApi(LocationServices.API)
                                .build();
                    }

                    if (mGoogleServiceAvailable) {
                        if (!mGoogleApiClient.isConnected()) {
                            if (!mGoogleApiClient.isConnecting()) {
                                mGoogleApiClient.connect();
                            }
                        }
                    }

                } else {
                    if (mLocationManager == null) {
                        mLocationManager = (LocationManager) mApplicationContext.getSystemService(LOCATION_SERVICE);
                        boolean gpsDeviceAvailable = mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null;

                        if (!gpsDeviceAvailable) {
                            Log.d(LOG_TAG, "startLocationClient(), no native gps provider!");
                            mLocationManager = null;
                            mBinder.setLocationAccuracy(MotionMonitorBinder.LOCATION_ACCURACY_PROVIDER_DISABLED);
                        } else {
                            mBinder.setLocationAccuracy(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ?
                                    MotionMonitorBinder.LOCATION_ACCURACY_NO_RESULTS : MotionMonitorBinder.LOCATION_ACCURACY_PROVIDER_DISABLED);
                            Log.d(LOG_TAG, "startLocationClient(), mLocationManager");
                            mGPSAccuracy = 0.0F;
                            updateLocationRequest(MotionMonitorService.DEFAULT_GPS_DESIRED_ACCURACY);
                        }
                    }
                }
            }
        }

        private void stopLocationClient() {
            if (mGoogleApiClient != null) {
                {
                    Log.d(LOG_TAG, "stopLocationClient(), mGoogleApiClient");
                }

                // One flag covers whichever client registered for updates. It is cleared by the
                // branch that removes them.
                if (mLocationListenerConnected) {
                    mLocationListenerConnected = false;
                    LocationServices.FusedLocationApi.removeLocationUpdates(
                            mGoogleApiClient, mGoogleApiLocationListener);
                }

                if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.disconnect();
                }

                mGoogleApiClient = null;
            }

            if (mLocationManager != null) {
                {
                    Log.d(LOG_TAG, "stopLocationClient(), mLocationManager");
                }
                if (mLocationListenerConnected) {
                    mLocationListenerConnected = false;
                    mLocationManager.removeUpdates(mLocationManagerLocationListener);
                }

                mLocationManager = null;
            }

            // After a stop, accuracy reads 0 (no results) rather than -1, whichever client was
            // used.
            mBinder.setLocationAccuracy(MotionMonitorBinder.LOCATION_ACCURACY_NO_RESULTS);
        }

        private void handleMotionProcessorPostProcessing() {
            float cumulativeDistance;
            float currentSpeed;

            synchronized (mMotionProcessorInterface) {
                // The first processor response after resetData is not forwarded. It only moves
                // both indices to the current end, so entries from before the reset never reach
                // the new session's updater or listeners.
                if (mIgnoreNextMotionProcessorResponse) {
                    mLocationLastCheckedIndex = mMotionProcessorInterface.getLocationDataCount() - 1;
                    mDetailsLastCheckedIndex = mMotionProcessorInterface.getStepCounterDetailDataCount() - 1;
                    mIgnoreNextMotionProcessorResponse = false;
                    return;
                }

                mTotalSteps = mMotionProcessorInterface.getTotalSteps();
                if (Math.abs(mTotalSteps - mStepsEpoch) > 0D) {
                    mStepsEpoch = mTotalSteps;
                }

                mCumulativeElevationGain = mMotionProcessorInterface.getCumulativeElevationGain();
                if (Math.abs(mCumulativeElevationGain - mElevationGainEpoch) > 0) {
                    mElevationGainEpoch = mCumulativeElevationGain;
                }

                int lastStepIndex = mMotionProcessorInterface.getStepCounterDetailDataCount();
                int lastLocationIndex = mMotionProcessorInterface.getLocationDataCount();
                // Both indices mark the last entry already handed out, so the new count is the
                // stored size minus that index minus one. Example: mDetailsLastCheckedIndex 4 with
                // 8 details stored gives 3 new entries at indices 5 to 7, and the index then
                // becomes 7.
                int stepsCount = lastStepIndex - mDetailsLastCheckedIndex - 1;
                int locationCount = lastLocationIndex - mLocationLastCheckedIndex - 1;

                MotionProcessorStepCounterDetail[] details = null;
                MotionProcessorLocation[] locations = null;

                if (stepsCount > 0) {
                    details = new MotionProcessorStepCounterDetail[stepsCount];
                    for (int i = mDetailsLastCheckedIndex + 1, j = 0; i < lastStepIndex; ++i, ++j) {
                        details[j] = mMotionProcessorInterface.getStepCounterDetailAtIndex(i);
                    }
                    mDetailsLastCheckedIndex = lastStepIndex - 1;
                }

                if (locationCount > 0) {
                    locations = new MotionProcessorLocation[locationCount];
                    for (int i = mLocationLastCheckedIndex + 1, j = 0; i < lastLocationIndex; ++i, ++j) {
                        locations[j] = mMotionProcessorInterface.getLocationAtIndex(i);
                    }
                    mLocationLastCheckedIndex = lastLocationIndex - 1;
                }

                // only re-broadcast state changed if we have something new to propagate
                if (details != null || locations != null) {
                    try {
                        mBinder.rebroadcastStateChanged();
                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "Could not re-broadcast state changed!", t);
                    }

                    // The updater gets the totals and the new batches before listeners are called.
                    final CheckInUpdater checkInUpdater = mCheckInUpdater;
                    if (checkInUpdater != null) {
                        checkInUpdater.onNewMotionProcessorData(mTotalSteps, mCumulativeElevationGain, details, locations);
                    }
                }

                if (details != null && details.length > 0) {
                    mBinder.dispatchCallOnNewStepCounterDetailsListeners(mTotalSteps, details);
                }

                if (locations != null) {
                    mBinder.dispatchCallOnNewLocationsListeners(locations);
                }

                MotionProcessorStepCounterDetail lastDetail = mMotionProcessorInterface
                        .getStepCounterDetailAtIndex(mMotionProcessorInterface.getStepCounterDetailDataCount() - 1);

                {
                    // When the processor returns no last detail, speed and distance are shown as
                    // 0.
                    currentSpeed = lastDetail != null ? lastDetail.getSpeed() : 0;
                    cumulativeDistance = lastDetail != null ? lastDetail.getCumulativeDistance() : 0;
                }
            }

            updateNotification(currentSpeed, cumulativeDistance);
        }

        private void updateNotification(float currentSpeed, float cumulativeDistance) {
            // Nothing is posted until onStartCommand has handed over a builder. Failures are
            // logged so the handler thread keeps running.
            final NotificationCompat.Builder builder = mNotificationBuilder;
            if (builder != null) {
                try {
                    //get actual duration, preferring the active duration
                    final CheckIn checkIn = mCheckInUpdater.getCheckIn();
                    final Double duration;
                    if (checkIn != null) {
                        final Double activeDuration = checkIn.getActiveDuration();
                        duration = activeDuration != null ? activeDuration : checkIn.getDuration();
                    } else {
                        duration = null;
                    }

                    //fall back on zero if every step of the above was null
                    final double durationPrimitive = duration != null ? duration : 0.0;

                    final NotificationManager notificationManager = (NotificationManager)
                            mApplicationContext.getSystemService(NOTIFICATION_SERVICE);
                    // This uses the same id as startForeground, so it replaces the foreground
                    // notification instead of adding a second one.
                    notificationManager.notify(MOTION_MONITOR_SERVICE_ID,
                            buildForegroundNotification(builder, getUserProfile(), (int) mTotalSteps, currentSpeed,
                                    cumulativeDistance, durationPrimitive,
                                    mCheckInUpdater.isIncludingStepCounterData(),
                                    mBinder.isGPSEnabled()));
                } catch (Throwable t) {
                    // an exception in Service might crash the application
                    //catch it and handle it better here
                    Log.e(LOG_TAG, "Could not build notification!", t);
                }
            }
        }

        /**
         * Invoked when the sensor has changed.
         *
         * @param event An event of from the sensor listeners.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            // convert to "g" units
            final float aX = event.values[SensorManager.DATA_X] / 9.81F;
            final float aY = event.values[SensorManager.DATA_Y] / 9.81F;
            final float aZ = event.values[SensorManager.DATA_Z] / 9.81F;

            onSensorChangedInternal(event.timestamp, aX, aY, aZ, true);
        }

        /**
         * Internal sensor changed method.
         *
         * @param timestamp     the timestamp of the sensor event.
         * @param aX            x-axis of the accelerometer in g units.
         * @param aY            y-axis of the accelerometer in g units.
         * @param aZ            z-axis of the accelerometer in g units.
         * @param sensorUpdated <code>true</code> if the sensor has updated, <code>false</code> if
         *                      this is a watchdog update that indicates lack of other updates.
         */
        public void onSensorChangedInternal(long timestamp, float aX, float aY, float aZ, boolean sensorUpdated) {
            // assert service handler thread.
            Asserts.assertTrue("Sensor notification can only be called on mServiceHandler thread!",
                    Thread.currentThread() == getLooper().getThread());

            // mark that the sensor has delivered an update
            if (sensorUpdated) {
                mSensorDidUpdate.set(true);
            }

            // Check if Google GoogleApiClient
            boolean manualGPSTrackingEnabled = false;
            // Manual GPS tracking is reported to the processor only while the Google client is
            // connected. The LocationManager path leaves it false.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                manualGPSTrackingEnabled = true;
            }

            int desiredSampleRate;
            float desiredGPSAccuracy;
            synchronized (mMotionProcessorInterface) {
                mMotionProcessorInterface.setGPSManualTrackingEnabled(manualGPSTrackingEnabled);
                desiredSampleRate = mMotionProcessorInterface.addAccelerometerDataInput(timestamp,
                        aX, aY, aZ);
                desiredGPSAccuracy = mMotionProcessorInterface.getGPSDesiredAccuracy();
            }

            // A positive value means the processor finished a result for the samples fed so far.
            // Only then are the sensor rate, the location request and post-processing updated, and
            // the per-window sample counter restarted.
            if (desiredSampleRate > 0) {
                // Check if the current sample rate has dropped by more than one
                if (Log.isLevelLoggable((byte) 4) &&
                        mAccelerometerCurrentRate - mSensorChangeCountInSecond > 1) {
                    Log.i(LOG_TAG, "Current update rate of " + mSensorChangeCountInSecond + " " +
                            "is below norm of " + mAccelerometerCurrentRate + " - " + 1);
                }
                mSensorChangeCountInSecond = 0;
                updateSensorRate(desiredSampleRate);

                // Update the location request with the desired accuracy
                updateLocationRequest(desiredGPSAccuracy);
                handleMotionProcessorPostProcessing();
            } else {
                // count updates until the motion processor reports a result
                mSensorChangeCountInSecond++;
            }
        }

        private void updateSensorRate(int desiredSampleRate) {
            // the sensor is always sampled at the default rate; the period is given in microseconds
            int desiredRateTimestampNanos = (int) (1000000L / MotionMonitorService.DEFAULT_SAMPLE_RATE) - 1000;

            // Check to make sure the current value is different before continuing.
            if (mSensorManager != null && mAccelerometerCurrentRate != MotionMonitorService.DEFAULT_SAMPLE_RATE) {
                if (Log.isLevelLoggable((byte) 4)) {
                    Log.i(LOG_TAG, "updateSensorRate(float), desired rate: "
                            + MotionMonitorService.DEFAULT_SAMPLE_RATE + " counted update intervals: "
                            + desiredRateTimestampNanos + " microseconds");
                }
                mAccelerometerCurrentRate = MotionMonitorService.DEFAULT_SAMPLE_RATE;
                mSensorManager.unregisterListener(this);
                // Passing this handler delivers sensor events on the service handler thread. The
                // assertion in onSensorChangedInternal requires that thread.
                mSensorManager.registerListener(this, mAccelerometerSensor,
                        desiredRateTimestampNanos, this);
            }
        }

        private void updateLocationRequest(float desiredGPSAccuracy) {
            // since we now connect automatically when starting, we must check for connection
            if (!mLocationListenerConnected && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Log.d(LOG_TAG, "mGoogleApiClient: requestLocationUpdates(...)");
                mGPSAccuracy = desiredGPSAccuracy;

                // Request location updates
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(MotionMonitorService.DEFAULT_GPS_UPDATE_INTERVAL);
                locationRequest.setFastestInterval(MotionMonitorService.DEFAULT_GPS_UPDATE_INTERVAL);
                locationRequest.setSmallestDisplacement(0.0F);
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, locationRequest, mGoogleApiLocationListener, getLooper());
                mLocationListenerConnected = true;
            }

            // When reached from startLocationClient, Looper.myLooper() is the service handler
            // looper, so native fixes arrive on the same thread as sensor data.
            if (!mLocationListenerConnected && mLocationManager != null) {
                Log.d(LOG_TAG, "mLocationManager: requestLocationUpdates(...)");
                mGPSAccuracy = desiredGPSAccuracy;

                // Request location updates
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MotionMonitorService.DEFAULT_GPS_UPDATE_INTERVAL, 0,
                        mLocationManagerLocationListener, Looper.myLooper());
                mLocationListenerConnected = true;
            }
        }


        /**
         * Called when the accuracy of the registered sensor has changed.
         *
         * @param sensor the sensor affected.
         * @param accuracy the updated accuracy value.
         */
        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        }

        private UserProfile getUserProfile() {
            UserProfile userProfile = null;
            try {
                userProfile = mCheckInsSyncService != null ? mCheckInsSyncService
                        .getUserProfile() : null;
            } catch (Throwable e) {
                Log.w(LOG_TAG, "Could not get user profile!", e);
            }
            return userProfile;
        }

        private void processNewLocation(Location location) {
            // assert service handler thread.
            Asserts.assertTrue("Location notification can only be called on mServiceHandler thread!",
                    Thread.currentThread() == getLooper().getThread());
            // Add the new location
            float altitude = location.hasAltitude() ? (float) location.getAltitude() : 0.0F;
            // Altitude uncertainty is taken as 1.5 times the reported accuracy, for example 10 m
            // gives 15 m. A fix without accuracy gives 0, and a fix without altitude gives
            // altitude 0.
            float altitudeUncertainty = location.hasAccuracy() ? location.getAccuracy() * 1.5F
                    : 0.0F;

            // The arguments go longitude before latitude.
            mMotionProcessorInterface.addLocation(location.getTime(),
                    location.getLongitude(), location.getLatitude(), location.getAccuracy(),
                    altitude, altitudeUncertainty, location.getSpeed());

            // Update the location accuracy value
            mBinder.setLocationAccuracy(location.getAccuracy());
        }

        @Override
        public void onConnected(Bundle bundle) {
            Log.d(LOG_TAG, "Google Location Service: onConnected(Bundle)");
            // The stored accuracy is handed to updateLocationRequest and mGPSAccuracy is cleared;
            // the request stores the value again.
            float desiredAccuracy = mGPSAccuracy;
            mGPSAccuracy = 0f;
            updateLocationRequest(desiredAccuracy);
        }

        @Override
        public void onConnectionSuspended(int i) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d(LOG_TAG, "Google Location Service: onConnectionFailed(ConnectionResult)");
            mBinder.dispatchCallGoogleServiceOnConnectionFailedListeners(connectionResult);
        }
    }

    static {
        sDurationFormatter = new DurationFormatter();
        sSpeedFormatter = new ShortSpeedFormatter();
        sDistanceFormatter = new DynamicDistanceFormatter();
    }

    /**
     * Called by the system when the service is first started. Do not call this method directly.
     */
    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate(): pid=" + android.os.Process.myPid());
        super.onCreate();

        // Create a mServiceHandler thread.
        HandlerThread thread = new HandlerThread("MotionSensorServiceThread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // All sensor, location and motion processing runs on this background thread.
        // onStartCommand and some binder calls hand work to it through messages.
        thread.start();

        // Save the mServiceThread looper.
        mServiceLooper = thread.getLooper();

        // Binder used to share the sensor service.
        mBinder = new MotionMonitorBinder();

        // Create the handler.
        mServiceHandler = new ServiceHandler(this, mBinder, mServiceLooper);

        // Create a service connection to get check ins.
        mCheckInsSyncServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ICheckInsSyncService checkInsSyncService = ICheckInsSyncService.Stub
                        .asInterface(iBinder);
                mCheckInsSyncService = checkInsSyncService;
                // Provide the check ins sync service reference to the service handler.
                mServiceHandler.setCheckInsSyncService(mCheckInsSyncService);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mCheckInsSyncService = null;
                // reset sync service reference to the service handler.
                mServiceHandler.setCheckInsSyncService(mCheckInsSyncService);
                // if we were connected, try to re-bind to the service
                if (mCheckInsSyncServiceConnection != null) {
                    Intent checkInsSyncServiceIntent = new Intent(MotionMonitorService.this, CheckInsSyncService.class);
                    bindService(checkInsSyncServiceIntent,
                            this, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
                }
            }
        };

        // Bind to the service check in sync service.
        Intent checkInsSyncServiceIntent = new Intent(this, CheckInsSyncService.class);
        bindService(checkInsSyncServiceIntent,
                mCheckInsSyncServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);

    }

    /**
     * Bind method implementation.
     *
     * @param intent application intent.
     * @return {@link android.os.IBinder} instance.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        Log.d(LOG_TAG, "onBind()");

        return mBinder;
    }

    /**
     * Called when all clients have disconnected from this service.
     * @param intent application intent
     * @return the value returned by the super implementation.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        stopForeground(true);

        // The stop message is queued before the quit runnable, so stopArgusMotion runs on the
        // handler thread before its looper ends.
        mServiceHandler.sendEmptyMessage(MESSAGE_WHAT_STOP_ARGUS_MOTION_PROCESSOR);

        // stop the thread safely
        mServiceHandler.post(() -> mServiceLooper.quit());

        // Release the used check ins sync service.
        if (mCheckInsSyncServiceConnection != null) {
            unbindService(mCheckInsSyncServiceConnection);
            mCheckInsSyncServiceConnection = null;
            mCheckInsSyncService = null;
        }
    }

    /**
     * Gets the {@link MotionMonitorParameters} saved in shared preferences to restart
     * {@link MotionMonitorService}.
     *
     * @return {@link MotionMonitorParameters} for restarting the MotionMonitorService or
     * <code>null</code> if no restart is required.
     */
    private MotionMonitorParameters getRestartParameters(final SharedPreferences preferences) {
        final MotionMonitorParameters savedParameters =
                MotionMonitorParameters.fromSharedPreferences(preferences);
        final ICheckIn savedCheckIn = savedParameters != null ? savedParameters.getInitialCheckIn() : null;

        MotionMonitorParameters restartCheckIn = null;
        int restartsCount;

        // check that we have check in that was saved to shared preferences
        if (savedCheckIn != null) {
            // if we have a checkIn that is less than 5 minutes old, treat it as persisted
            final long createdTimeMillis = savedCheckIn.getTimeStamp();
            // Only a CheckIn stamped within 5 minutes (300000 ms) of now is restored. Anything
            // older returns null, so nothing restarts.
            if (createdTimeMillis + 5 * 60 * 1000 >= System.currentTimeMillis()) {
                // re-created persisted CheckIn (if required), this is required in case of
                // saved CheckIn not being instance of CheckIn.
                CheckIn checkIn;
                boolean changesDone;
                if (savedCheckIn instanceof CheckIn) {
                    // we have matching instance from shared preferences
                    checkIn = (CheckIn) savedCheckIn;
                    changesDone = false;
                } else {
                    // create fake instance
                    checkIn = new CheckIn(savedCheckIn.getPrimaryValues(), savedCheckIn.getSecondaryValues());
                    changesDone = true;
                }

                // handle restart propagation
                restartsCount = 1;
                // restarts_count starts at 1 and grows by one per restore, for example 2 becomes
                // 3.
                if (checkIn.containsProperty("restarts_count")) {
                    // increment property
                    restartsCount = checkIn.getPropertyAsInteger("restarts_count") + 1;
                }
                checkIn.setProperty("restarts_count", restartsCount);

                // build new restart parameters if the CheckIn had to be re-created
                if (changesDone) {
                    restartCheckIn = new MotionMonitorParameters(
                            savedParameters.isGPSEnabled(), savedParameters.isStepCounterEnabled(),
                            savedParameters.isHeartRateEnabled(), checkIn, savedParameters.isLogMovement());
                } else {
                    restartCheckIn = savedParameters;
                }
            }
        }

        return restartCheckIn;
    }


    /**
     * {@inheritDoc}
     *
     * @param intent the parameter may be null if the service is restarted by the system
     * @see {@link MotionMonitorService}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand(Intent, int, int)");
        super.onStartCommand(intent, flags, startId);

        try {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    MotionMonitorService.SHARED_PREFERENCES_MOTION_MONITOR_SERVICE, Context.MODE_PRIVATE);
            // A stored CheckIn URI marks a session that was running when the process died.
            boolean restoring = sharedPreferences
                    .getString(MotionMonitorService.SHARED_PREFERENCES_PARAMETER_CHECK_IN_FILE_URI, null) != null;
            //ignore intent if null and 'restoring' from process death
            if (intent == null && !restoring) {
                // A sticky restart with nothing to restore does nothing.
                return Service.START_STICKY;
            }

            // A null intent at this point is a sticky restart with a saved session, and it is
            // treated as a start.
            final String actionType = intent == null ? ACTION_START_ARGUS_MOTION_PROCESSOR :
                    intent.getStringExtra(ACTION_PARAMETER_ACTION_TYPE);

            if (actionType != null) {
                Log.d(LOG_TAG, "onStartCommand() with action: " + actionType);

                MotionMonitorParameters restartParameters = null;

                switch (actionType) {
                    case ACTION_START_ARGUS_MOTION_PROCESSOR:
                        // Saved parameters win over the intent extras, so a restore resumes the
                        // persisted session.
                        restartParameters = getRestartParameters(sharedPreferences);
                        Log.d(LOG_TAG, "Restart parameters: " + restartParameters);

                        if (restartParameters == null && intent != null) {
                            restartParameters = intent
                                    .getParcelableExtra(ACTION_PARAMETER_MOTION_MONITOR_PARAMETERS);
                        }

                        if (restartParameters != null) {
                            //check to ensure we only send one start to the motion processor
                            if (mBinder.setState(State.LAUNCHING)) {
                                //set up notification in case tracking is paused/stopped,
                                // its builder must be accessible by handler
                                final NotificationCompat.Builder builder =
                                        ArgusNotificationManager.createNotificationBuilder(this,
                                                NOTIFICATION_CHANNEL_ID);
                                // The foreground notification is posted before the handler starts
                                // work, and the same builder is reused for later updates.
                                startForeground(MOTION_MONITOR_SERVICE_ID, buildForegroundNotification
                                        (builder,null, 0, 0F, 0F, 0, false, false));
                                mServiceHandler.setNotificationBuilder(builder);


                                // Parameters are saved before the start is queued, so a process
                                // death after this point can be restored.
                                restartParameters.toSharedPreferences(sharedPreferences);

                                final Message message = mServiceHandler.obtainMessage();
                                message.what = MESSAGE_WHAT_START_ARGUS_MOTION_PROCESSOR;
                                message.obj = restartParameters;
                                mServiceHandler.sendMessage(message);
                            }
                        } else {
                            // This is accepted only from IDLE or STOPPING.
                            mBinder.setState(State.IDLE);
                        }
                        break;
                    case ACTION_STOP_ARGUS_MOTION_PROCESSOR: {
                        stopForeground(true);

                        // stopSelf runs even when the STOPPING move is rejected.
                        if (mBinder.setState(State.STOPPING)) {
                            // Clearing every preference removes the saved URI, so a later sticky
                            // restart does not restore this session.
                            sharedPreferences.edit().clear().apply();
                            mServiceHandler.sendEmptyMessage(MESSAGE_WHAT_STOP_ARGUS_MOTION_PROCESSOR);
                        }

                        // stop the service.
                        stopSelf();
                        break;
                    }

                    case ACTION_PAUSE_ARGUS_MOTION_PROCESSOR: {
                        if (mBinder.setState(State.PAUSING)) {
                            mServiceHandler.sendEmptyMessage(MESSAGE_WHAT_PAUSE_ARGUS_MOTION_PROCESSOR);
                        }
                        break;
                    }

                    case ACTION_RESUME_ARGUS_MOTION_PROCESSOR: {
                        if (mBinder.setState(State.RESUMING)) {
                            mServiceHandler.sendEmptyMessage(MESSAGE_WHAT_RESUME_ARGUS_MOTION_PROCESSOR);
                        }
                    }
                    break;
                    default:
                        Log.e(LOG_TAG, "Unknown action type \"" + actionType + "\"!");
                }
            } else {
                Log.w(LOG_TAG, "onStartCommand() without action!");
            }
        } catch (Throwable t) {
            // Any failure is logged, and the service still returns START_STICKY.
            Log.w(LOG_TAG, "Error while executing startCommand!", t);
        }

        return Service.START_STICKY;
    }

    /**
     * Use context and action only.
     */
    public static void startWithAction(final Context context, final String action) {
        final Bundle data = new Bundle();
        data.putString(ACTION_PARAMETER_ACTION_TYPE, action);
        final Intent intent = new Intent(context, MotionMonitorService.class);
        intent.putExtras(data);
        context.startService(intent);
    }

    /**
     * Use this method to start service.
     */
    public static void start(final Context context, final MotionMonitorParameters params, final String action) {
        // The parameters are read only for the start action, and only when no saved session can be
        // restored.
        final Bundle data = new Bundle();
        data.putParcelable(ACTION_PARAMETER_MOTION_MONITOR_PARAMETERS, params);
        data.putString(ACTION_PARAMETER_ACTION_TYPE, action);
        final Intent intent = new Intent(context, MotionMonitorService.class);
        intent.putExtras(data);
        context.startService(intent);
    }

    /**
     * Use this method to stop service.
     *
     * @param context given context.
     */
    public static void stop(final Context context) {
        final Bundle data = new Bundle();
        data.putString(ACTION_PARAMETER_ACTION_TYPE, ACTION_STOP_ARGUS_MOTION_PROCESSOR);
        final Intent intent = new Intent(context, MotionMonitorService.class);
        intent.putExtras(data);
        context.startService(intent);
    }
}
