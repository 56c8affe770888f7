/*
 * Wraps a native motion-processing library, loaded when the class initializes, behind one shared
 * Java object. Accelerometer samples and locations are passed to native code, and each is also
 * written as a CSV line to a log writer that opens on the first input. Step-detail records,
 * locations and cumulative totals are read back by index or by getter. reset() stores the current
 * totals as offsets, and later getters pass them to native code so results count from that reset.
 * getInstance publishes the instance with double-checked locking, and forceNew replaces it.
 */
package com.tellalio.matlab;

import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.logs.LogsStorageService;
import com.tellalio.android.argus.logs.LogsStorageServiceImpl;
import com.tellalio.android.argus.utils.Log;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton that encapsulates the Motion Processor interface.
 */
public final class MotionProcessorInterface {

    private static final String LOG_TAG = "MotionProcessorInterface";

    /* Motion sensor types */
    private static final int TYPE_ACCELEROMETER = 0;

    static {
        // Runs once when the class initializes, so the library is loaded before any native method
        // below can be called.
        System.loadLibrary("motion-processor-interface");
    }

    /**
     * Singleton instance.
     */
    private static volatile MotionProcessorInterface sMotionProcessorInterface = null;

    /**
     * Cumulative total steps offset, used to reset the cumulative total steps back to zero.
     */
    private double mResetTotalStepsOffset = 0;

    /**
     * Sensor event time offset, used to reset the Sensor event time back to zero.
     */
    private long mResetSensorEventTimeOffsetInMilliseconds = 0;

    /**
     * Cumulative elevation gain, used to reset the cumulative elevation gain by Motion Processor back to zero.
     */
    private float mResetCumulativeElevationGainOffset = 0;

    /**
     * Cumulative distance taken from the last step-detail record at reset, passed to the native
     * step-detail getter.
     */
    private float mResetCumulativeDistanceOffset = 0;

    /**
     * Opened lazily by the first accelerometer or location input and closed by reset(); null while
     * closed or after a failed open.
     */
    private PrintWriter mWriter;
    private LogsStorageService logsStorageService = new LogsStorageServiceImpl();

    /**
     * Private constructor, initialize the native Motion Processor.
     */
    private MotionProcessorInterface() {
        // Passes a null configuration, and the String that nativeInit returns is not used.
        nativeInit(null);
    }

    /**
     * With forceNew true, every call builds and publishes a new instance, replacing the stored
     * one; callers that hold the old reference keep using it.
     */
    public static final MotionProcessorInterface getInstance(boolean forceNew) {
        /* If the singleton instance does not exist or a new one is requested, instantiate it. */
        if (sMotionProcessorInterface == null || forceNew) {
            synchronized (MotionProcessorInterface.class) {
                // The check is repeated under the lock so that two threads that both saw null
                // create only one instance.
                if (sMotionProcessorInterface == null || forceNew) {
                    sMotionProcessorInterface = new MotionProcessorInterface();
                }
            }
        }

        return sMotionProcessorInterface;
    }

    /**
     * Errors on flush or close are only logged, and mWriter is set to null either way so the next
     * input opens a new file.
     */
    private void closeWriter() {
        if (mWriter != null) {
            try {
                mWriter.flush();
                mWriter.close();
            } catch (Throwable e) {
                Log.e(LOG_TAG, e);
            }
            mWriter = null;
        }
    }

    /**
     * If opening fails, mWriter stays null and the next input tries again.
     */
    private void createNewWriter() {
        closeWriter();
        try {
            mWriter = logsStorageService.createMotionProcessorSensonsLogFilePathFileWriter();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not create log file!", e);
        }
    }

