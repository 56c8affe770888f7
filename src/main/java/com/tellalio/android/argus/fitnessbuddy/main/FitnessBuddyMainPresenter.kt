/*
 * Finishes the view as soon as any logged exercise, logged custom exercise or custom workout list
 * is emitted, and drops those subscriptions and its references on detach.
 */
package com.tellalio.android.argus.fitnessbuddy.main

import android.content.Context
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class FitnessBuddyMainPresenter internal constructor(private var context: Context?,
    private var view: FitnessBuddyMainContract.View) : FitnessBuddyMainContract.Presenter {

  private val disposables = CompositeDisposable()

  /**
   * Each call adds three new subscriptions; they stay alive until detachView clears them.
   */
  override fun onViewReady() {
    disposables.add(WorkoutLoggerObserver.exerciseLoggedSubject.subscribe(
      Consumer { view.finish() },
      Consumer { throwable -> logOnError(throwable) }))
    disposables.add(WorkoutLoggerObserver.customExerciseLoggedSubject.subscribe(
      Consumer { view.finish() },
      Consumer { throwable -> logOnError(throwable) }))
    disposables.add(CustomWorkoutLoggerObserver.exerciseLoggedSubject.subscribe(
      Consumer { view.finish() },
      Consumer { throwable -> logOnError(throwable) }))
  }

  override fun detachView() {
    // clear disposes the subscriptions but leaves the container usable, so onViewReady can
    // subscribe again.
    disposables.clear()
    context = null
    // Replaces the activity reference with View.NULL so the presenter stops holding the destroyed
    // activity.
    view = FitnessBuddyMainContract.View.NULL
  }
}
