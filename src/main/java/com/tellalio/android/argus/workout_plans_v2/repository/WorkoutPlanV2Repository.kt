package com.tellalio.android.argus.workout_plans_v2.repository

import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import io.reactivex.Single

/**
 * The plan JSON of each plan type, and the user's plan schedules on the server.
 */
interface WorkoutPlanV2Repository {

    /** The weeks of the plan of the given type (e.g. "WeightLossPlan"). */
    fun getPlanForType(type: String): Single<List<WeeklyWorkoutPlanJson>>

    fun getUserSchedule(ScheduleId: String): Single<WorkoutPlanScheduleJson>

    fun createUserSchedule(schedule: WorkoutPlanScheduleJson): Single<WorkoutPlanScheduleJson>
}
