/*
 * Declares the custom exercise screen as a View and a Presenter. The View is a set of setters that
 * the presenter toggles to turn one layout into a create form, an edit form or a read-only
 * preview. One of onNewExerciseRequested, onEditFormRequested or onPreviewRequested picks the mode
 * before onViewReady draws it. After that, the form callbacks and menu actions flow back through
 * the Presenter.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

import android.content.Context
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

/**
 * The custom exercise screen: create a new exercise, edit one, or preview it with its menu
 * (add to a workout, favourite, history, edit, delete).
 */
interface CustomExerciseContract {

    interface View {
        fun setExerciseName(name: String)
        fun setDescription(description: String)
        fun setParamSelected(params: String)
        fun setParametersVisible(visible: Boolean)
        /**
         * Visibility and enabled state are separate calls, so a create or save button can be shown
         * yet disabled until the name and parameters are valid.
         */
        fun setCreateButtonVisible(visible: Boolean)
        fun setCreateButtonEnabled(enabled: Boolean)
        fun setExerciseNameEditable(enabled: Boolean)
        fun setDescriptionEnabled(enabled: Boolean)
        fun setDescriptionVisible(visible: Boolean)
        fun setExerciseImagePickerEnabled(enabled: Boolean)
        fun setMenuVisible(visible: Boolean)
        fun setLogButtonVisible(visible: Boolean)
        fun setAddButtonVisible(visible: Boolean)
        fun setSaveButtonVisible(visible: Boolean)
        fun setSaveButtonEnabled(enabled: Boolean)
        fun setSmallExerciseImageVisible(visible: Boolean)
        fun setBigExerciseImageVisible(visible: Boolean)
        fun setSmallExerciseImage(imgUrl: String)
        fun setBigExerciseImage(imgUrl: String)
        fun enableMenu()
        fun showMenuItems(menu: List<MenuOptionListItem>)
        fun displayFavoriteStatus(isFavorite: Boolean)
        fun displayExerciseHistory(exerciseId: Long)
        fun showCustomWorkouts()
        fun finish()
    }

    interface Presenter {
        fun onViewReady()
        fun onNewExerciseRequested()
        fun onEditFormRequested(exerciseRemoteId: String)
        /**
         * Two overloads. Given a remote id, the presenter loads the exercise itself; given an
         * object, it prefers the stored copy with the same remote id.
         */
        fun onPreviewRequested(exerciseRemoteId: String)
        fun onPreviewRequested(exercise: CustomExercise)
        /**
         * In preview this chooses which button is offered: add to workout when true, log when
         * false.
         */
        fun setAddExerciseToWorkout(addExerciseToWorkout: Boolean)
        fun onRefreshRequested()
        fun onNameEntered(name: String)
        fun onDescriptionEntered(description: String)
        /**
         * Null clears the choice, which makes the form invalid and disables create and save.
         */
        fun onParamSelected(params: String?)
        fun onImageChanged(imgUrl: String)
        fun onCreateExercise()
        fun onEditExercise()
        fun onDeleteExercise()
        fun onLogExercise()
        fun onAddExercise()
        fun onMenuRequested()
        fun onAddToWorkoutClick()
        fun addExerciseToWorkout(workout: WorkoutDetailsDataModel)
        fun onChangeFavouritesStatus()
        fun onExerciseHistoryClick()
        fun onExerciseGraphClick()
        /**
         * Takes a Context because it starts the edit screen directly instead of going through the
         * View.
         */
        fun onNavigateToEdit(context: Context)
        fun detachView()
    }
}
