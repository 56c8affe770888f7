/*
 * Turns a day's goals, logged totals and curriculum lessons into DiabetesDataItem rows for the
 * calendar. The interface declares one factory method per row kind. Default builds plain goals
 * through goalItem, with progressOf giving a 0 to 1 fraction, format printing the numbers and
 * string resolving localized text from the app context. A medicine goal becomes an
 * ExpandableDiabetesDataItem whose sub-items are one DetailsItem per MedicineGoal followed by a
 * ClosingItem. Header rows get ids derived from their input and a null timestamp, while goal,
 * lesson and setup rows carry the caller's timestamp.
 */
package com.tellalio.android.argus.diabetesCalendar

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.diabetesCalendar.model.ClosingItem
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.diabetesCalendar.model.DetailsItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemCategory
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.diabetesCalendar.model.ExpandableDiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.SubItem
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.AppContextProvider

/**
 * Builds the rows of the diabetes plan calendar: one per goal of a day (with the progress made
 * by the day's check-ins), the lessons, the group headers and the goal-setup invitation.
 */
interface DiabetesItemsFactory {

    /**
     * Gives a SETUP row with a null progress, which is never marked completed.
     */
    fun createSetupGoalItem(id: String, timestamp: Long): DiabetesDataItem

    /**
     * weekNumber goes into both the row id and the localized title, so each week's header has its
     * own id.
     */
    fun createWeekNameItem(weekNumber: Int): DiabetesDataItem

    /**
     * The returned header's id is id plus a suffix, so it differs from the goal rows built from
     * the same id.
     */
    fun createWeeklyGoalsHeaderItem(id: String): DiabetesDataItem

    fun createLessonItem(lesson: CurriculumLessonModel, timestamp: Long): DiabetesDataItem

    /**
     * value is compared with goal.value to give both the progress fraction and the completed flag.
     */
    fun createStepsItem(id: String, goal: AZGoal, value: Double, activity: ActivityDefinition, timestamp: Long): DiabetesDataItem

    /**
     * When isCGMConnected is true, the result is complete whatever value holds.
     */
    fun createGlucoseItem(id: String, goal: AZGoal, value: Double, activity: ActivityDefinition, timestamp: Long, isCGMConnected: Boolean): DiabetesDataItem

    fun createMealsItem(id: String, goal: AZGoal, value: Double, activity: ActivityDefinition, timestamp: Long): DiabetesDataItem

    /**
     * The details and totals of the returned row come from medicines, one detail line per entry.
     */
    fun createMedicineItem(id: String, goal: AZGoal, value: Double, activity: ActivityDefinition, timestamp: Long, medicines: List<MedicineGoal>): DiabetesDataItem

    /**
     * A value above zero counts as measured.
     */
    fun createRestingHeartRateItem(id: String, checkIns: List<ICheckIn>, tags: List<String>, value: Double, timestamp: Long): DiabetesDataItem

    /**
     * systolic and diastolic appear in the subtitle only when isWeeklyCompleted is true.
     */
    fun createBloodPressureItem(id: String, systolic: Int, diastolic: Int, activity: ActivityDefinition, timestamp: Long, isWeeklyCompleted: Boolean): DiabetesDataItem

    /**
     * One medicine followed as a goal: how many doses a day it takes ([rate]) and how many were
     * taken on the day.
     */
    class MedicineGoal(val medicine: Medicine, timesDoseTaken: Double, rate: Number) {
        /**
         * Any Number is stored as a Double, so later comparisons with timesDoseTaken use one type;
         * an Int 2 becomes 2.0.
         */
        val rate: Double = rate.toDouble()

        /**
         * Changed only through setTimesDoseTaken, so callers can update the count after the goal
         * is built.
         */
        var timesDoseTaken: Double = timesDoseTaken
            private set

        fun setTimesDoseTaken(times: Double) {
            timesDoseTaken = times
        }

