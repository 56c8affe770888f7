/*
 * Reuses the logged-exercise list adapter to edit a custom workout. Every constructor argument
 * passes through unchanged, and only the footer row is replaced with the custom-workout footer
 * layout. When no changesSubject is given, a new PublishSubject is created, which emits only to
 * observers subscribed at the moment of emission.
 */
package com.tellalio.android.argus.customworkouts.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.LoggedExerciseAdapter

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class CustomWorkoutExercisesAdapter(
  items: MutableList<WorkoutLoggerLoggedExercise>,
  profile: UserProfile?,
  onNewItemClick: () -> Unit,
  manager: FragmentManager,
  config: LoggedExerciseAdapter.Config,
  changesSubject: Subject<String> = PublishSubject.create<String>(),
  onExerciseHeaderClick: (String, Boolean) -> Unit,
  onLog: LoggedExerciseAdapter.OnLoggedSeriesLogged,
) : LoggedExerciseAdapter(
  items,
  profile,
  onNewItemClick,
  manager,
  config,
  changesSubject,
  onExerciseHeaderClick,
  onLog
) {
  /**
   * Inflated with attachToRoot set to false, so the list attaches the row itself while the parent
   * still supplies the layout params.
   */
  override fun inflateFooterView(parent: ViewGroup): View {
    return LayoutInflater.from(parent.context)
      .inflate(R.layout.item_custom_workout_logger_footer, parent, false)
  }
}
