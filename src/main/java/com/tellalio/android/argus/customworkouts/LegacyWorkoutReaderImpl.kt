package com.tellalio.android.argus.customworkouts

import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

/**
 * Reads both formats of custom workouts. Built-in exercises come from the catalogue by id, custom
 * ones from the custom exercise table by remote id (or server id). Exercises that are no longer
 * stored are left out. Each planned set becomes a series that is not logged yet.
 */
class LegacyWorkoutReaderImpl(
    private val storage: ExercisesDataSource,
    private val customDao: CustomDBExerciseDAO,
    private val customMapper: CustomExercisesMapper,
    private val loggedMapper: LoggedExerciseMapper
) : WorkoutReader {

    /** Ordered by sort order; entries without one keep their place at the end. */
    override fun readExercises(workout: WorkoutDetailsDataModel): List<LoggedExerciseAccess> =
        (workout.workoutExercises ?: emptyList())
            .sortedBy { it.sortOrder?.toIntOrNull() ?: Int.MAX_VALUE }
            .mapNotNull { read(it) }

    /** Legacy workouts have no usable sort order, so the stored order is kept. */
    override fun readLegacyWorkoutExercise(workout: WorkoutDetailsDataModel): List<LoggedExerciseAccess> =
        (workout.workoutExercises ?: emptyList()).mapNotNull { read(it) }

    private fun read(item: WorkoutExercisesDataModel): LoggedExerciseAccess? {
        val exercise = if (isCustom(item)) {
            findCustom(item)?.let { loggedMapper.mapToLogged(customMapper.unmap(it)) }
        } else {
            item.exerciseId?.toLongOrNull()?.let { storage.selectById(it) }?.let { loggedMapper.mapToLogged(it) }
        } ?: return null
        item.params?.forEach { params ->
            exercise.addSeries(LoggedSeries(
                weight = params.weight,
                reps = params.reps,
                duration = params.duration,
                rest = params.rest,
                log = false
            ))
        }
        return exercise
    }

    private fun isCustom(item: WorkoutExercisesDataModel) =
        item.exerciseType?.contains("custom", ignoreCase = true) == true

    private fun findCustom(item: WorkoutExercisesDataModel): CustomDBExercise? {
        item.exerciseRemoteId?.takeIf { it.isNotEmpty() }?.let { remoteId ->
            customDao.selectByRemoteId(remoteId)?.let { return it }
        }
        val serverId = item.exerciseId?.toLongOrNull() ?: return null
        return customDao.selectAllOrderByName().firstOrNull { it.id == serverId && serverId > 0 }
    }
}
