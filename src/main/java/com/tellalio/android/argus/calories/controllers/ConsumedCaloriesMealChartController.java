/*
 * Works out a selected day's exercise calories from stored check-ins and reports them, together
 * with the day's activity subtypes, through CheckinServiceEventListener. setService and setCheckin
 * must be called before fetchServiceForCalories, which clears the per-minute buckets and starts
 * two asynchronous queries for the check-in's day. The steps query feeds each check-in's steps
 * profile into per-minute step and calorie arrays. The all-types query lists the distinct activity
 * subtypes, spreads activity calories over minute buckets, and sets mExerciseCaloriesFromDatabase
 * from activity calories plus the largest steps surplus over basal. That figure is what the
 * listener receives. A minute bucket keeps the largest value written to it rather than a sum.
 */
package com.tellalio.android.argus.calories.controllers;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.StepsStatisticsCalculator;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ConsumedCaloriesMealChartController {

    /**
     * Receives results on the caller's side; NULL is a do-nothing listener installed by
     * detachView, so results that arrive later are dropped.
     */
    public interface CheckinServiceEventListener {

        void onExerciseCaloriesUpdate(int exerciseCalories, UserProfile userProfile);

        void onActivitiesFromSelectedDayFetched(List<ActivityStub> activities);

        public final static CheckinServiceEventListener NULL = new CheckinServiceEventListener() {
            @Override
            public void onExerciseCaloriesUpdate(int exerciseCalories, UserProfile userProfile) {

            }

            @Override
            public void onActivitiesFromSelectedDayFetched(List<ActivityStub> activities) {

            }

        };

    }


    private final static String LOG_TAG = ConsumedCaloriesMealChartController.class.getSimpleName();


    /**
     * Check-in whose day count selects what the queries fetch; the shared steps-profile response
     * also reads it.
     */
    private ICheckIn mCheckIn;
    private UserProfile mUserProfile;

    private CheckInsSyncService mCheckInsSyncService;

    private CheckinServiceEventListener mCheckinServiceEventListener;

    /**
     * Handles the steps query by loading and applying each check-in's steps profile; a null cursor
     * is ignored.
     */
    private final CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mStepsQueryResultsListener = checkIns -> {
        if (checkIns == null) {
            return;
        }

        for (int i = 0; i < checkIns.getCount(); ++i) {
            fetchStepsProfileFromCheckin(checkIns.getObjectAtPosition(i));
        }
    };

    /**
     * Handles the query of all types: it publishes the activity list, fills the activity minute
     * buckets and computes the day total.
     */
    private final CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mActivitiesQueryResultsListener = new CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>() {

        @Override
        public void onQueryResults(CheckInsCursor checkIns) {
            if (checkIns == null) {
                return;
            }

            // Subtypes are published before any calories are computed.
            updateActivities(checkIns);

            final float stepsCaloriesMax;
            final float stepsCaloriesDay;
            {
                float stepsCaloriesMax_ = 0;
                float stepsCaloriesDay_ = 0;

                for (int i = 0; i < checkIns.getCount(); ++i) {
                    ICheckIn checkIn = checkIns.getObjectAtPosition(i);
                    if (checkIn.getType().equalsIgnoreCase("activity")) {
                        calculateCaloriesFromActivity(checkIn);
                    }

                    if (checkIn.getType().equalsIgnoreCase("activity")) {
                        if (checkIn.getCalories() != null) {
                            // Calories from every activity check-in are added together.
                            stepsCaloriesDay_ += checkIn.getCalories();
                        }
                    } else if (checkIn.getType().equalsIgnoreCase("steps")) {
                        // A steps check-in counts only its calories above basal; for example, 350
                        // calories with 200 basal gives 150, and calories at or below basal give
                        // 0. Only the largest such surplus across steps check-ins is kept.
                        final float basalCalories = checkIn.getBasalCalories() != null ? checkIn.getBasalCalories() : 0;
                        final float endCalories = checkIn.getCalories() != null ? checkIn.getCalories() : 0;
                        final float validCalories = endCalories > basalCalories ? endCalories - basalCalories : 0;
                        if (validCalories > stepsCaloriesMax_) {
                            stepsCaloriesMax_ = validCalories;
                        }
                    }

                }
                stepsCaloriesMax = stepsCaloriesMax_;
                stepsCaloriesDay = stepsCaloriesDay_;
            }

            // For example, activities of 120 and 80 with a steps maximum of 149.6 give 200 + 150 =
            // 350.
            mExerciseCaloriesFromDatabase = stepsCaloriesDay + Math.round(stepsCaloriesMax);


            // Each time the repository emits a user, the profile is stored and the current total
            // is reported again.
            TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
                mUserProfile = userProfile;
                updateExerciseCalories(mUserProfile);
            });

        }
    };

    /**
     * Its failure handler is reused by the asynchronous fragment loads in
     * fetchStepsProfileFromCheckin; its success handler applies a profile to mCheckIn.
     */
    private final API.OnAPIAsyncResponse<ArrayList> mStepsProfileAPIAsyncResponse = new API.OnAPIAsyncResponse<ArrayList>() {

        @Override
        public void onAPIRequestSuccess(APIRequest<ArrayList> request, ArrayList stepsProfile) {
            calculateCaloriesFromStepsProfile(mUserProfile, mCheckIn, stepsProfile);
        }

        @Override
        public void onAPIRequestFailure(APIRequest<ArrayList> request, APIException exception) {
            Log.w(LOG_TAG, "Exception while loading fragments from server!", exception);
        }

    };


    /**
     * One entry per distinct activity subtype, holding the timestamp of the first check-in seen
     * with that subtype; compareTo and compare both order entries by timestamp.
     */
    public class ActivityStub implements Comparable<ActivityStub>, Comparator<ActivityStub> {

        private final long timestamp;
        private final String subtype;

        public ActivityStub(long timestamp, String subtype) {
            this.timestamp = timestamp;
            this.subtype = subtype;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getSubtype() {
            return subtype;
        }

        @Override
        public int compareTo(ActivityStub another) {
            return compare(this, another);
        }

        @Override
        public int compare(ActivityStub lhs, ActivityStub rhs) {
            return (int) (lhs.timestamp - rhs.timestamp);
        }

    }

    /**
     * One slot per minute of the day; the index is minutes since local midnight of the selected
     * day.
     */
    private final double[] mCaloriesInMinutesBracket = new double[DateUtils.MINUTES_IN_DAY];
    private final long[] mStepsInMinutesBracket = new long[DateUtils.MINUTES_IN_DAY];
    /**
     * The figure passed to onExerciseCaloriesUpdate, truncated to int.
     */
    private double mExerciseCaloriesFromDatabase;

    public ConsumedCaloriesMealChartController(CheckinServiceEventListener checkinServiceEventListener) {
        this.mCheckinServiceEventListener = checkinServiceEventListener;
    }

    public void setCheckin(ICheckIn checkin) {
        this.mCheckIn = checkin;
    }

    public void setService(CheckInsSyncService service) {
        this.mCheckInsSyncService = service;
    }

    /**
     * After this call, results from queries still in flight go to the do-nothing listener.
     */
    public void detachView() {
        mCheckinServiceEventListener = null;
        mCheckinServiceEventListener = CheckinServiceEventListener.NULL;
    }

    /**
     * The buckets are filled by adding and by keeping the larger value, so they must be reset
     * before each new fetch or the previous day's data would carry over.
     */
    private void clearData() {
        for (int i = 0; i < mStepsInMinutesBracket.length; ++i) {
            mStepsInMinutesBracket[i] = 0L;
        }

        for (int i = 0; i < mCaloriesInMinutesBracket.length; ++i) {
            mCaloriesInMinutesBracket[i] = 0;
        }

        mExerciseCaloriesFromDatabase = 0;
    }

    /**
     * Does nothing unless both a service and a check-in are set. Both queries use the same day
     * count, and their results may arrive in any order.
     */
    public void fetchServiceForCalories(UserProfile userProfile) {
        if (mCheckInsSyncService != null && mCheckIn != null) {
            mUserProfile = userProfile;
            clearData();
            final Long requiredTimestamps = mCheckIn.countTimestampInDays();
            mCheckInsSyncService.queryCheckInsByTypeAsynchronously("steps", null,
                    requiredTimestamps, mStepsQueryResultsListener);

            mCheckInsSyncService.queryCheckInsByTypeAsynchronously(null, null,
                    requiredTimestamps, mActivitiesQueryResultsListener);
        }
    }

    /**
     * Case-insensitive linear scan of the subtypes collected so far.
     */
    private boolean contains(List<ActivityStub> activities, String subtype) {
        for (ActivityStub activityStub : activities) {
            if (activityStub.getSubtype().equalsIgnoreCase(subtype)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first activity check-in per subtype, in cursor order; check-ins of other types are
     * skipped.
     */
    private void updateActivities(final CheckInsCursor checkIns) {
        List<ActivityStub> activities = new ArrayList<>();
        for (int i = 0; i < checkIns.getCount(); ++i) {
            ICheckIn checkIn = checkIns.getObjectAtPosition(i);
            String subtype = checkIn.getSubtype();
            String type = checkIn.getType();
            if (!contains(activities, subtype) && type.equalsIgnoreCase("activity")) {
                activities.add(new ActivityStub(checkIn.getTimeStamp(), subtype));
            }
        }
        mCheckinServiceEventListener.onActivitiesFromSelectedDayFetched(activities);
    }


    /**
     * Check-ins without both start and end are skipped.
     */
    private void calculateCaloriesFromActivity(ICheckIn checkIn) {
        if (checkIn.getStart() == null || checkIn.getEnd() == null) {
            return;
        }

        // Timestamps become local minute indices by adding the time zone offset in hours and
        // subtracting whole days; for example, with zone +2, a start 8 hours after the day
        // boundary maps to 10:00, which is index 600.
        final long days = checkIn.countTimestampInDays();
        final long timeZoneOffset = (long)(checkIn.getTimeZone() * DateUtils.HOUR_IN_MILISECONDS);
        final long dayOffset = days * 86400000L;
        Double activeDuration = checkIn.getDuration();
        // Active duration, when present, replaces the total duration.
        if (checkIn.getActiveDuration() != null) {
            activeDuration = checkIn.getActiveDuration();
        }
        double durationInSec = activeDuration == null ? 0 : activeDuration;

        double calories = 0;
        // Active calories are preferred over total calories.
        if (checkIn.getActiveCalories() != null) {
            calories = checkIn.getActiveCalories();
        } else if (checkIn.getCalories() != null) {
            calories = checkIn.getCalories();
        }

        // calories spread evenly over each minute of the activity
        double caloriesInMinute = calories / (durationInSec / DateUtils.SECONDS_IN_MINUTE);
        // Minutes that fall inside recorded pauses are skipped when filling the buckets.
        Pauses pauses = calculateProgress(checkIn, timeZoneOffset, dayOffset);
        long startTimestamp = (checkIn.getStart() + timeZoneOffset) - dayOffset;
        long endTimestamp = (checkIn.getEnd() + timeZoneOffset) - dayOffset;

        // For example, 300 calories over 1800 seconds gives 10 per minute; a start at 10:00 and an
        // end at 10:30 fill indexes 600 to 629, since the end index is exclusive.
        int startIndex = (int) (startTimestamp / 60000L);
        int endIndex = (int) (endTimestamp / 60000L);

        // Activities that cross midnight only fill the part that lies inside the selected day.
        if (startIndex < 0) {
            startIndex = 0;
        }

        if (endIndex > mCaloriesInMinutesBracket.length) {
            endIndex = mCaloriesInMinutesBracket.length;
        }

        for (int i = startIndex; i < endIndex; i++) {
            // Keeping the larger value stops overlapping activities or steps minutes from being
            // counted twice.
            if (!pauses.isInPauseRange(i) && mCaloriesInMinutesBracket[i] < caloriesInMinute) {
                mCaloriesInMinutesBracket[i] = caloriesInMinute;
            }
        }
    }

    /**
     * Pause entries are offsets from the check-in start and are converted to minute indices the
     * same way as the start itself.
     */
    private Pauses calculateProgress(ICheckIn sourceCheckIn, long timeZoneOffset, long dayOffset) {
        List<Integer> pauseTimestamps = sourceCheckIn.getPropertyAsList("pauses");
        Pauses pauses = new Pauses();

        if (pauseTimestamps != null && !pauseTimestamps.isEmpty()) {
            List<Integer> pausesInMinutes = new ArrayList<>();
            for (Integer pauseTimestamp : pauseTimestamps) {
                pausesInMinutes.add((int) (((sourceCheckIn.getStart() + timeZoneOffset + pauseTimestamp) - dayOffset) / 60000L));
            }

            // pause timestamps come in start/stop pairs
            for (int i = 0; i + 1 < pausesInMinutes.size(); i += 2) {
                // An unpaired last entry is never used, and tryAdd drops any pair whose stop is
                // not after its start.
                pauses.tryAdd(pausesInMinutes.get(i), pausesInMinutes.get(i + 1));
            }
        }
        return pauses;
    }

    private static class Pause {

        private final int mStart;
        private final int mStop;

        private Pause(int start, int stop) {
            mStart = start;
            mStop = stop;
        }

        private boolean isInSpan(int minute) {
            // The start is exclusive and the stop inclusive; a pause from 610 to 615 skips minutes
            // 611 to 615.
            return minute > mStart && minute <= mStop;
        }

    }

    private static class Pauses {

        private final ArrayList<Pause> mPauses = new ArrayList<>();

        private void tryAdd(int start, int stop) {
            if (stop > start) {
                mPauses.add(new Pause(start, stop));
            }
        }

        private boolean isInPauseRange(int minute) {
            for (Pause pause : mPauses) {
                if (pause.isInSpan(minute)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * The steps profile is taken from the inline property, then from the fragment cache, and
     * finally loaded asynchronously.
     */
    private void fetchStepsProfileFromCheckin(ICheckIn checkIn) {
        if (checkIn.containsProperty("steps_profile")) {
            List<List<Number>> stepsProfile = checkIn.getPropertyAsList("steps_profile");
            calculateCaloriesFromStepsProfile(mUserProfile, checkIn, stepsProfile);
        } else if (checkIn.containsProperty(APIObjectUtils.createFragmentForProperty("steps_profile"))) {
            if (mCheckInsSyncService == null) {
                return;
            }
            ArrayList<List<Number>> stepsProfile = mCheckInsSyncService.loadFragmentPropertyFromCache(checkIn, ArrayList.class, "steps_profile");
            if (stepsProfile != null) {
                calculateCaloriesFromStepsProfile(mUserProfile, checkIn, stepsProfile);
            } else {
                // An asynchronous fragment load needs the check-in id.
                if (checkIn.getId() == null) {
                    Log.e(LOG_TAG, "CheckIn contains steps profile fragment, but does not check in ID! As result check in steps profile cannot be loaded!");
                    return;
                }
                mCheckInsSyncService.loadFragmentPropertyAsynchronous(checkIn, ArrayList.class, "steps_profile", new API.OnAPIAsyncResponse<ArrayList>() {

                    @Override
                    public void onAPIRequestSuccess(APIRequest<ArrayList> request, ArrayList stepsProfile) {
                        calculateCaloriesFromStepsProfile(mUserProfile, checkIn, stepsProfile);
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<ArrayList> request, APIException exception) {
                        mStepsProfileAPIAsyncResponse.onAPIRequestFailure(request, exception);
                    }

                });
            }
        }
    }

    /**
     * Each profile entry is a pair of a millisecond offset from the check-in start and a step
     * count.
     */
    private void calculateCaloriesFromStepsProfile(final UserProfile userProfile, final ICheckIn checkIn, final List<List<Number>> stepsProfile) {
        if (checkIn == null || checkIn.getStart() == null || stepsProfile == null) {
            return;
        }

        Iterator<List<Number>> iterator = stepsProfile.iterator();

        final long days = checkIn.countTimestampInDays();
        final long timeZoneOffset = (long)(checkIn.getTimeZone() * DateUtils.HOUR_IN_MILISECONDS);
        final long dayOffset = days * 86400000L;
        final long checkInStart = checkIn.getStart();

        while (iterator.hasNext()) {
            List<Number> stepProfile = iterator.next();

            final long timestamp = stepProfile.get(0).longValue();
            final long steps = stepProfile.get(1).longValue();

            // Samples outside the day are clamped into the first or last minute rather than
            // dropped.
            final int minuteIndex = clampMinute((int) (((checkInStart + timeZoneOffset) + (timestamp) - dayOffset) / 60000L));
            // Samples that fall in the same minute add up; MET is computed from the running total
            // for that minute divided by 60, as steps per second.
            mStepsInMinutesBracket[minuteIndex] += steps;

            final double met = StepsStatisticsCalculator.computeMetFromStepsFrequency(mStepsInMinutesBracket[minuteIndex] / DateUtils.SECONDS_IN_MINUTE, userProfile);
            final Float caloriesBurnedStepsFloat = CheckInCaloriesStatisticsCalculator.computeCalories(userProfile, (float) met, DateUtils.SECONDS_IN_MINUTE);
            final float caloriesBurnedSteps = caloriesBurnedStepsFloat == null ? 0 : caloriesBurnedStepsFloat;

            // The minute keeps whichever is higher, its existing value or the steps calories.
            if (mCaloriesInMinutesBracket[minuteIndex] < caloriesBurnedSteps) {
                mCaloriesInMinutesBracket[minuteIndex] = caloriesBurnedSteps;
            }
        }

        // Reports after each processed profile, so the listener may be called several times in one
        // fetch.
        updateExerciseCalories(userProfile);
    }

    private void updateExerciseCalories(final UserProfile userProfile) {
        Double sum = 0d;

        for (double exercise : mCaloriesInMinutesBracket) {
            sum += exercise;
        }
        // The cast truncates, so a total of 350.9 is reported as 350.
        mCheckinServiceEventListener.onExerciseCaloriesUpdate((int) (mExerciseCaloriesFromDatabase), userProfile);
    }

    /**
     * Keeps indexes within 0 to MINUTES_IN_DAY - 1; for example, -5 becomes 0.
     */
    private int clampMinute(int minute) {
        if (minute < 0) {
            return 0;
        } else if (minute >= DateUtils.MINUTES_IN_DAY) {
            return DateUtils.MINUTES_IN_DAY - 1;
        }
        return minute;
    }

    /**
     * After release, fetchServiceForCalories does nothing, and fragment lookups return early.
     */
    public void releaseService() {
        mCheckInsSyncService = null;
    }


}
