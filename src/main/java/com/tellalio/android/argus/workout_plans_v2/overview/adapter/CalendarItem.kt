package com.tellalio.android.argus.workout_plans_v2.overview.adapter

/**
 * A row of the plan calendar's day list; [type] is its view type (0 date, 1 workout, 2 check-in).
 */
abstract class CalendarItem {
    abstract val type: Int
}
