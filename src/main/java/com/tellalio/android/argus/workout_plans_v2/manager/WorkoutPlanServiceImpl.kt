/*
 * Builds a dated workout schedule for a user and saves it. generateUserPlanSchedule maps the
 * profile's goal and frequency strings to a plan type and a day count, loads the weekly plans for
 * that type, and passes them to generateSchedule. generateSchedule lays fixed weekdays over
 * consecutive calendar weeks starting this week, moves days of the first week that have already
 * passed to a trailing extra week, and keys each assigned workout day by its day count. The saved
 * schedule's id is then written to the profile, which is updated.
 */
package com.tellalio.android.argus.workout_plans_v2.manager

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2RepositoryImplementation
import com.tellalio.android.argus.workoutplans.WorkoutPlanService
import io.reactivex.Completable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID

class WorkoutPlanServiceImpl : WorkoutPlanService {

    private val repository = WorkoutPlanV2RepositoryImplementation()

    /**
     * The chain runs only on subscription: fetch plans, build and store the schedule, then store
     * its id on the profile. A null week count falls back to 10 weeks.
     */
    override fun generateUserPlanSchedule(profile: UserProfile): Completable {
        val fitnessGoal = profile.fitnessGoal
        val workoutWeeks = profile.workoutPlanWeeks
        val planType = getUserPlanTypeBy(fitnessGoal)
        val frequency = getFrequency(profile)
        return repository
            .getPlanForType(planType)
            .flatMap {
                generateSchedule(
                    workoutWeeks ?: 10,
                    frequency,
                    it
                ).let { newSchedule ->
                    repository.createUserSchedule(newSchedule)
                }
            }
            .flatMapCompletable { newSchedule ->
                profile.workoutPlanScheduleId = newSchedule.id
                TestProfileRepositoryImpl.updateUser(profile, true)
                Completable.complete()
            }
    }

    /**
     * A null or unrecognised goal yields "WeightLossPlan".
     */
    private fun getUserPlanTypeBy(fitnessGoal: String?): String {
        var type = "WeightLossPlan"
        when (fitnessGoal) {
            "buildMuscle" -> type = "BuildMusclePlan"
            "loseWeight" -> type = "WeightLossPlan"
            "generalFitness" -> type = "GetActivePlan"
        }
        return type
    }

    /**
     * A null or unrecognised frequency yields 2.
     */
    private fun getFrequency(user: UserProfile): Int {
        var frequency = 2
        when (user.workoutFrequency) {
            "2_times_week" -> frequency = 2
            "3_times_week" -> frequency = 3
            "4+_times_week" -> frequency = 4
            "5_times_week" -> frequency = 5
        }
        return frequency
    }

    private fun generateSchedule(
        workoutWeeks: Int,
        frequency: Int,
        plans: List<WeeklyWorkoutPlanJson>,
        planStart: Date = createPlanStart()
    ): WorkoutPlanScheduleJson {

        Log.d(WORKOUT_DEBUG_LOG_TAG, "planStart $planStart")

        // Each week's dates are found by setting a weekday on this week start, which then moves
        // forward week by week.
        var weekStart: Date = DateUtils.getStartOfTheWeekYodaTime(planStart)

        Log.d(WORKOUT_DEBUG_LOG_TAG, "weekStart $weekStart")

        val userSchedule: MutableMap<String, WorkoutDayJson> = mutableMapOf()

        val daysOfWorkouts: List<WorkoutDaysPerWeek> = frequencyToDaysPerWeek(frequency, workoutWeeks)

        val cal = Calendar.getInstance()

        // Example with frequency 3 on a Wednesday: Monday has passed, so week 0 keeps Wednesday
        // and Friday, which take workout indices 1 and 2 of the first plan. The extra week's
        // Monday, dated after the last regular week, takes index 0 of the same plan.
        moveAlreadyPassedDaysToTheEnd(daysOfWorkouts).let {
            // The list index doubles as the week index, so the appended plan meets the extra week
            // only when the plan list holds at least workoutWeeks entries.
            makeSurePastDaysTakePastWorkoutDays(plans.take(workoutWeeks)).forEachIndexed { index, plan ->

                var daysForPlanPerWeek = it.filter { ds -> ds.weekIndex == index }

                // Days moved to the extra week take the first workouts, so week 0 starts after them.
                val workoutOffset = if (index == 0) it.last().days.size else 0

                var daysForWorkouts: MutableList<Day> = mutableListOf()

                daysForPlanPerWeek.forEach {dayForPlan ->
                    daysForWorkouts.addAll(dayForPlan.days)
                }

                // Days keep the order they were listed in, Monday first, so day_index follows
                // calendar order within the week.
                daysForWorkouts.forEachIndexed { day_index, day ->
                    cal.time = weekStart
                    cal.set(Calendar.DAY_OF_WEEK, day.value)
                    weekStart = cal.time
                    // The day count from DateUtils becomes the schedule key, so two days on the
                    // same date would overwrite each other.
                    val dayNumber = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(weekStart.time)
                    // Each plan week must hold at least as many workout days as the days assigned
                    // to that week. The n-th assigned day takes the n-th workout day, after the
                    // workouts taken by days moved to the extra week.
                    val workoutIndex = day_index + workoutOffset
                    plan.workoutDays[workoutIndex].let { workoutDay ->
                        workoutDay.dayNumber = workoutIndex + 1
                        workoutDay.weekNumber = index + 1
                        // The plan's workout object is updated in place with 1-based day and week
                        // numbers before being stored.
                        userSchedule[dayNumber.toString()] = workoutDay
                    }
                }

                // Jumps to the start of the following week, so a week with no assigned days still
                // advances the dates.
                weekStart = DateUtils.nextWeek(DateUtils.getStartOfTheWeekYodaTime(weekStart))
            }
        }

        Log.d(WORKOUT_DEBUG_LOG_TAG, "userSchedule ${userSchedule.entries.first()}")

        val schedule = WorkoutPlanScheduleJson()

        // A new random id per schedule; the timestamp records the creation time in milliseconds.
        schedule.remoteid = UUID.randomUUID().toString()
        schedule.schedule = userSchedule
        schedule.timestamp = Date().time

        return schedule
    }

