package com.tellalio.android.argus.utils;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CaloriesCountingMethod;
import com.tellalio.android.argus.api.model.CaloriesCountingMethodType;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calculates calories for given check-in.
 * Uses MET values from given ActivityDefinition.
 */
public class CheckInCaloriesStatisticsCalculator {

    private final UserProfile userProfile;
    private double met;
    private final double[] metSpeed = new double [3];
    private final double[] metArray = new double [3];
    private CaloriesCountingMethodType methodType;

    public CheckInCaloriesStatisticsCalculator(UserProfile userProfile, ActivityDefinition activityDefinition) {
        this.userProfile = userProfile;

        if (activityDefinition == null) {
            throw new NullPointerException("ActivityDefinition cannot be null!");
        }

        CaloriesCountingMethod caloriesCountingMethod = activityDefinition.getCaloriesCountingMethod();
        this.methodType = caloriesCountingMethod != null ?
                caloriesCountingMethod.getMethodType() : CaloriesCountingMethodType.MET;
        this.met = activityDefinition.getMet();

        this.metArray[0] = activityDefinition.getMetLow();
        this.metArray[1] = activityDefinition.getMetMedium();
        this.metArray[2] = activityDefinition.getMetHigh();
        // Forces high above low so that the MET range is positive. Example: low 3, high 3 becomes
        // high 3.0001.
        if (this.metArray[0] >= this.metArray[2])
        {
         this.metArray[2] = this.metArray[0] + 0.0001;   
        }
        
        this.metSpeed[0] = activityDefinition.getSpeedMetLow();
        this.metSpeed[1] = activityDefinition.getSpeedMetMedium();
        this.metSpeed[2] = activityDefinition.getSpeedMetHigh();
        // Keeps the speed range non-zero, because speedToMet divides by it.
        if (this.metSpeed[0] >= this.metSpeed[2])
        {
            this.metSpeed[2] = this.metSpeed[0] + 0.0001; 
        }
    }

    /**
     * Interpolates a MET value from the given speed.
     * @param curSpeed speed
     * @return met
     */

    protected double speedToMet(double curSpeed) {
        double res;
        // A zero low speed means there is no speed table, so the midpoint of low and high MET is
        // used. The medium entries are never read.
        if (this.metSpeed[0] == 0)
        {
            res = ((this.metArray[0] + this.metArray[2]) / 2);
        }

        else
        {
            res =  curSpeed - this.metSpeed[0];
            // Linear interpolation between low and high, floored at 0. Example: speeds 1..3, METs
            // 2..6, speed 2 gives 1 * (4 / 2) + 2 = 4.
            res = Math.max(res * ((this.metArray[2] - this.metArray[0] ) / (this.metSpeed[2] - this.metSpeed[0])) + this.metArray[0], (double)0);
            // Capped at twice the high MET, e.g. 12 for a high of 6.
            res = Math.min(this.metArray[2] * 2, res);
        } 
        return res;
    }


    /**
     * Computes calories with MET method.
     */
    private Float computeCaloriesWithMetMethod(UserProfile user, ICheckIn checkIn) {
        Float distance = checkIn.getDistance();
        if (distance == null) {
            distance = 0F;
        }

        Double duration = checkIn.getActiveDuration();

        if (duration == null) {
            // Fall back to the total duration.
            duration = checkIn.getDuration();
            if (duration == null) {
                duration = 0d;
            }
        }

        double speed = 0.0;
        // Speed is distance per second of duration. Zero or missing duration leaves speed at 0.
        if (duration > 0) {
            speed = (distance / duration);
        }

        double met = this.met;
        // Any positive speed replaces the definition's fixed MET.
        if (speed > 0) {
            met = speedToMet(speed);
        }

        Float calories = null;
        // A non-positive MET yields null, not 0.
        if (met > 0) {
            calories = computeCalories(user, (float) met, duration.doubleValue());
        }

        return calories;
    }

    /**
     * Computes calories with RUNNING method.
     * Distance must be measured in meters
     */
    private Float computeCaloriesWithRunMethod(ICheckIn checkIn) {
        Float distance = checkIn.getDistance();

        if (distance == null) {
            distance = 0F;
        }
        double weightKg = userProfile != null ? userProfile.getWeightOrDefault() : UserProfile.DefaultValues.INSTANCE.getWEIGHT();
        final double weightKgIfWentWrong = 1d;
        // Weights below 1 kg are replaced by the default weight.
        if (weightKg < weightKgIfWentWrong) {
            weightKg = UserProfile.DefaultValues.INSTANCE.getWEIGHT();
        }
        final double a = 0.84d;
        final double t = 0.95d;
        final double RQ = 1.07d;

        // Example: 70 kg and 5000 m gives (0.95 * 70 + 0.84) * 5 * 1.07, about 360.3 kcal.
        double kCalories = ((t * weightKg) + a) * (distance / 1000.0f) * RQ;
        return kCalories > 0 ? (float)kCalories : null;
    }