        /**
         * Taken 2.0 against a rate of 2.0 gives true, and 1.0 gives false. A rate of 0 is met by
         * any count, since 0 >= 0.
         */
        val isCompleted: Boolean
            get() = timesDoseTaken >= rate

        /**
         * Shows the medicine's name rather than the whole object, together with the count and the
         * rate.
         */
        override fun toString(): String = "MedicineGoal(medicine=${medicine.name}, taken=$timesDoseTaken, rate=$rate)"
    }

    /**
     * Stateless: every row is built fresh from the arguments and from string resources.
     */
    class Default : DiabetesItemsFactory {

        /**
         * Resolves resources through AppContextProvider's context, so callers pass no Context;
         * args fill the string's format placeholders.
         */
        private fun string(id: Int, vararg args: Any): String =
            AppContextProvider.getContext().getString(id, *args)

        /** value / goal, at most 1; a missing or zero goal counts as no progress. */
        private fun progressOf(value: Double, goal: Double?): Float =
            if (goal == null || goal <= 0.0) 0f else (value / goal).coerceIn(0.0, 1.0).toFloat()

        /**
         * Whole numbers print without decimals and others with one: 3.0 gives "3" and 2.46 gives
         * "2.5". String.format uses the default locale, so the decimal separator can be a comma.
         */
        private fun format(value: Double): String =
            if (value % 1.0 == 0.0) value.toLong().toString() else String.format("%.1f", value)

        /**
         * Shared builder for plain goal rows. Icon and colour come from activity when one is given
         * and stay null otherwise, as for heart rate, and url is always null. category defaults to
         * WEEK, and in this class only blood pressure passes WEEKLY_GOAL.
         */
        private fun goalItem(
            id: String,
            subType: DiabetesDataItemSubType,
            title: String,
            subTitle: String?,
            activity: ActivityDefinition?,
            progress: Float,
            isCompleted: Boolean,
            timestamp: Long,
            category: DiabetesDataItemCategory = DiabetesDataItemCategory.WEEK
        ) = DiabetesDataItem(
            id = id,
            type = DiabetesDataItemType.GOAL,
            subType = subType,
            category = category,
            title = title,
            subTitle = subTitle,
            icon = activity?.icon,
            iconColor = activity?.iconColor,
            progress = progress,
            isCompleted = isCompleted,
            url = null,
            timestamp = timestamp,
            enabled = true
        )

        /**
         * Unlike goal rows, it has a fixed icon name and no icon colour.
         */
        override fun createSetupGoalItem(id: String, timestamp: Long): DiabetesDataItem =
            DiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.SETUP,
                subType = DiabetesDataItemSubType.NONE,
                category = DiabetesDataItemCategory.WEEK,
                title = string(R.string.diabetes_plan_setup_goals),
                subTitle = null,
                icon = "plus",
                iconColor = null,
                progress = null,
                isCompleted = false,
                url = null,
                timestamp = timestamp,
                enabled = true
            )

        /**
         * isCompleted is not passed here or in the weekly goals header, so DiabetesDataItem's
         * default applies. The timestamp is null.
         */
        override fun createWeekNameItem(weekNumber: Int): DiabetesDataItem =
            DiabetesDataItem(
                id = "WEEK_NAME_ITEM_$weekNumber",
                type = DiabetesDataItemType.CATEGORY_HEADER,
                subType = DiabetesDataItemSubType.NONE,
                category = DiabetesDataItemCategory.WEEK,
                title = string(R.string.diabetes_plan_week_name, weekNumber),
                subTitle = null,
                icon = null,
                iconColor = null,
                progress = null,
                url = null,
                timestamp = null,
                enabled = true
            )

        /**
         * The WEEKLY_GOAL category puts this header in the same group as the blood pressure row.
         */
        override fun createWeeklyGoalsHeaderItem(id: String): DiabetesDataItem =
            DiabetesDataItem(
                id = "${id}_WEEKLY_GOALS_HEADER",
                type = DiabetesDataItemType.CATEGORY_HEADER,
                subType = DiabetesDataItemSubType.NONE,
                category = DiabetesDataItemCategory.WEEKLY_GOAL,
                title = string(R.string.diabetes_plan_weekly_goals),
                subTitle = null,
                icon = null,
                iconColor = null,
                progress = null,
                url = null,
                timestamp = null,
                enabled = true
            )

