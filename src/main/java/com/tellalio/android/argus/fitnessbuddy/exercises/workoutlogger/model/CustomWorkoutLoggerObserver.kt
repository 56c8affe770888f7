/*
 * Broadcasts lists of logged exercises through one process-wide subject; subscribers get only
 * lists emitted after they subscribe.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object CustomWorkoutLoggerObserver {
  val exerciseLoggedSubject: Subject<List<LoggedExerciseAccess>> = PublishSubject.create<List<LoggedExerciseAccess>>()

  fun exercisesSelected(mapped: List<LoggedExerciseAccess>) =
      exerciseLoggedSubject.onNext(mapped)
}
