package com.tellalio.android.argus.workoutplans

import com.tellalio.android.argus.api.model.UserProfile
import io.reactivex.Completable

/**
 * Makes the user's workout plan schedule from the choices in their profile (goal, frequency,
 * weeks) and stores its id in the profile.
 */
interface WorkoutPlanService {
    fun generateUserPlanSchedule(profile: UserProfile): Completable
}
