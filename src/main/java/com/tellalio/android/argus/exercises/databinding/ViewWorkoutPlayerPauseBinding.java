/*
 * Declares the typed binding for the pause overlay layout: three buttons found by id and the
 * VideoPlayerViewModel whose paused state and actions they serve.
 * ViewWorkoutPlayerPauseBindingImpl passes the buttons in through the protected constructor and
 * implements setViewModel. The static inflate and bind methods all pass
 * R.layout.view_workout_player_pause to ViewDataBinding, either inflating a new view tree or
 * wrapping one already inflated.
 */
package com.tellalio.android.argus.exercises.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.tellalio.android.argus.exercises.R;

/**
 * Binding of view_workout_player_pause (the overlay shown while a workout is paused) to VideoPlayerViewModel.
 */
public abstract class ViewWorkoutPlayerPauseBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button pauseFinishButton;

  @NonNull
  public final android.widget.Button pauseMusicButton;

  @NonNull
  public final android.widget.Button pauseResumeButton;

  /**
   * The subclass's click handlers read this field at the moment of each click, so replacing the
   * model redirects later clicks.
   */
  @Bindable
  protected com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel mViewModel;

  /**
   * The subclass passes 1 as _localFieldCount, for its single observed field.
   */
  protected ViewWorkoutPlayerPauseBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button pauseFinishButton, android.widget.Button pauseMusicButton, android.widget.Button pauseResumeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pauseFinishButton = pauseFinishButton;
    this.pauseMusicButton = pauseMusicButton;
    this.pauseResumeButton = pauseResumeButton;
  }

  /**
   * Implemented in the subclass; a null model leaves paused false, so the next rebind hides the
   * overlay.
   */
  public abstract void setViewModel(@Nullable com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ViewWorkoutPlayerPauseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent held by DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewWorkoutPlayerPauseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewWorkoutPlayerPauseBinding>inflateInternal(inflater, R.layout.view_workout_player_pause, root, attachToRoot, component);
  }

  @NonNull
  public static ViewWorkoutPlayerPauseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewWorkoutPlayerPauseBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the caller must add the returned root to a container.
    return ViewDataBinding.<ViewWorkoutPlayerPauseBinding>inflateInternal(inflater, R.layout.view_workout_player_pause, null, false, component);
  }

  public static ViewWorkoutPlayerPauseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewWorkoutPlayerPauseBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from this layout instead of inflating again.
    return (ViewWorkoutPlayerPauseBinding)bind(component, view, R.layout.view_workout_player_pause);
  }
}
