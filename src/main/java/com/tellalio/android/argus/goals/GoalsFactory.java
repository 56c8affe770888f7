/*
 * Resolves a user's goal for an activity from the profile's goals map and builds new Goal objects.
 * Goals are keyed by activity type plus an optional subtype, and a default is used when no goal is
 * set.
 */
package com.tellalio.android.argus.goals;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.Goal;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.TextUtils;

/**
 * Factory class which knows how to get and create goals.
 */

public class GoalsFactory {

    /**
     * Falls back to the default both when no goal is stored under the key and when the stored goal
     * has no value.
     */
    public static double getValue(ActivityDefinition activity, UserProfile userProfile) {
        double defaultGoal = getDefaultGoalValue(activity, userProfile);
        if (!isGoalSet(activity, userProfile)) {
            return defaultGoal;
        }

        Goal goal = userProfile.getGoals2().get(buildGoalKey(activity));
        Double value = goal.getGoal();
        return value != null ? value : defaultGoal;
    }

    public static double getDefaultGoalValue(ActivityDefinition
                                                     activity, UserProfile userProfile) {
        // A weight goal defaults to the profile's current weight; any other type, or a missing
        // weight, defaults to 0.
        if ("weight".equalsIgnoreCase(activity.getType()) && userProfile.getWeight() != null) {
            return userProfile.getWeight();
        } else {
            return 0;
        }
    }

    public static Goal createGoal(String type, Double value) {
        // Weight goals get no interval; every other type is a daily goal.
        String interval = "weight".equalsIgnoreCase(type) ? null : "day";
        return new Goal(interval, value);
    }

    public static boolean isGoalSet(ActivityDefinition activity, UserProfile userProfile) {
        return userProfile.getGoals2().get(buildGoalKey(activity)) != null;
    }

    public static String buildGoalKey(ActivityDefinition activityDefinition) {
        final String type = activityDefinition.getType();
        final String subType = activityDefinition.getSubtype();
        return buildGoalKey(type, subType);
    }

    public static String buildGoalKey(String type, String subType) {
        // E.g. type "steps" with subtype "walk" gives "steps-walk"; an empty subtype gives just
        // "steps".
        return !TextUtils.isEmpty(subType) ?
                type + "-" + subType
                : type;
    }
}
