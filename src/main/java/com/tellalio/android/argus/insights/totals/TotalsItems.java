/*
 * Sums check-ins into five totals for the totals list and pairs each with a caption and a
 * formatter. compute walks the check-ins once and skips null and deleted ones. A steps check-in
 * adds only to steps, while a workout-like check-in adds to the count, duration, distance and
 * calories. The result holds five items in caption order.
 */
package com.tellalio.android.argus.insights.totals;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.gps.WorkoutDetector;
import com.tellalio.android.argus.check_ins.timeline.formatters.DistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.HourAndMinutesDurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The all-time totals of the user's activity check-ins: workouts, duration, distance, calories and
 * steps.
 */
public class TotalsItems {

    /**
     * One total: its caption and its value shown with the formatter.
     */
    public static class TotalsItem {
        public final String caption;
        public final double value;
        private final NumberFormatter formatter;

        public TotalsItem(String caption, double value, NumberFormatter formatter) {
            this.caption = caption;
            this.value = value;
            this.formatter = formatter;
        }

        public String getFormattedValue() {
            // The stored value stays the raw sum, for example seconds for duration, and is
            // formatted only when shown.
            return formatter.format(value).toString();
        }
    }

    /**
     * A plain NumberFormatter subclass, used for the workout, calorie and step totals.
     */
    private static final class CountFormatter extends NumberFormatter {
        private static final long serialVersionUID = 1L;
    }

    /**
     * @param captions captions of workouts, duration, distance, calories and steps, in that order.
     */
    public static List<TotalsItem> compute(Collection<? extends ICheckIn> checkIns, UnitsType unitsType, String[] captions) {
        double workouts = 0;
        double duration = 0;
        double distance = 0;
        double calories = 0;
        double steps = 0;
        for (ICheckIn checkIn : checkIns) {
            if (checkIn == null || checkIn.isDeleted()) continue;
            // A steps check-in never counts as a workout, even if WorkoutDetector would accept it;
            // a null step count adds 0.
            if ("steps".equals(checkIn.getType())) {
                steps += checkIn.getSteps() != null ? checkIn.getSteps() : 0;
                continue;
            }
            // Example: a workout_log with activeDuration 1800 and duration 2000 adds 1 workout and
            // 1800 seconds; without activeDuration it adds 2000 seconds.
            if (WorkoutDetector.isWorkout(checkIn) || "workout_log".equals(checkIn.getType()) || "activity".equals(checkIn.getType())) {
                workouts++;
                Double seconds = checkIn.getActiveDuration() != null ? checkIn.getActiveDuration() : checkIn.getDuration();
                duration += seconds != null ? seconds : 0;
                distance += checkIn.getDistance() != null ? checkIn.getDistance() : 0;
                calories += checkIn.getCalories() != null ? checkIn.getCalories() : 0;
            }
        }
        List<TotalsItem> items = new ArrayList<>();
        // Every total is listed, even when it is zero; captions needs at least five entries, or
        // this throws ArrayIndexOutOfBoundsException.
        items.add(new TotalsItem(captions[0], workouts, new CountFormatter()));
        items.add(new TotalsItem(captions[1], duration, new HourAndMinutesDurationFormatter()));
        items.add(new TotalsItem(captions[2], distance, new DistanceFormatter(unitsType, true)));
        items.add(new TotalsItem(captions[3], calories, new CountFormatter()));
        items.add(new TotalsItem(captions[4], steps, new CountFormatter()));
        return items;
    }
}
