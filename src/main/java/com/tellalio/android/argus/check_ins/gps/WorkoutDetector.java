/*
 * A type/subtype pair counts as a workout only when the type is exactly "activity" and the subtype
 * exactly "workout". The overloads read those fields from an activity definition or a check-in and
 * answer false for null.
 */
package com.tellalio.android.argus.check_ins.gps;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;

/**
 * Tells workouts (type "activity", subtype "workout": logged as sets and exercises, without GPS)
 * apart from the other activities.
 */
public final class WorkoutDetector {
    public static final String TYPE_ACTIVITY = "activity";
    public static final String SUBTYPE_WORKOUT = "workout";

    private WorkoutDetector() {
    }

    public static boolean isWorkout(String type, String subtype) {
        // Calling equals on the constants keeps a null type or subtype from throwing; the match is
        // case-sensitive.
        return TYPE_ACTIVITY.equals(type) && SUBTYPE_WORKOUT.equals(subtype);
    }

    public static boolean isWorkout(ActivityDefinition activityDefinition) {
        return activityDefinition != null && isWorkout(activityDefinition.getType(), activityDefinition.getSubtype());
    }

    public static boolean isWorkout(ICheckIn checkIn) {
        return checkIn != null && isWorkout(checkIn.getType(), checkIn.getSubtype());
    }
}