    // Adds one more plan week for the days moved past the last week
    private fun makeSurePastDaysTakePastWorkoutDays(workoutPlans: List<WeeklyWorkoutPlanJson>): List<WeeklyWorkoutPlanJson> {
        // workoutPlans[0] throws on an empty list, so at least one plan is required.
        return workoutPlans.toMutableList().apply {
            add(workoutPlans[0])
        }.toList()
    }

    // Days of the first week that have already passed are removed from it and appended as an extra week
    private fun moveAlreadyPassedDaysToTheEnd(daysOfWorkouts: List<WorkoutDaysPerWeek>): List<WorkoutDaysPerWeek> {

        // Week 0's day list is mutated in place and is shared with the caller's list, so the
        // caller sees the passed days removed.
        var previousPlanLastWorkout = daysOfWorkouts
            .filter { it.weekIndex == 0 }[0]

        val cal = Calendar.getInstance()

        val daysInThePast = mutableListOf<Day>()

        // Each weekday is placed in the current week by Calendar. It counts as passed only if it
        // falls before the current moment, so today itself stays in week 0.
        previousPlanLastWorkout.days.forEach {
            val dayCal = Calendar.getInstance()
            dayCal.set(Calendar.DAY_OF_WEEK, it.value)
            if (dayCal.before(cal)) {
                daysInThePast.add(it)
            }
        }

        previousPlanLastWorkout.days.removeAll(daysInThePast)

        // The extra week's index equals the number of regular weeks, which places it after all of
        // them.
        return daysOfWorkouts
            .toMutableList()
            .apply { add(WorkoutDaysPerWeek(daysOfWorkouts.size, daysInThePast)) }.toList()
    }

    /**
     * Every week gets the same weekdays. Any frequency other than 2 or 3, including 5, gets Monday
     * to Thursday.
     */
    private fun frequencyToDaysPerWeek(frequency: Int, workoutWeeksCount: Int): List<WorkoutDaysPerWeek> {
        val days = mutableListOf<WorkoutDaysPerWeek>()

        (0 until workoutWeeksCount).forEach { weekIndex ->

            val workoutDaysPerWeek = when (frequency) {
                2 -> {
                    listOf(
                        Day(Calendar.MONDAY),
                        Day(Calendar.THURSDAY)
                    )
                }
                3 -> {
                    listOf(
                        Day(Calendar.MONDAY),
                        Day(Calendar.WEDNESDAY),
                        Day(Calendar.FRIDAY)
                    )
                }
                else -> {
                    listOf(
                        Day(Calendar.MONDAY),
                        Day(Calendar.TUESDAY),
                        Day(Calendar.WEDNESDAY),
                        Day(Calendar.THURSDAY)
                    )
                }
            }
            days.add(WorkoutDaysPerWeek(weekIndex, workoutDaysPerWeek.toMutableList()))
        }

        return days.toList()
    }

    /**
     * Today's date in the given zone, with its time of day reset by DateUtils.
     */
    private fun createPlanStart(timeZone: TimeZone = TimeZone.getDefault()): Date
            = DateUtils.resetTimeInDate(Calendar.getInstance(timeZone).time, timeZone)

    /**
     * Pairs one calendar week's index with the weekdays assigned to it. The list is mutable so
     * that passed days can be removed.
     */
    private data class WorkoutDaysPerWeek(
        val weekIndex: Int,
        val days: MutableList<Day>
    ) {
        override fun toString(): String = "\nWorkoutDaysPerWeek(weekIndex=$weekIndex, days=$days)"
    }

    /**
     * Wraps a Calendar DAY_OF_WEEK constant.
     */
    private data class Day(val value: Int) {
        override fun toString(): String {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.DAY_OF_WEEK, value)
            val date = calendar.time
            // The pattern EEEE gives the full weekday name in the default locale, used only in
            // this string.
            val name = SimpleDateFormat("EEEE").format(date)
            return "\nDay(value=${value}, name=${name})"
        }
    }

    companion object {
        private const val WORKOUT_DEBUG_LOG_TAG = "WORKOUT_DEBUG"
    }
}
