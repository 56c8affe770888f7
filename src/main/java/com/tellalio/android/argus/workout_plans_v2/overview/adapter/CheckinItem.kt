/*
 * Calendar row of type 2 holding a check-in, assigned before first read.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import com.tellalio.android.argus.api.model.CheckIn

class CheckinItem(): CalendarItem() {
    override val type: Int
        get() = 2
    lateinit var checkin: CheckIn
}
