/*
 * Loads custom exercises from one of two repositories and drives the view's loading, list and
 * empty states. onViewReady shows the spinner and subscribes to two logging subjects, finishing
 * the screen when either emits. Every subscription, including each data request, goes into one
 * CompositeDisposable. detachView disposes it and then swaps the view for View.NULL.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.list

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesRepository
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

class CustomExercisesListPresenter(
    var view: CustomExercisesListContract.View,
    var repository: CustomExercisesRepository,
    var localRepository: CustomExercisesRepository
) : CustomExercisesListContract.Presenter {
    companion object {

        val TAG = "CustomExerciseListPresenter"
    }

    /**
     * The activity writes this after construction and reads it back when building the adapter.
     */
    override var addExerciseToWorkout = false

    /**
     * Once disposed, RxJava's CompositeDisposable disposes anything added later at once, so a
     * request made after detachView gets no results.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onViewReady() {
        view.setLoadingVisible(true)
        view.setNoExercisesVisible(false)
        // Either an exercise or a custom workout being logged closes this list; errors are only
        // logged.
        compositeDisposable.add(
            WorkoutLoggerObserver.customExerciseLoggedSubject
                .subscribe({
                    view.finish()
                }, logOnError)
        )
        compositeDisposable.add(
            CustomWorkoutLoggerObserver
                .exerciseLoggedSubject
                .subscribe({
                    view.finish()
                }, logOnError)
        )
    }

    override fun requestData(justLocal: Boolean) {
        getApiExercises(justLocal)
    }

    override fun onAddToWorkoutClick() {

    }

    override fun onExerciseHistoryClick() {

    }

    override fun onExerciseGraphClick() {

    }

    override fun onAddToFavoriteClick() {

    }

    private fun getApiExercises(justLocal: Boolean) {
        // A new observer for each request, added to the composite before subscribing, so
        // detachView also cancels loads still in flight.
        val disposable = object : DisposableSingleObserver<CustomExercises>() {
            override fun onSuccess(exercises: CustomExercises) {
                val data = exercises.data
                view.setLoadingVisible(false)
                view.showExercises(data)
                // The list is shown even when empty. An empty list gives an adapter with no rows
                // plus the empty-state message; otherwise the message is hidden.
                view.setNoExercisesVisible(data.isEmpty())
            }

            override fun onError(e: Throwable) {
                // On failure only the spinner is cleared and the error logged; the current list
                // and empty state stay as they were.
                view.setLoadingVisible(false)
                Log.e(TAG, "Failed to receive exercises", e)
            }
        }
        compositeDisposable.add(disposable)
        // true reads through the repository whose web side is empty.
        if (justLocal) {
            localRepository.restore()
                .compose(SchedulersHelper.computingSingle())
                .subscribe(disposable)
        } else {
            repository.restore()
                .compose(SchedulersHelper.computingSingle())
                .subscribe(disposable)
        }
    }

    override fun detachView() {
        compositeDisposable.dispose()
        // The order matters: disposing first stops pending callbacks, then the no-op view absorbs
        // any calls made afterwards.
        view = CustomExercisesListContract.View.NULL
    }
}
