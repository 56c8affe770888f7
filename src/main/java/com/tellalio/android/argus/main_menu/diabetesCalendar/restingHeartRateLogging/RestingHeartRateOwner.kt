/*
 * Host callbacks for switching heart-rate and workout plan screens and for starting resting heart
 * rate logging from the calendar.
 */
package com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging

interface RestingHeartRateOwner {
    fun switchToInstantHeartRateMainFragment()
    fun switchToInitialWorkoutPlanFragment()
    fun startRestingHeartRateLoggingFromCalendar()
}