    public Float computeCalories(UserProfile user, ICheckIn checkIn) {
        Float calories = null;

        if (checkIn != null) {

            if (CaloriesCountingMethodType.RUN == methodType) {
                // Distance has to be measured in meters
                Float distance = checkIn.getDistance();
                // Distances of 0.1 m or less fall back to the MET method.
                if (distance != null && distance.floatValue() > 0.1f) {
                    calories = computeCaloriesWithRunMethod(checkIn);
                } else {
                    calories = computeCaloriesWithMetMethod(user, checkIn);
                }
            } else {
                calories = computeCaloriesWithMetMethod(user, checkIn);
            }
        }

        return calories;
    }

    /**
     * Calculate calories for time range in the past.
     * Essentially this is samed as general {@link #computeCalories(UserProfile, float, double)},
     * but produces more convenient invocation in case there are two timestamps.
     *
     * @param user  User profile to get per user parameters
     * @param met   MET value
     * @param tsStart Time stamp measured in millis Jan 01, 1970, in the past
     * @param tsEnd Time stamp measured in millis Jan 01, 1970, in the past
     * @return Calories burnt in kCal within specified time range
     */
    public static Float computeCaloriesFromSpan(UserProfile user, float met, long tsStart, long tsEnd)
    {
        // If tsEnd is not after tsStart, the span is non-positive and computeCalories returns
        // null.
        long span = tsEnd - tsStart;
        double durationSeconds = span / 1000.0;
        return computeCalories(user, met, durationSeconds);
    }

    /**
     * Computes basal calories for the part of the day elapsed until the given time.
     * @param currentCalories
     * @param currentTimeMillis
     * @return calories in cal
     */
    public static double computeBasalCalories(double currentCalories, long currentTimeMillis, TimeZone timeZone) {
        double basalCalories;

        // Midnight is taken in the given time zone. On days with a daylight-saving change, elapsed
        // time is still divided by a fixed 24 hours.
        Calendar msCal = GregorianCalendar.getInstance(timeZone, Locale.getDefault());
        msCal.setTimeInMillis(currentTimeMillis);
        msCal.set(Calendar.MILLISECOND, 0);
        msCal.set(Calendar.HOUR_OF_DAY, 0);
        msCal.set(Calendar.MINUTE, 0);
        msCal.set(Calendar.SECOND, 0);

        long timeDiff = currentTimeMillis - msCal.getTimeInMillis();
        // milliseconds in a day
        double diffInDays = timeDiff / 86400000.0;

        // Example: at 06:00, 0.25 of the day has passed, so 2000 gives 500.
        basalCalories = currentCalories * diffInDays;

        return basalCalories;
    }

    /**
     * Compute calories per given duration in seconds from current activity MET value.
     * @param user
     * @param met Met value.
     * @param durationSeconds Interval in seconds.
     * @return
     */
    public static Float computeCalories(UserProfile user, float met, double durationSeconds) {
            Float calories = null;
            if (durationSeconds <= 0) {
                return calories; // Null
            }

            double kilocalories = 0;

            // Burns calories
            double metabolicRate;

            double activityBurn;
            double restingOxygenUptake;

            // Fall back to the default weight when the weight is below 1 kg.

            double weightKg = user != null ? user.getWeightOrDefault() : UserProfile.DefaultValues.INSTANCE.getWEIGHT();
            final double weightKgIfWentWrong = 1d;
            if (weightKg < weightKgIfWentWrong) {
                weightKg = UserProfile.DefaultValues.INSTANCE.getWEIGHT();
            }
            double heightCm = user != null ? user.getHeightOrDefault() : UserProfile.DefaultValues.INSTANCE.getHEIGHT();
            final double heightCmIfWentWrong = 3d;
            // Only values strictly between 0 and 3 are kept. The value is multiplied by 100 below,
            // so it is read as meters.
            if (heightCm <= 0 || heightCm >= heightCmIfWentWrong) {
                heightCm = UserProfile.DefaultValues.INSTANCE.getHEIGHT();
            }

            Gender gender = user != null ? user.getGenderOrDefault() : UserProfile.DefaultValues.INSTANCE.getGENDER();
            double ageInYears = user != null ? user.getAgeOrDefault() : UserProfile.DefaultValues.INSTANCE.getAGE_YEARS();

            // Mifflin–St Jeor daily rate in kcal. Example: 70 kg, 1.75 m, 30 years, male gives 700
            // + 1093.75 - 150 + 5 = 1648.75.
            metabolicRate = (10 * weightKg) + (6.25 * heightCm * 100D) - (5 * ageInYears) + ((gender == Gender.FEMALE) ? -161 : 5);
            final double SECONDS_IN_HOUR = 3600d;
            // Share of the daily rate for the duration. One hour at 1648.75 gives about 68.7.
            activityBurn = (metabolicRate * durationSeconds) / SECONDS_IN_HOUR / 24; //day

            // Resting oxygen uptake per kg per minute derived from the metabolic rate
            restingOxygenUptake = metabolicRate / 1440 / 5 / weightKg * 1000;

            kilocalories = activityBurn * (met * 3.5 / restingOxygenUptake);

            // Non-finite results become null, not a float.
            if (!Double.isInfinite(kilocalories) && !Double.isNaN(kilocalories)) {
                calories = (float) kilocalories;
            }

        return calories;
    }


}
