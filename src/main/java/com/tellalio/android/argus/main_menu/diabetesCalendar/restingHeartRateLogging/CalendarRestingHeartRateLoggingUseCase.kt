package com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging

import com.tellalio.android.argus.api.model.CheckIn

/**
 * The resting heart rate logged from the diabetes calendar: the flow lasts from the calendar's request until the
 * measurement is tagged, or until the camera cannot be used.
 */
class CalendarRestingHeartRateLoggingUseCase private constructor() {
    companion object {
        private val instance = CalendarRestingHeartRateLoggingUseCase()

        @JvmStatic
        fun getInstance() = instance
    }

    var isStarted = false
        private set

    fun end() {
        isStarted = false
    }

    /** The logged measurement got its tags: the resting heart rate is logged and the flow ends. */
    @Suppress("UNUSED_PARAMETER")
    fun onTagsSelected(tags: List<String>, checkIn: CheckIn) {
        end()
    }
}
