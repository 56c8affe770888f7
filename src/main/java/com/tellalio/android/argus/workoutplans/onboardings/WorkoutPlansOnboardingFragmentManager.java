package com.tellalio.android.argus.workoutplans.onboardings;

import androidx.fragment.app.Fragment;

/**
 * The activity that hosts the workout plan onboarding screens and moves between them.
 */
public interface WorkoutPlansOnboardingFragmentManager {

    /** Shows the fragment, optionally on the back stack under the given name. */
    void changeFragment(Fragment fragment, boolean addToBackStack, String fragmentName);

    /** Whether the screens were opened from the plan settings rather than as the first run. */
    boolean isFromSettings();

    /** Closes the onboarding once a schedule exists. */
    void finishOnboarding();
}
