package com.tellalio.android.argus.customworkouts.repository

import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

/**
 * The user's custom workouts in the local database. A workout without a "created" value has not
 * been synced to the server yet.
 */
interface CustomWorkoutsRepository {

    fun getWorkoutById(id: Long): WorkoutDetailsDataModel?

    fun getWorkoutByRemoteId(remoteId: String): WorkoutDetailsDataModel?

    fun getUnsyncedWorkouts(): List<WorkoutDetailsDataModel>

    /** Stores a new workout and returns its local id. */
    fun createWorkout(workout: WorkoutDetailsDataModel): Long

    /** The workouts not marked deleted. */
    fun getWorkouts(): List<WorkoutDetailsDataModel>

    /** Replaces the synced workouts with the given ones; unsynced workouts stay. */
    fun saveWorkouts(workouts: List<WorkoutDetailsDataModel>): List<WorkoutDetailsDataModel>

    fun deleteWorkout(workout: WorkoutDetailsDataModel): Boolean

    fun editWorkout(workout: WorkoutDetailsDataModel): WorkoutDetailsDataModel
}
