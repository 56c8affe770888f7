/*
 * Pairs a passive view with a presenter for a check-in's workout section. Every View member
 * returns Unit and only receives finished data: spanned text, heart-rate strings, the exercise
 * list with the user profile, and check-ins for insights. The Presenter takes the lifecycle and
 * click events. View.NULL implements every member with an empty body, so calling it has no effect.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments.workouts

import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

/**
 * The workout section of a check-in's detail screen: its logged exercises, equipment, heart rate
 * and how this workout compares with the earlier ones.
 */
interface WorkoutExerciseListContract {

    interface View {
        fun showWorkoutDays(spannableText: SpannableStringBuilder)

        fun updateInsightViewVisibility()

        fun updateWorkoutDays(spannableText: SpannableStringBuilder)

        fun updateInsightView(difference: Double, spannableText: SpannableStringBuilder)

        fun hideHeartRateView()

        /**
         * Heart rates arrive as ready-made strings, so formatting them and adding units is left to
         * the caller.
         */
        fun showHeartRateView(averageHR: String, maxHR: String)

        fun updateUserProfile(userProfile: UserProfile)

        fun setDoWorkoutVisible(visible: Boolean)

        /**
         * Null is allowed here, so implementations must cope with there being no most recent
         * exercise.
         */
        fun updateEquipmentView(mostRecentExercise: Exercise?)

        fun loadExerciseAdapater(loggedExercises: List<LoggedExerciseAccess>, userProfile: UserProfile)

        /**
         * This takes an ArrayList rather than a List, so a caller holding another List type must
         * copy it first.
         */
        fun showInsightsView(checkins: ArrayList<CheckIn>)

        companion object {
            /** A view that shows nothing, used once the real view is detached. */
            val NULL: View = object : View {
                override fun showWorkoutDays(spannableText: SpannableStringBuilder) {}
                override fun updateInsightViewVisibility() {}
                override fun updateWorkoutDays(spannableText: SpannableStringBuilder) {}
                override fun updateInsightView(difference: Double, spannableText: SpannableStringBuilder) {}
                override fun hideHeartRateView() {}
                override fun showHeartRateView(averageHR: String, maxHR: String) {}
                override fun updateUserProfile(userProfile: UserProfile) {}
                override fun setDoWorkoutVisible(visible: Boolean) {}
                override fun updateEquipmentView(mostRecentExercise: Exercise?) {}
                override fun loadExerciseAdapater(loggedExercises: List<LoggedExerciseAccess>, userProfile: UserProfile) {}
                override fun showInsightsView(checkins: ArrayList<CheckIn>) {}
            }
        }
    }

    /**
     * Only getWeekCountText, getWeekNumber, setSpannableString and isPremium return values; every
     * other member returns Unit.
     */
    interface Presenter {
        fun onViewReady()

        fun getAllCheckins()

        /**
         * This takes ICheckIn items, while getWeekCountText needs the concrete CheckIn, so one
         * List<ICheckIn> cannot be passed to both.
         */
        fun heightAndTextForWorkoutPremiumUser(checkIns: List<ICheckIn>)

        fun getWeekCountText(checkIns: List<CheckIn>): SpannableStringBuilder

        fun getWeekNumber(timestamp: Long, checkIn: ICheckIn): Int

        /**
         * The bold span is passed in, so the caller chooses the style; the builder is both taken
         * and returned.
         */
        fun setSpannableString(valueStr: String, spannableText: String, ssBuilder: SpannableStringBuilder, boldSpan: StyleSpan): SpannableStringBuilder

        fun isPremium(): Boolean

        fun handleExerciseClick(exerciseAccess: LoggedExerciseAccess, position: Int)

        fun bindSyncService()

        fun unbindSyncService()

        fun refreshData(checkin: ICheckIn)

        fun detachView()

        fun onPause()
    }
}
