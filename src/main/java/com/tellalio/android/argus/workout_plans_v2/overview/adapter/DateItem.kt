/*
 * Calendar row of type 0 holding text, assigned before first read.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

class DateItem(): CalendarItem() {
    override val type: Int
        get() = 0
    lateinit var text: String
}
