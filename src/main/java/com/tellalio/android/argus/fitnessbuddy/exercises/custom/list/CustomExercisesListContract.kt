/*
 * Sets out the calls between the custom exercise list screen and its presenter. The presenter
 * holds the add-to-workout flag and takes data requests and clicks. The view gets loading,
 * empty-state and list updates and can finish. View.NULL is a do-nothing view for the presenter to
 * hold after it detaches.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.list

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.CanFinish
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise

interface CustomExercisesListContract {

    interface Presenter : BasePresenter {

        var addExerciseToWorkout: Boolean

        /**
         * justLocal defaults to false. In the presenter, true limits the load to the disk-only
         * repository.
         */
        fun requestData(justLocal: Boolean = false)

        fun onAddToWorkoutClick()

        fun onExerciseHistoryClick()

        fun onExerciseGraphClick()

        fun onAddToFavoriteClick()
    }

    interface View : Loadable, CanFinish {

        fun showExercises(exercises: List<CustomExercise>)

        fun setNoExercisesVisible(visible: Boolean)

        companion object {
            // Every method is a no-op, so a presenter holding this view can keep calling it
            // without checking for null.
            val NULL = object : View {
                override fun finish() {}

                override fun setLoadingVisible(visible: Boolean) {}

                override fun setNoExercisesVisible(visible: Boolean) {}

                override fun showExercises(exercises: List<CustomExercise>) {}
            }
        }
    }
}
