/*
 * Derives step frequency, distance, speed and MET values from step counts, time intervals and a
 * user's stride lengths. Each calculation picks a running or a walking stride via isRunning, so
 * the threshold there decides which stride every distance and speed uses. The timestamp overloads
 * take milliseconds and convert them to seconds before delegating.
 */
package com.tellalio.android.argus.utils;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.datetime.DateUtils;

public class StepsStatisticsCalculator {

    private StepsStatisticsCalculator() {
    }

    /**
     * Timestamps are in milliseconds: 300 steps from 0 to 120000 gives 120 s and 2.5 steps per
     * second.
     */
    public static float computeStepsFrequency(int numberOfSteps, long intervalStart,
            long intervalEnd) {
        final long interval = intervalEnd - intervalStart;
        final double intervalInSeconds = interval / 1000.0;
        return computeStepsFrequency(numberOfSteps, intervalInSeconds);
    }

    public static float computeDistance(UserProfile userProfile, int numberOfSteps,
                                        long intervalStart, long intervalEnd) {
        final long interval = intervalEnd - intervalStart;
        final double intervalInSeconds = interval / 1000.0;
        return computeDistance(userProfile, numberOfSteps, intervalInSeconds);
    }

    /**
     * The threshold is 150 steps per DateUtils.SECONDS_IN_MINUTE seconds; a frequency exactly at
     * the threshold counts as walking.
     */
    public static boolean isRunning(double stepsFrequencyPerSecond) {
        return stepsFrequencyPerSecond > 150.0 / DateUtils.SECONDS_IN_MINUTE;
    }

    /**
     * Without a profile, both strides use the default. With one, the walking stride is the
     * approximation when automatic calculation is enabled, otherwise the stored value with the
     * approximation as fallback. A zero or negative interval gives 0.
     */
    public static float computeDistance(UserProfile userProfile, int numberOfSteps, double interval) {
        double runningStrideLength = UserProfile.Companion.getDefaultStrideLength();
        double walkingStrideLength = UserProfile.Companion.getDefaultStrideLength();

        if (userProfile != null) {
            runningStrideLength = userProfile.getAutomaticRunningStrideLength();
            walkingStrideLength = userProfile.isAutomaticStrideCalculationEnabled(true)
                    ? userProfile.computeApproximateWalkingStrideLength()
                    : userProfile.getWalkingStrideLength(userProfile.computeApproximateWalkingStrideLength());
        }

        double distanceResult = 0;
        if (interval > 0) {
            final float stepsFrequencyPerSecond = computeStepsFrequency(numberOfSteps, interval);
            double strideLength = isRunning(stepsFrequencyPerSecond)
                    ? runningStrideLength
                    : walkingStrideLength;
            // Distance is stride times steps, in whatever unit the stride lengths carry.
            distanceResult = strideLength * numberOfSteps;
        }

        return (float) distanceResult;
    }

    /**
     * Unlike computeDistance, this method has no null check, so user must be non-null.
     */
    public static float computeDistanceFromStepsFrequency(final float stepsFrequencyPerSecond,
            final int numberOfSteps, UserProfile user) {
        double stepsLength;
        double runningStrideLength = user.getRunningStrideLengthOrDefault();
        double walkingStrideLength = user.getWalkingStrideLengthOrDefault();
        stepsLength = isRunning(stepsFrequencyPerSecond)
                ? runningStrideLength
                : walkingStrideLength;
        return (float) (stepsLength * numberOfSteps);
    }

    /**
     * Feeds the speed in mph through a fixed weighted sum of coefficients and clamps the result
     * below at 1. For 2 mph the weights are 1, 3, 5, 7 and 9, giving about 2.74.
     */
    public static float computeMetFromStepsFrequency(final float stepsFrequencyPerSecond,
            final UserProfile user) {
        double speed =
                computeSpeedFromStepsFrequency(stepsFrequencyPerSecond, user);
        // Treats speed as metres per second; one mile per hour is 0.44704 m/s.
        double speedMph = speed / 0.44704;

        final double[] polyCoefficients =
                new double[] {-0.000361510301913, 0.014756633080024, -0.211029809107955,
                        1.254365611786121, -1.255714894083003, 1.191652301433052};

        // each further coefficient is weighted by a term that grows by the speed in mph
        double term = speedMph + 1;
        // Constant coefficient plus the next coefficient at weight 1.
        double met = polyCoefficients[5] + polyCoefficients[4] * 1;
        met += polyCoefficients[3] * term;
        term += speedMph;
        met += polyCoefficients[2] * term;
        term += speedMph;
        met += polyCoefficients[1] * term;
        term += speedMph;
        met += polyCoefficients[0] * term;

        if (met < 1) {
            met = 1;
        }

        return (float) met;
    }

    /**
     * Speed is steps per second times stride length; a null user falls back to the default
     * strides.
     */
    private static float computeSpeedFromStepsFrequency(
            final float stepsFrequencyPerSecond, final UserProfile user
    ) {
        double strideLengthWhileRunning = UserProfile.Companion.getDefaultStrideLength();
        double strideLengthWhileWalking = UserProfile.Companion.getDefaultStrideLength();

        if (user != null) {
            strideLengthWhileRunning = user.getRunningStrideLengthOrDefault();
            strideLengthWhileWalking = user.getWalkingStrideLengthOrDefault();
        }

        final double strideLength =
                isRunning(stepsFrequencyPerSecond)
                        ? strideLengthWhileRunning
                        : strideLengthWhileWalking;

        return (float) (stepsFrequencyPerSecond * strideLength);
    }

    /**
     * A zero or negative interval yields 0 instead of dividing by it.
     */
    public static float computeStepsFrequency(int numberOfSteps, double interval) {
        float stepsFrequencyPerSecond = 0;
        if (interval > 0) {
            stepsFrequencyPerSecond = (float) (numberOfSteps / interval);
        }
        return stepsFrequencyPerSecond;
    }

}
