package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import java.util.TimeZone
import java.util.UUID

/**
 * An "activity"/"workout" check-in from workout start until now. It names the plan workout
 * ("workout_id", which the plan calendar matches to mark the day done), is of class "plan" and
 * lists each exercise once with its circuit's sets, reps and seconds.
 */
class CreateVideoWorkoutCheckinUseCaseImpl(
    private val clock: () -> Long = { System.currentTimeMillis() }
) : CreateVideoWorkoutCheckinUseCase {

    override fun create(dailyWorkout: DailyWorkout, workoutStart: Long): CheckIn {
        val end = clock()
        val start = if (workoutStart > 0) workoutStart else end
        val checkIn = CheckIn("activity", "workout")
        checkIn.setRemoteId(UUID.randomUUID().toString())
        checkIn.setTimestamp(start)
        checkIn.setStart(start)
        checkIn.setEnd(end)
        checkIn.setTimeZone(TimeZone.getDefault().getOffset(start) / 3_600_000f)
        checkIn.setDuration(((end - start) / 1000).toDouble())
        checkIn.setProperty("workout_class", "plan")
        dailyWorkout.workoutId()?.let { checkIn.setProperty("workout_id", it) }
        checkIn.setProperty("workout_name", dailyWorkout.workoutName())
        checkIn.setProperty("workout_category", dailyWorkout.workoutCategory())

        val exercises = ArrayList<Any>()
        val seen = HashSet<String>()
        dailyWorkout.circuits().filter { !it.warmup() }.forEach { circuit ->
            circuit.exercises().forEach { exercise ->
                if (seen.add(exercise.exerciseId())) {
                    exercises.add(hashMapOf<String, Any?>(
                        "exercise_id" to exercise.exerciseId(),
                        "exercise_name" to exercise.exerciseName(),
                        "exercise_type" to exercise.exerciseType(),
                        "sets" to circuit.sets(),
                        "reps" to exercise.reps(),
                        "duration" to exercise.duration()
                    ))
                }
            }
        }
        checkIn.setProperty("exercises", exercises as List<Any>)
        return checkIn
    }
}