        /** The row's id is the lesson id, so a tap can find the lesson in the curriculum. */
        override fun createLessonItem(lesson: CurriculumLessonModel, timestamp: Long): DiabetesDataItem =
            DiabetesDataItem(
                id = lesson.lessonId,
                type = DiabetesDataItemType.LESSON,
                subType = DiabetesDataItemSubType.NONE,
                category = DiabetesDataItemCategory.WEEK,
                title = lesson.title,
                subTitle = null,
                icon = "book-open-variant",
                iconColor = null,
                progress = if (lesson.isCompleted()) 1f else 0f,
                isCompleted = lesson.isCompleted(),
                url = lesson.link,
                timestamp = timestamp,
                enabled = true
            )

        override fun createStepsItem(id: String, goal: AZGoal, value: Double, activity: ActivityDefinition, timestamp: Long): DiabetesDataItem {
            // A missing goal value reads as 0.0, which gives progress 0 and a row that is never
            // completed.
            val goalValue = goal.value ?: 0.0
            // The title prefers activity.title and falls back to a localized default. With a goal
            // of 10000 and a value of 12000, progress is capped at 1 and the row is completed.
            // With a goal of 0, the row is never completed.
            return goalItem(
                id, DiabetesDataItemSubType.STEPS, activity.title ?: string(R.string.diabetes_plan_steps),
                string(R.string.diabetes_plan_progress_format, format(value), format(goalValue), string(R.string.diabetes_plan_unit_steps)),
                activity, progressOf(value, goalValue), goalValue > 0 && value >= goalValue, timestamp
            )
        }

        /** With a continuous glucose monitor the measurements come by themselves: the goal is met. */
        override fun createGlucoseItem(id: String, goal: AZGoal, value: Double, activity: ActivityDefinition, timestamp: Long, isCGMConnected: Boolean): DiabetesDataItem {
            val goalValue = goal.value ?: 0.0
            // A connected monitor completes the goal at once. Without one, a goal of 4 and a value
            // of 3 gives not completed.
            val completed = isCGMConnected || (goalValue > 0 && value >= goalValue)
            // The subtitle switches to the monitor text when one is connected. Progress is forced
            // to 1 whenever the goal is completed, otherwise the fraction applies: 3 of 4 gives
            // 0.75.
            return goalItem(
                id, DiabetesDataItemSubType.GLUCOSE, activity.title ?: string(R.string.diabetes_plan_glucose),
                if (isCGMConnected) string(R.string.diabetes_plan_cgm_connected)
                else string(R.string.diabetes_plan_progress_format, format(value), format(goalValue), string(R.string.diabetes_plan_unit_measurements)),
                activity, if (completed) 1f else progressOf(value, goalValue), completed, timestamp
            )
        }

        /**
         * The same steps as the steps row, but the title is always the localized meals text and
         * ignores activity.title.
         */
        override fun createMealsItem(id: String, goal: AZGoal, value: Double, activity: ActivityDefinition, timestamp: Long): DiabetesDataItem {
            val goalValue = goal.value ?: 0.0
            return goalItem(
                id, DiabetesDataItemSubType.CONSUMED_CALORIES, string(R.string.diabetes_plan_meals),
                string(R.string.diabetes_plan_progress_format, format(value), format(goalValue), string(R.string.diabetes_plan_unit_meals)),
                activity, progressOf(value, goalValue), goalValue > 0 && value >= goalValue, timestamp
            )
        }

