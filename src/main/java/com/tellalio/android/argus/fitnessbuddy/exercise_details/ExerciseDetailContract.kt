/*
 * Declares the exercise details screen as two interfaces: a View that renders the parts of one
 * exercise (name, equipment, muscles, description lines, steps, favourite state, loading state)
 * and a Presenter that receives the screen's start signal and the user's actions. The presenter
 * answers each action by calling View methods, and the view reports user choices back through
 * Presenter methods such as addExerciseToWorkout. After detachView, a presenter can hold the NULL
 * view in place of the real one, so its later calls need no null checks.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.view.View as AndroidView
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

/**
 * The exercise details screen: pictures or video, equipment, muscles, description, favourite,
 * history, add to a custom workout and log.
 */
interface ExerciseDetailContract {

    interface View {
        fun setMenuClickListener(click: (AndroidView) -> Unit)
        fun showBottomSheetMenu(menuItems: List<MenuOptionListItem>)
        fun displayFavoriteStatus(isFavorite: Boolean)
        fun makeActionBarTransparent()
        fun loadEquipmentArray(equipmentArray: ArrayList<String>)
        fun loadDescriptionAdapter(descArray: List<String>)
        fun showExerciseName(exerciseName: String)
        fun displayMusclesList(muscleArray: ArrayList<String>)
        fun showStepsDetails(dataExerciseSteps: ArrayList<DataExerciseStep>, isVideo: Boolean)
        fun showCustomWorkouts()
        fun displayExerciseHistory(exerciseId: Long)
        fun hideLogButton()
        fun loadPlanExerciseVideo(videoPath: String)
        fun setLoadingVisible(visible: Boolean)
        /**
         * showLoading and hideLoading have default bodies that forward to setLoadingVisible, so an
         * implementation only needs setLoadingVisible; NULL relies on this and overrides neither.
         */
        fun showLoading() = setLoadingVisible(true)
        fun hideLoading() = setLoadingVisible(false)
        fun finish()

        companion object {
            /** A view that ignores everything, for after the real one has gone. */
            val NULL: View = object : View {
                // Every override has an empty body and returns Unit, so any call made on this
                // object after detach has no effect.
                override fun setMenuClickListener(click: (AndroidView) -> Unit) {}
                override fun showBottomSheetMenu(menuItems: List<MenuOptionListItem>) {}
                override fun displayFavoriteStatus(isFavorite: Boolean) {}
                override fun makeActionBarTransparent() {}
                override fun loadEquipmentArray(equipmentArray: ArrayList<String>) {}
                override fun loadDescriptionAdapter(descArray: List<String>) {}
                override fun showExerciseName(exerciseName: String) {}
                override fun displayMusclesList(muscleArray: ArrayList<String>) {}
                override fun showStepsDetails(dataExerciseSteps: ArrayList<DataExerciseStep>, isVideo: Boolean) {}
                override fun showCustomWorkouts() {}
                override fun displayExerciseHistory(exerciseId: Long) {}
                override fun hideLogButton() {}
                override fun loadPlanExerciseVideo(videoPath: String) {}
                override fun setLoadingVisible(visible: Boolean) {}
                override fun finish() {}
            }
        }
    }

    interface Presenter {
        fun onViewReady()
        fun onAddToWorkoutClick()
        fun onChangeFavoriteStatus()
        fun onExerciseHistoryClick()
        fun onExerciseGraphClick()
        fun onLogExercise()
        fun onAddExercise()
        fun addExerciseToWorkout(workout: WorkoutDetailsDataModel)
        fun detachView()
    }
}
