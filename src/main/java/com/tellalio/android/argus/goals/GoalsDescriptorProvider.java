/*
 * Maps goal type strings to GoalDescriptor objects for drink, steps, sleep, weight,
 * consumed-calories and workout goals, all built against one user profile. getInstance creates the
 * shared instance on its first call and returns that same instance afterwards. Profiles passed in
 * later calls are not used, so the descriptors keep the profile from the first call.
 */
package com.tellalio.android.argus.goals;

import android.content.res.Resources;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.HashMap;

public class GoalsDescriptorProvider {

    /**
     * Keyed by each descriptor's getType(); a later descriptor with the same type replaces an
     * earlier one.
     */
    private final HashMap<String, GoalDescriptor> mGoalDescriptors = new HashMap<>();
    private static GoalsDescriptorProvider mInstance;

    public static GoalsDescriptorProvider getInstance(UserProfile userProfile) {
       if(mInstance == null) {
           mInstance = new GoalsDescriptorProvider(userProfile);
       }
        return mInstance;
    }

    private void register(GoalDescriptor descriptor) {
        mGoalDescriptors.put(descriptor.getType(), descriptor);
    }

    public GoalsDescriptorProvider(UserProfile currentUserProfile) {
        // Resources come from the application context, not from the caller.
        final Resources resources = AppContextProvider.getContext().getResources();

        register(new DrinkGoalDescriptor(resources, currentUserProfile));
        register(new StepsGoalDescriptor(resources, currentUserProfile));
        register(new SleepGoalDescriptor(resources, currentUserProfile));
        register(new WeightGoalsDescriptor(resources, currentUserProfile));
        register(new ConsumedCaloriesGoalsDescriptor(resources, currentUserProfile));
        register(new WorkoutGoalsDescriptor(resources, currentUserProfile));
    }

    public GoalDescriptor getDescriptor(String goalType) {
        // Returns null for any type not registered in the constructor, so callers must handle a
        // missing descriptor.
        return mGoalDescriptors.get(goalType);
    }
}