        /**
         * An expandable row: one details line per medicine (doses taken of its daily rate), then
         * the closing line. The goal is met when every medicine's doses were taken.
         */
        override fun createMedicineItem(id: String, goal: AZGoal, value: Double, activity: ActivityDefinition, timestamp: Long, medicines: List<MedicineGoal>): DiabetesDataItem {
            // Each medicine's doses are capped at its rate before summing, so an extra dose of one
            // cannot make up for another. With rate 2 taken 3 and rate 1 taken 0, taken is 2 of 3
            // needed, giving about 0.67 rather than 1.
            val taken = medicines.sumByDouble { it.timesDoseTaken.coerceAtMost(it.rate) }
            val needed = medicines.sumByDouble { it.rate }
            // The isNotEmpty check is needed because all() is true on an empty list, so without it
            // a day with no medicines would count as done.
            val completed = medicines.isNotEmpty() && medicines.all { it.isCompleted }
            val subItems = mutableListOf<SubItem>()
            medicines.forEach {
                // A detail line shows the uncapped timesDoseTaken as its value, while progressOf
                // caps its fraction at 1.
                subItems.add(
                    DetailsItem(
                        id = "${id}_${it.medicine.id}",
                        type = DiabetesDataItemType.DETAILS,
                        subType = DiabetesDataItemSubType.MEDICINE,
                        title = it.medicine.name ?: "",
                        value = it.timesDoseTaken,
                        maxValue = it.rate,
                        iconColor = activity.iconColor,
                        isCompleted = it.isCompleted,
                        progress = progressOf(it.timesDoseTaken, it.rate),
                        timestamp = timestamp
                    )
                )
            }
            // Added after the detail lines so it comes last, and it repeats the overall completion
            // and the capped progress.
            subItems.add(
                ClosingItem("${id}_closing", DiabetesDataItemType.DETAILS, DiabetesDataItemSubType.MEDICINE,
                    activity.iconColor, completed, progressOf(taken, needed), timestamp)
            )
            // Same fields as a plain goal row, plus the subItems that let the row unfold.
            return ExpandableDiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.GOAL,
                subType = DiabetesDataItemSubType.MEDICINE,
                category = DiabetesDataItemCategory.WEEK,
                title = activity.title ?: string(R.string.diabetes_plan_medicine),
                subTitle = string(R.string.diabetes_plan_progress_format, format(taken), format(needed), string(R.string.diabetes_plan_unit_doses)),
                icon = activity.icon,
                iconColor = activity.iconColor,
                progress = progressOf(taken, needed),
                isCompleted = completed,
                timestamp = timestamp,
                url = null,
                enabled = true,
                subItems = subItems
            )
        }

        /** Done once a resting heart rate was measured; the subtitle shows the last value. */
        override fun createRestingHeartRateItem(id: String, checkIns: List<ICheckIn>, tags: List<String>, value: Double, timestamp: Long): DiabetesDataItem {
            // 0 means not measured. A value of 62 is done, with the bpm text holding "62" and
            // progress 1.
            val measured = value > 0.0
            // No activity is passed, so the icon and its colour stay null.
            return goalItem(
                id, DiabetesDataItemSubType.HEART_RATE, string(R.string.diabetes_plan_resting_heart_rate),
                if (measured) string(R.string.diabetes_plan_bpm_format, format(value)) else string(R.string.diabetes_plan_not_measured),
                null, if (measured) 1f else 0f, measured, timestamp
            )
        }

        /** A weekly goal: done once a full reading (both values) was logged in the week. */
        override fun createBloodPressureItem(id: String, systolic: Int, diastolic: Int, activity: ActivityDefinition, timestamp: Long, isWeeklyCompleted: Boolean): DiabetesDataItem =
            goalItem(
                id, DiabetesDataItemSubType.BLOOD_PRESSURE, activity.title ?: string(R.string.diabetes_plan_blood_pressure),
                if (isWeeklyCompleted) string(R.string.diabetes_plan_blood_pressure_format, systolic, diastolic)
                else string(R.string.diabetes_plan_once_a_week),
                activity, if (isWeeklyCompleted) 1f else 0f, isWeeklyCompleted, timestamp,
                DiabetesDataItemCategory.WEEKLY_GOAL
            )
    }
}
