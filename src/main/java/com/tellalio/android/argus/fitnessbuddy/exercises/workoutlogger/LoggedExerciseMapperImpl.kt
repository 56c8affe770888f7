/*
 * Builds LoggedExercise objects for the workout logger from catalogue exercises, custom exercises
 * and premade-workout pairs. It then wraps them with series rows from the injected series mapper,
 * and turns them back into WorkoutExercisesDataModel entries. The logger type comes from parameter
 * names for catalogue exercises and from "|"-joined codes for custom ones, and the two rules fall
 * back differently: weight with repetition versus repetition. When a matching set was logged
 * before, its series is passed to the series mapper alongside the current ones.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.ExerciseImageUrlGenerator
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.workouts.workout_details.WorkoutExercisePair
import com.tellalio.android.argus.workouts.workout_details.model.Params
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

/**
 * The series mapper is the only collaborator, and its default lets the class be built with no
 * arguments.
 */
class LoggedExerciseMapperImpl(
    private val seriesMapper: WorkoutLoggerScreenSeriesMapper = WorkoutLoggerScreenSeriesMapperImpl()
) : LoggedExerciseMapper {

    override fun mapToLogged(exercise: Exercise): LoggedExerciseAccess {
        // The id is the catalogue id as a string, so a catalogue and a custom exercise with the
        // same number share an id string; `custom` and exerciseType keep them apart.
        val logged = LoggedExercise(
            id = exercise.id.toString(),
            name = displayNameOf(exercise),
            custom = false,
            type = mapParamsType(paramsOf(exercise)),
            exerciseType = TYPE_BUILTIN
        )
        // The image URL is built from the raw name, not the display name.
        logged.imgUrl = ExerciseImageUrlGenerator.buildImageUrl(exercise.name)
        return logged
    }

    override fun mapToLogged(exercise: CustomExercise): LoggedExerciseAccess {
        val logged = LoggedExercise(
            id = exercise.id.toString(),
            name = exercise.name,
            custom = true,
            type = mapCustomParamType(exercise.params),
            remoteId = exercise.remoteId,
            exerciseType = TYPE_CUSTOM
        )
        logged.imgUrl = exercise.imgUrl
        return logged
    }

    override fun map(pair: WorkoutExercisePair): LoggedExerciseAccess {
        // Both mapToLogged overloads in this class return LoggedExercise, so the cast holds here.
        val logged = mapToLogged(pair.exercise) as LoggedExercise
        val params = pair.workoutExercise.params
        // Planned values are strings, trimmed and parsed: " 12 " gives 12, while "8-10", blank or
        // missing gives null.
        logged.reps = params?.workoutReps?.trim()?.toIntOrNull()
        logged.rest = params?.workoutRest?.trim()?.toLongOrNull()
        // Existing notes are only replaced when the workout has instruction notes.
        pair.workoutExercise.instructionNotes?.let { logged.notes = it }
        // One series per planned set, each prefilled with the planned reps and rest.
        val sets = params?.workoutSets?.trim()?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        repeat(sets) { logged.addAndFillSeries(LoggedSeries()) }
        return logged
    }

    /**
     * Passing null as the previous series means no earlier values are shown.
     */
    override fun mapToWorkoutLoggerExercises(exercises: List<LoggedExerciseAccess>): MutableList<WorkoutLoggerLoggedExercise> =
        exercises.map { exercise ->
            WorkoutLoggerLoggedExercise(exercise, seriesMapper.map(exercise.loggedSeries, null, exercise))
        }.toMutableList()

    override fun mapToWorkoutLoggerExercises(exercises: List<LoggedExerciseAccess>, previousSets: List<LoggedSet>): MutableList<WorkoutLoggerLoggedExercise> =
        exercises.map { exercise ->
            val previous = previousSets.firstOrNull { it.loggedExerciseId == exercise.id }?.series
            WorkoutLoggerLoggedExercise(exercise, seriesMapper.map(exercise.loggedSeries, previous, exercise))
        }.toMutableList()

    override fun unmapExercises(exercises: List<LoggedExerciseAccess>, workoutUUID: String?): List<WorkoutExercisesDataModel> =
        exercises.mapIndexed { index, exercise ->
            WorkoutExercisesDataModel().apply {
                this.workoutUUID = workoutUUID
                // These strings differ from TYPE_BUILTIN and TYPE_CUSTOM, which are only used on
                // the logger side.
                exerciseType = if (exercise.isCustom) "custom_exercise" else "builtin_exercise"
                exerciseId = exercise.id
                exerciseRemoteId = exercise.exercise_remoteid
                // The list position becomes the sort order, so the first exercise is "0" and the
                // second is "1".
                sortOrder = index.toString()
                minCompatibleVersion = 1
                version = 1
                type = "workout_exercises"
                // One Params is built per logged series, so an exercise with no series is saved
                // with an empty params list.
                params = exercise.loggedSeries.map { series ->
                    Params().apply {
                        type = "params"
                        duration = series.duration
                        rest = series.rest
                        reps = series.reps
                        weight = series.weight
                    }
                }
            }
        }

    override fun mapParamsType(params: List<String>): Int {
        // Matching is by substring on trimmed, lowercased names: "Repetitions" counts as reps,
        // "Time" as duration, and a single name like "weight_reps" sets both.
        val names = params.map { it.trim().lowercase() }
        val weight = names.any { it.contains("weight") }
        val reps = names.any { it.contains("rep") }
        val duration = names.any { it.contains("duration") || it.contains("time") }
        // Order decides ties: ["weight", "reps", "time"] gives weight with repetition, and an
        // empty list falls through to the same type.
        return when {
            weight && reps -> LoggedExerciseAccess.TYPE_WEIGHT_REPETITION
            weight && duration -> LoggedExerciseAccess.TYPE_WEIGHT_DURATION
            reps -> LoggedExerciseAccess.TYPE_REPETITION
            duration -> LoggedExerciseAccess.TYPE_DURATION
            weight -> LoggedExerciseAccess.TYPE_WEIGHT
            else -> LoggedExerciseAccess.TYPE_WEIGHT_REPETITION
        }
    }

    /**
     * Custom exercises store their parameters as codes joined by "|": 1 weight, 2 repetitions,
     * 8 time. For example "1|2" is weight and repetitions, "8" time only. Anything else counts as
     * repetitions.
     */
    override fun mapCustomParamType(params: String?): Int {
        // Codes are trimmed and deduplicated: "1 | 8" gives weight with duration, null gives an
        // empty set and so repetition, and "12" matches neither "1" nor "2".
        val codes = params?.split("|")?.map { it.trim() }?.toSet() ?: emptySet()
        val weight = "1" in codes
        val reps = "2" in codes
        val duration = "8" in codes
        // With "1|2|8", weight with repetition wins because it is checked first.
        return when {
            weight && reps -> LoggedExerciseAccess.TYPE_WEIGHT_REPETITION
            weight && duration -> LoggedExerciseAccess.TYPE_WEIGHT_DURATION
            duration -> LoggedExerciseAccess.TYPE_DURATION
            weight -> LoggedExerciseAccess.TYPE_WEIGHT
            else -> LoggedExerciseAccess.TYPE_REPETITION
        }
    }

    /**
     * A null or empty paramsJson gives no names, which mapParamsType turns into weight with
     * repetition.
     */
    private fun paramsOf(exercise: Exercise): List<String> =
        if (exercise.paramsJson.isNullOrEmpty()) emptyList() else exercise.getParamsAsList()

    /**
     * Placeholder display names fall back to the raw name with underscores as spaces; for example,
     * name "bench_press" with displayName "missing_name" shows "bench press".
     */
    private fun displayNameOf(exercise: Exercise): String =
        if (exercise.displayName.isBlank() || exercise.displayName == "display_name" || exercise.displayName == "missing_name")
            exercise.name.replace("_", " ")
        else exercise.displayName

    companion object {
        /**
         * Stored in LoggedExercise.exerciseType to tell catalogue entries from custom ones.
         */
        const val TYPE_BUILTIN = "Builtin"
        const val TYPE_CUSTOM = "Custom"
    }
}