    public int addAccelerometerDataInput(double timestampInMicroseconds, float xAxisAcceleration, float yAxisAcceleration, float zAxisAcceleration) {

        double timestampInMilliseconds = timestampInMicroseconds / 1e6;

        // Zero marks the offset as unset, so the first sample after construction or reset fixes it
        // as wall clock minus sample time: a wall clock of 1,000,000 with a sample time of 400
        // gives 999,600, and a later sample at 500 is logged as 1,000,100.
        if (mResetSensorEventTimeOffsetInMilliseconds == 0) {
            mResetSensorEventTimeOffsetInMilliseconds = System.currentTimeMillis() - (long) timestampInMilliseconds;
        }

        // The native result is returned unchanged, and failures in the logging below do not affect
        // it.
        int result = nativeAddInput(TYPE_ACCELEROMETER, timestampInMilliseconds, xAxisAcceleration, yAxisAcceleration, zAxisAcceleration);
        if (mWriter == null) {
            createNewWriter();
        }

        try {
            if (mWriter != null) {
                // Locale.US keeps a dot as the decimal separator so commas stay field delimiters;
                // the row is the shifted time truncated to long, type 1, a run of zero fields and
                // the three axes.
                mWriter.printf(Locale.US, "%d,1,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,%f,%f,%f\n", (long) (mResetSensorEventTimeOffsetInMilliseconds + timestampInMilliseconds), xAxisAcceleration, yAxisAcceleration, zAxisAcceleration);
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not write to log file!", e);
        }
        return result;
    }

    /**
     * A null profile is ignored and no user data reaches native code.
     */
    public void setUserProfile(UserProfile userProfile) {
        if (userProfile != null) {
            /* Set user age in years. */
            double ageInYears = UserProfile.DefaultValues.INSTANCE.getAGE_YEARS();
            Date dateOfBirth = userProfile.getBirthday();
            if (dateOfBirth != null) {
                // A birthday that lies exactly 30 × 365.25 days in the past gives 30.0 years; a
                // birthday in the future gives a negative value and keeps the default age.
                long ageInMilliseconds = System.currentTimeMillis() - dateOfBirth.getTime();
                if (ageInMilliseconds > 0) {
                    /* Age in years = Age in milliseconds / Number of milliseconds in 365.25 days. */
                    ageInYears = ageInMilliseconds / (365.25 * 24 * 60 * 60 * 1e3);
                }
            }

            /* Set user gender. */
            boolean isMale = (userProfile.getGender() == Gender.MALE);

            /* Set user height, only values between 0.2 and 3.64 meters are accepted. */
            double heightInMeters = UserProfile.DefaultValues.INSTANCE.getHEIGHT();
            // A null height, or one outside 0.2 to 3.64, keeps the default; for example 180 is
            // rejected and the default is used instead.
            if ((userProfile.getHeight() != null)
                    && (userProfile.getHeight() >= 0.2)
                    && (userProfile.getHeight() <= 3.64)) {
                heightInMeters = userProfile.getHeight();
            }

            /* Set user weight. */
            double weightInKilograms = userProfile.getWeightOrDefault();

            /* Set user runner status, defaults to non-athlete. */
            boolean isAthlete = false;

            /* Set whether or not to use manual stride calculation, defaults to automatic stride calculation. */
            boolean useMotionProcessorStrideCalculation = !userProfile.isAutomaticStrideCalculationEnabled(true);

            /* Set user walking and running stride lengths, falling back to the approximate ones. */
            double runningStrideLengthInMeters = userProfile.getRunningStrideLength(userProfile.computeApproximateRunningStrideLength());
            double walkingStrideLengthInMeters = userProfile.getWalkingStrideLength(userProfile.computeApproximateWalkingStrideLength());

            // Every profile value reaches native code in this one call, so a field cannot be
            // updated alone.
            nativeSetUserData(ageInYears, isMale, heightInMeters, weightInKilograms, isAthlete, useMotionProcessorStrideCalculation, runningStrideLengthInMeters, walkingStrideLengthInMeters);
        }
    }

    public int getStepCounterDetailDataCount() {
        return nativeStepCounterDetailDataCount();
    }

    public int getStepCounterDetailDataMinimumAvailableIndex() {
        // An index i maps to effective index i + offset, so the smallest valid index is the
        // negated native offset: an offset of -10 makes index 10 the first record.
        return -nativeStepCounterDetailDataIndexOffset();
    }

    public int getLocationDataCount() {
        return nativeLocationDataCount();
    }

    public int getLocationDataMinimumAvailableIndex() {
        return -nativeLocationDataIndexOffset();
    }

    /**
     * Get the cumulative elevation gain since the last reset.
     *
     * @return A single precision floating point value representing the cumulative elevation gain.
     */
    public float getCumulativeElevationGain() {
        return nativeGetCumulativeElevationGain(mResetCumulativeElevationGainOffset);
    }

    /**
     * Maps a caller's index onto the native 0..count-1 range and throws IndexOutOfBoundsException
     * when it falls outside; with offset -10 and count 3, indices 10 to 12 map to 0 to 2.
     */
    private int getEffectiveIndexOrThrowOutOfBoundsException(int index, int indexOffset, int count) {
        int effectiveIndex = index + indexOffset;

        if ((effectiveIndex < 0) || (effectiveIndex >= count)) {
            throw new IndexOutOfBoundsException("Index " + index + " is out of its bounds: <" + (-indexOffset) + "," + (count - 1) + ">!");
        }

        return effectiveIndex;
    }

    public void addLocation(long locationTime, double locationLatitude, double locationLongitude, float locationAltitude, float locationAccuracy, float locationSpeed, float locationBearing) {
        // Data goes to native code before it is logged, so a logging error cannot keep a location
        // from the processor.
        nativeAddLocation(locationTime, locationLatitude, locationLongitude, locationAltitude, locationAccuracy, locationSpeed, locationBearing);

        if (mWriter == null) {
            createNewWriter();
        }

        try {
            // The location time is written as given, with no sensor time offset; the type field is
            // 2.
            mWriter.printf(Locale.US, "%d,2,%f,%f,%f,%f,%f,%f,0.0\n", locationTime, locationLatitude, locationLongitude, locationAltitude, locationAccuracy, locationSpeed, locationBearing);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not write to log file!", e);
        }
    }

    public MotionProcessorStepCounterDetail getStepCounterDetailAtIndex(int index) {
        int effectiveIndex = getEffectiveIndexOrThrowOutOfBoundsException(index, nativeStepCounterDetailDataIndexOffset(), nativeStepCounterDetailDataCount());

        // Passes the stored time and distance offsets, so each record is reported relative to the
        // last reset.
        return nativeGetStepCounterDetailDataAtEffectiveIndex(effectiveIndex, mResetSensorEventTimeOffsetInMilliseconds, mResetCumulativeDistanceOffset);
    }

    public MotionProcessorLocation getLocationAtIndex(int index) {
        int effectiveIndex = getEffectiveIndexOrThrowOutOfBoundsException(index, nativeLocationDataIndexOffset(), nativeLocationDataCount());

        return nativeGetLocationDataAtEffectiveIndex(effectiveIndex);
    }

    /**
     * Get the cumulative total steps. The Step Counter Algorithm continuously calculates the user's cumulative total steps, this is resettable in {@link #reset()}.
     *
     * @return A double precision floating point value representing the total cumulative steps since the last reset.
     */
    public double getTotalSteps() {
        return nativeGetTotalSteps(mResetTotalStepsOffset);
    }

    public float getGPSDesiredAccuracy() {
        return nativeGetGPSDesiredAccuracy();
    }

    public boolean isGPSManualTrackingEnabled() {
        return nativeGetGPSManualTracking();
    }

    public void setGPSManualTrackingEnabled(boolean enabled) {
        nativeSetGPSManualTracking(enabled);
    }

    public void reset() {
        closeWriter();
        // Zeroing the offset first makes getTotalSteps read the native total without the previous
        // reset's offset, and that value becomes the new offset.
        mResetTotalStepsOffset = 0;
        mResetTotalStepsOffset = getTotalSteps();
        // Zero marks the time offset as unset, so the next accelerometer sample recomputes it.
        mResetSensorEventTimeOffsetInMilliseconds = 0L;
        mResetCumulativeElevationGainOffset = 0;
        mResetCumulativeElevationGainOffset = getCumulativeElevationGain();
        // Zeroed before the last record is read, so that record's cumulative distance is fetched
        // without the old distance offset.
        mResetCumulativeDistanceOffset = 0;

        int count = getStepCounterDetailDataCount();
        // The last valid index is the minimum index plus count minus one; a minimum of 10 with a
        // count of 3 gives 12.
        int last = getStepCounterDetailDataMinimumAvailableIndex() + count - 1;

        // With no records, the distance offset stays zero.
        if (count > 0) {
            mResetCumulativeDistanceOffset = getStepCounterDetailAtIndex(last).getCumulativeDistance();
        }
    }

    /**
     * The native methods are static and take no instance, so every Java instance calls the same
     * native entry points; only the offsets and the writer belong to an instance.
     */
    private final static native String nativeInit(String configuration);

    private final static native int nativeAddInput(int sensorType, double timestampInMilliseconds, float xAxisAcceleration, float yAxisAcceleration, float zAxisAcceleration);

    private final static native void nativeAddLocation(long locationTime, double locationLatitude, double locationLongitude, float locationAltitude, float locationAccuracy, float locationSpeed, float locationBearing);

    private final static native void nativeSetUserData(double ageInYears, boolean isMale, double heightInMeters, double weightInKilograms, boolean isAthlete, boolean useMotionProcessorStrideCalculation, double runningStrideLengthInMeters, double walkingStrideLengthInMeters);

    private final static native int nativeStepCounterDetailDataCount();

    private final static native int nativeStepCounterDetailDataIndexOffset();

    private final static native int nativeLocationDataCount();

    private final static native int nativeLocationDataIndexOffset();

    private final static native MotionProcessorStepCounterDetail nativeGetStepCounterDetailDataAtEffectiveIndex(int effectiveIndex, long sensorEventTimeOffsetInMilliseconds, float cumulativeDistanceOffsetInMeters);

    private final static native MotionProcessorLocation nativeGetLocationDataAtEffectiveIndex(int effectiveIndex);

    private final static native float nativeGetCumulativeElevationGain(float cumulativeElevationGainOffsetInMeters);

    private final static native double nativeGetTotalSteps(double cumulativeTotalStepsOffset);

    private final static native float nativeGetGPSDesiredAccuracy();

    private final static native boolean nativeGetGPSManualTracking();

    private final static native void nativeSetGPSManualTracking(boolean enabled);

}
