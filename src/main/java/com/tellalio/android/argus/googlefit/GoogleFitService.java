/*
 * Declares the Google Fit integration's operations: connecting and disconnecting, writing pulse,
 * weight, calories, walks, rides and workouts into Google Fit, and checking which exercises fit
 * which call.
 */
package com.tellalio.android.argus.googlefit;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;

/** The Google Fit integration: connecting, and storing pulse, weight, calories and workouts in Google Fit. */
public interface GoogleFitService {
    /**
     * Connecting answers with a stream of GoogleFitConnectionEvent values, so a subscriber can
     * tell success from each kind of failure; this overload takes an Activity host, the next one a
     * Fragment.
     */
    Observable<GoogleFitConnectionEvent> enableIntegration(Activity activity);

    Observable<GoogleFitConnectionEvent> enableIntegration(Fragment fragment);

    Completable disableIntegration(Context context);

    boolean isIntegrationEnabled();

    void storePulse(long timestamp, float pulse);

    void storeWeight(long timestamp, float weight);

    void storeCalories(long timestamp, float calories);

    void storeWalking(long duration, long timestamp, NamedExerciseWithSeries exercise);

    void storeCycling(long duration, long timestamp, NamedExerciseWithSeries exercise);

    /**
     * A whole workout gets one duration for all its exercises and, unlike walking and cycling, no
     * timestamp.
     */
    void storeWorkout(long duration, List<NamedExerciseWithSeries> exercises);

    void storeWorkoutExercise(long duration, NamedExerciseWithSeries exercise);

    boolean canBeStoredAsWorkout(NamedExerciseWithSeries exercise);

    boolean isExerciseWalking(NamedExerciseWithSeries exercise);

    boolean isExerciseCycling(NamedExerciseWithSeries exercise);

    GoogleSignInAccount getSignInAccount();
}
