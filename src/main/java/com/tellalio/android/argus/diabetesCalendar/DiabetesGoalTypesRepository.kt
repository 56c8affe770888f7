package com.tellalio.android.argus.diabetesCalendar

/**
 * Which check-in types the diabetes plan reads, and how: per day (steps, glucose, meals,
 * medicine), per week (blood pressure), or without a time range (resting heart rate, whose
 * last measurement counts).
 */
interface DiabetesGoalTypesRepository {

    /** Every goal type of the plan. */
    fun getCheckinTypes(): List<DiabetesGoalType>

    /** Types whose check-ins are read for the days shown. */
    fun getTimedCheckinTypes(): List<DiabetesGoalType>

    /** Types read without a time range. */
    fun getNoTimeCheckinTypes(): List<DiabetesGoalType>

    fun getDailyCheckinTypes(): List<DiabetesGoalType>

    fun getWeeklyCheckinTypes(): List<DiabetesGoalType>

    open class Default : DiabetesGoalTypesRepository {

        private val daily = listOf(
            DiabetesGoalType("steps"),
            DiabetesGoalType("glucose", "measurements"),
            DiabetesGoalType("consumedcalories"),
            DiabetesGoalType("medicine")
        )

        private val weekly = listOf(DiabetesGoalType("bloodpressure"))

        private val noTime = listOf(DiabetesGoalType("heartrate", "resting"))

        override fun getCheckinTypes(): List<DiabetesGoalType> = daily + weekly + noTime

        override fun getTimedCheckinTypes(): List<DiabetesGoalType> = daily + weekly

        override fun getNoTimeCheckinTypes(): List<DiabetesGoalType> = noTime

        override fun getDailyCheckinTypes(): List<DiabetesGoalType> = daily

        override fun getWeeklyCheckinTypes(): List<DiabetesGoalType> = weekly
    }
}
