package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries
import io.reactivex.Completable
import io.reactivex.Observable

/** The Google Fit integration: connecting, and storing pulse, weight, calories and workouts in Google Fit. */
interface GoogleFitService {
    fun enableIntegration(activity: Activity): Observable<GoogleFitConnectionEvent>

    fun enableIntegration(fragment: Fragment): Observable<GoogleFitConnectionEvent>

    fun disableIntegration(context: Context): Completable

    fun isIntegrationEnabled(): Boolean

    fun storePulse(timestamp: Long, pulse: Float)

    fun storeWeight(timestamp: Long, weight: Float)

    fun storeCalories(timestamp: Long, calories: Float)

    fun storeWalking(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries)

    fun storeCycling(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries)

    fun storeWorkout(duration: Long, exercises: List<NamedExerciseWithSeries>)

    fun storeWorkoutExercise(duration: Long, exercise: NamedExerciseWithSeries)

    fun canBeStoredAsWorkout(exercise: NamedExerciseWithSeries): Boolean

    fun isExerciseWalking(exercise: NamedExerciseWithSeries): Boolean

    fun isExerciseCycling(exercise: NamedExerciseWithSeries): Boolean

    fun getSignInAccount(): GoogleSignInAccount?
}
