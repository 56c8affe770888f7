/*
 * Holds four recording switches and a starting check-in, and carries them two ways: as a
 * Parcelable between components, and as shared preferences with one key per field. The reading
 * constructor must read in the order writeToParcel writes. In preferences the check-in is stored
 * as JSON, and the GPS key marks that anything has been saved.
 */
package com.tellalio.android.argus.sensor;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

/**
 * What a motion recording measures (GPS, steps, heart rate, movement log) and the check-in it starts from. Kept in
 * shared preferences so that a recording can be restarted after the service was killed.
 */
public class MotionMonitorParameters implements Parcelable {
    private static final String LOG_TAG = MotionMonitorParameters.class.getSimpleName();
    /**
     * KEY_GPS also serves as the presence marker that fromSharedPreferences checks.
     */
    private static final String KEY_GPS = "MotionMonitorParameters.gps";
    private static final String KEY_STEPS = "MotionMonitorParameters.steps";
    private static final String KEY_HEART_RATE = "MotionMonitorParameters.heartRate";
    private static final String KEY_LOG_MOVEMENT = "MotionMonitorParameters.logMovement";
    private static final String KEY_CHECK_IN = "MotionMonitorParameters.checkIn";

    private final boolean gpsEnabled;
    private final boolean stepCounterEnabled;
    private final boolean heartRateEnabled;
    private final ICheckIn initialCheckIn;
    private final boolean logMovement;

    public MotionMonitorParameters(boolean gpsEnabled, boolean stepCounterEnabled, boolean heartRateEnabled,
                                   ICheckIn initialCheckIn, boolean logMovement) {
        this.gpsEnabled = gpsEnabled;
        this.stepCounterEnabled = stepCounterEnabled;
        this.heartRateEnabled = heartRateEnabled;
        this.initialCheckIn = initialCheckIn;
        this.logMovement = logMovement;
    }

    /**
     * Reads in the order writeToParcel writes: three switches, the check-in, then logMovement;
     * Java evaluates the arguments left to right, which keeps that order. CheckIn's class loader
     * lets readParcelable recreate the check-in.
     */
    protected MotionMonitorParameters(Parcel in) {
        this(in.readInt() != 0, in.readInt() != 0, in.readInt() != 0,
                in.readParcelable(CheckIn.class.getClassLoader()), in.readInt() != 0);
    }

    public boolean isGPSEnabled() {
        return gpsEnabled;
    }

    public boolean isStepCounterEnabled() {
        return stepCounterEnabled;
    }

    public boolean isHeartRateEnabled() {
        return heartRateEnabled;
    }

    public ICheckIn getInitialCheckIn() {
        return initialCheckIn;
    }

    public boolean isLogMovement() {
        return logMovement;
    }

    /** The parameters saved by {@link #toSharedPreferences}, or null when none are saved. */
    public static MotionMonitorParameters fromSharedPreferences(SharedPreferences preferences) {
        // Only KEY_GPS is checked; once it exists, any other switch that is missing falls back to
        // false.
        if (!preferences.contains(KEY_GPS)) return null;
        ICheckIn checkIn = null;
        String json = preferences.getString(KEY_CHECK_IN, null);
        if (json != null) {
            try {
                // Parsed as the concrete CheckIn class, since ICheckIn is an interface and cannot
                // be the target type.
                checkIn = ObjectMapperProvider.getSharedJsonInstance().readValue(json, CheckIn.class);
            } catch (Exception e) {
                // A check-in that fails to parse is logged and dropped, so the parameters still
                // come back, with a null check-in.
                Log.e(LOG_TAG, "Could not read the saved check-in", e);
            }
        }
        return new MotionMonitorParameters(preferences.getBoolean(KEY_GPS, false), preferences.getBoolean(KEY_STEPS, false),
                preferences.getBoolean(KEY_HEART_RATE, false), checkIn, preferences.getBoolean(KEY_LOG_MOVEMENT, false));
    }

    public void toSharedPreferences(SharedPreferences preferences) {
        String json = null;
        if (initialCheckIn != null) {
            try {
                // Serialized from the object's runtime type; fromSharedPreferences reads the JSON
                // back as CheckIn.
                json = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(initialCheckIn);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not save the check-in", e);
            }
        }
        // putString with a null value removes the key, so a null or unserializable check-in clears
        // any saved earlier. apply commits the change in memory at once and writes to disk in the
        // background.
        preferences.edit()
                .putBoolean(KEY_GPS, gpsEnabled)
                .putBoolean(KEY_STEPS, stepCounterEnabled)
                .putBoolean(KEY_HEART_RATE, heartRateEnabled)
                .putBoolean(KEY_LOG_MOVEMENT, logMovement)
                .putString(KEY_CHECK_IN, json)
                .apply();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gpsEnabled ? 1 : 0);
        dest.writeInt(stepCounterEnabled ? 1 : 0);
        dest.writeInt(heartRateEnabled ? 1 : 0);
        // Sits between the switches and logMovement; changing this order needs the same change in
        // the Parcel constructor.
        dest.writeParcelable(initialCheckIn, flags);
        dest.writeInt(logMovement ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MotionMonitorParameters> CREATOR = new Creator<MotionMonitorParameters>() {
        @Override
        public MotionMonitorParameters createFromParcel(Parcel in) {
            return new MotionMonitorParameters(in);
        }

        @Override
        public MotionMonitorParameters[] newArray(int size) {
            return new MotionMonitorParameters[size];
        }
    };
}
