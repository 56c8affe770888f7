package com.tellalio.android.argus.workoutplans

/**
 * Holds the workout plan service the app set up at start, for screens that cannot build it
 * themselves.
 */
object WorkoutImplementationProvider {

    private var workoutPlanService: WorkoutPlanService? = null

    fun setWorkoutPlanService(service: WorkoutPlanService) {
        workoutPlanService = service
    }

    /** Null until the app has set one. */
    fun getWorkoutPlanService(): WorkoutPlanService? = workoutPlanService
}
