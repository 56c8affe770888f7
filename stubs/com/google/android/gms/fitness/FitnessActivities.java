/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness;

public final class FitnessActivities {
    public static final String WALKING = "walking";
    public static final String BIKING = "biking";
    public static final String WEIGHTLIFTING = "weightlifting";

    private FitnessActivities() {}
}
