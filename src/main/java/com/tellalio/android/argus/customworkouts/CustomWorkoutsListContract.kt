/*
 * Defines how the custom-workouts list screen and its presenter talk: the presenter takes user
 * actions, and the view offers show and hide calls. NULL is a view that does nothing, which a
 * presenter can hold after it is detached.
 */
package com.tellalio.android.argus.customworkouts

import android.content.Context

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

interface CustomWorkoutsListContract {

    interface Presenter : BasePresenter {

        fun onNewWorkout()

        /**
         * Defaults to false; the update broadcast passes true.
         */
        fun onDataRequested(justLocal: Boolean= false)

        fun onDeleteWorkout(workout: WorkoutDetailsDataModel)

        fun onGoPremium()

        fun onPremiumRequested(context: Context)
    }

    interface View : Loadable {

        fun showWorkouts(workouts: List<WorkoutDetailsDataModel>)

        fun navigateToCreateWorkout()

        fun setCreateWorkoutVisible(visible: Boolean)

        fun setPremiumVisible(visible: Boolean)

        fun showPremiumDialog()

        fun setNoWorkoutsVisible(visible: Boolean, isPremium: Boolean)

        companion object {

            // Every method is empty, including setLoadingVisible from Loadable, so calls made on
            // it have no effect.
            val NULL = object: View {
                override fun setCreateWorkoutVisible(visible: Boolean) {}

                override fun showWorkouts(workouts: List<WorkoutDetailsDataModel>) {}

                override fun setLoadingVisible(visible: Boolean) {}

                override fun navigateToCreateWorkout() {}

                override fun setPremiumVisible(visible: Boolean) {
                }

                override fun showPremiumDialog() {
                }

                override fun setNoWorkoutsVisible(visible: Boolean, isPremium: Boolean) { }
            }
        }
    }
}
