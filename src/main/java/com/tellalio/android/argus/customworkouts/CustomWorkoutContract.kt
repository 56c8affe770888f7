/*
 * Defines the view and presenter sides of the custom workout screen, which covers creating a new
 * workout, editing one and previewing one. The presenter is put into one of these modes by a setup
 * call, then takes user edits and commands and drives the view through its show and set calls. The
 * view in turn reports its adapter's current exercises back to the presenter. View.NULL gives the
 * presenter a target whose calls do nothing and whose exercise list is empty.
 */
package com.tellalio.android.argus.customworkouts

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.CanFinish
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import io.reactivex.subjects.Subject

interface CustomWorkoutContract {

    interface View : CanFinish {

        fun exercisesChanged()

        fun addExercisesToAdapter(list: List<WorkoutLoggerLoggedExercise>)

        fun getAdapterExercises(): List<LoggedExerciseAccess>

        fun showExitConfirmation()

        fun showPreviewExercises(exercises: List<LoggedExerciseAccess>, profile: UserProfile)

        fun showExercises(exercises: List<LoggedExerciseAccess>, profile: UserProfile)

        fun showWorkoutImage(workoutImage: String?)

        fun setWorkoutName(workoutName: String?)

        /**
         * The default of false applies to every implementation, because overrides inherit it and
         * cannot declare their own, as the NULL override shows.
         */
        fun showWorkoutDescription(workoutDescription: String?, hideIfEmpty: Boolean = false)

        fun setReadonly(readonly: Boolean)

        fun showMissingExercisesMessage()

        fun showEmptyNameMessage()

        fun setupTextWatchers()

        fun setImageClearVisible(visible: Boolean)

        companion object {
            // No-op view used when no real view is attached
            val NULL: View = object : View {

                // Returns an empty list, so any code that reads exercises through the no-op view
                // finds none.
                override fun getAdapterExercises(): List<LoggedExerciseAccess> = emptyList()

                override fun exercisesChanged() {
                }

                override fun addExercisesToAdapter(list: List<WorkoutLoggerLoggedExercise>) {
                }

                override fun showExitConfirmation() {
                }

                override fun showPreviewExercises(exercises: List<LoggedExerciseAccess>, profile: UserProfile) {
                }

                override fun finish() {
                }

                override fun showWorkoutImage(workoutImage: String?) {
                }

                override fun setWorkoutName(workoutName: String?) {
                }

                override fun showWorkoutDescription(workoutDescription: String?, hideIfEmpty: Boolean) {
                }

                override fun setReadonly(readonly: Boolean) {
                }

                override fun showExercises(exercises: List<LoggedExerciseAccess>, profile: UserProfile) {
                }

                override fun showMissingExercisesMessage() {
                }

                override fun showEmptyNameMessage() {
                }

                override fun setupTextWatchers() {
                }

                override fun setImageClearVisible(visible: Boolean) {
                }
            }
        }
    }

    interface Presenter : BasePresenter {

        /**
         * The three setup methods pick the screen mode; only edit and preview take the id of an
         * existing workout.
         */
        fun setupForNewWorkout()

        fun setupForEdit(workoutId: Long)

        fun setupForPreview(workoutId: Long)

        fun onWorkoutIdRequested(): Long

        fun onNewExercise()

        fun onExerciseRequested(exerciseId: String, custom: Boolean)

        fun onImageChanged(imgUrl: String?)

        fun onNameChanged(name: String)

        fun onDescriptionChanged(description: String)

        fun onSave()

        fun onStartWorkout()

        fun onExitRequested()

        fun onDeleteWorkout()

        /**
         * A Subject is both an observer and an observable, so the caller can keep emitting change
         * strings into the object it hands over here; stopMonitoringChanges ends what this call
         * starts.
         */
        fun startMonitoringChanges(changesSubject: Subject<String>)

        fun stopMonitoringChanges()
    }
}
