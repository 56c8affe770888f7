/*
 * Declares the typed binding for the portrait player-controls layout. It holds the seven views
 * found by id and the VideoPlayerViewModel they show. ViewVideoPlayerControlsPotraitBindingImpl
 * fills the view fields through the protected constructor and implements setViewModel. Every
 * static factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.view_video_player_controls_potrait, either inflating a new view tree or wrapping one
 * already inflated.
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
 * Binding of view_video_player_controls_potrait (the player controls in portrait) to VideoPlayerViewModel.
 */
public abstract class ViewVideoPlayerControlsPotraitBinding extends ViewDataBinding {
  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView exerciseName;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView exerciseReps;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView nextExercise;

  @NonNull
  public final com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar segmentedProgressBarPortrait;

  @NonNull
  public final android.view.View separator;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView workoutTimer;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceButton workoutTimerWarmupMarker;

  @Bindable
  protected com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass may register (eight here, one
   * per model field); the views arrive already found in the inflated tree and are stored as given.
   */
  protected ViewVideoPlayerControlsPotraitBinding(Object _bindingComponent, View _root, int _localFieldCount, com.tellalio.android.argus.view.XMLTypefaceTextView exerciseName, com.tellalio.android.argus.view.XMLTypefaceTextView exerciseReps, com.tellalio.android.argus.view.XMLTypefaceTextView nextExercise, com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar segmentedProgressBarPortrait, android.view.View separator, com.tellalio.android.argus.view.XMLTypefaceTextView workoutTimer, com.tellalio.android.argus.view.XMLTypefaceButton workoutTimerWarmupMarker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.exerciseName = exerciseName;
    this.exerciseReps = exerciseReps;
    this.nextExercise = nextExercise;
    this.segmentedProgressBarPortrait = segmentedProgressBarPortrait;
    this.separator = separator;
    this.workoutTimer = workoutTimer;
    this.workoutTimerWarmupMarker = workoutTimerWarmupMarker;
  }

  /**
   * Implemented in the subclass, where a null model stops all field listening and leaves the views
   * showing what they last showed.
   */
  public abstract void setViewModel(@Nullable com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ViewVideoPlayerControlsPotraitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent held by DataBindingUtil, which is null unless one was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewVideoPlayerControlsPotraitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params and the caller adds the returned
    // root view itself.
    return ViewDataBinding.<ViewVideoPlayerControlsPotraitBinding>inflateInternal(inflater, R.layout.view_video_player_controls_potrait, root, attachToRoot, component);
  }

  @NonNull
  public static ViewVideoPlayerControlsPotraitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewVideoPlayerControlsPotraitBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the layout_ attributes on the layout's root are not applied
    // until the caller adds the view to a parent.
    return ViewDataBinding.<ViewVideoPlayerControlsPotraitBinding>inflateInternal(inflater, R.layout.view_video_player_controls_potrait, null, false, component);
  }

  public static ViewVideoPlayerControlsPotraitBinding bind(@NonNull View view) {
    // Wraps a view already inflated from this layout, for example through an include, without
    // inflating it again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewVideoPlayerControlsPotraitBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding class to create for the view.
    return (ViewVideoPlayerControlsPotraitBinding)bind(component, view, R.layout.view_video_player_controls_potrait);
  }
}
