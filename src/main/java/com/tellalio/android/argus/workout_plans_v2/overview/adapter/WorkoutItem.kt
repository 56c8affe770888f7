/*
 * A workout row in the schedule, with type 1, its workout data, its duration in minutes and its
 * completion flag.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson

class WorkoutItem(val id: String) : CalendarItem() {
    override val type: Int
        get() = 1
    lateinit var workout: WorkoutDayJson
    var duration: Int=0
    var completed = false
}
