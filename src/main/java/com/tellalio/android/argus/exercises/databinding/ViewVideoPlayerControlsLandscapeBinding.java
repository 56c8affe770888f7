/*
 * Abstract binding for the landscape video player controls layout. It holds seven non-null view
 * references, passed in once at construction, and a bindable VideoPlayerViewModel that a subclass
 * sets. The static inflate and bind methods give instances for the
 * view_video_player_controls_landscape layout, using DataBindingUtil's default component unless
 * one is passed.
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
import com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel;
import com.tellalio.android.argus.view.XMLTypefaceButton;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar;

public abstract class ViewVideoPlayerControlsLandscapeBinding extends ViewDataBinding {
  /**
   * These final view fields are assigned once by the constructor and cannot be replaced later.
   */
  @NonNull
  public final XMLTypefaceTextView exerciseName;

  @NonNull
  public final XMLTypefaceTextView exerciseReps;

  @NonNull
  public final XMLTypefaceTextView nextExercise;

  @NonNull
  public final SegmentedProgressBar segmentedProgressBarLandscape;

  @NonNull
  public final View separator;

  @NonNull
  public final XMLTypefaceTextView workoutTimer;

  @NonNull
  public final XMLTypefaceButton workoutTimerWarmupMarker;

  /**
   * Returned by getViewModel; setting it is left to the subclass's setViewModel.
   */
  @Bindable
  protected VideoPlayerViewModel mViewModel;

  protected ViewVideoPlayerControlsLandscapeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView exerciseName, XMLTypefaceTextView exerciseReps,
      XMLTypefaceTextView nextExercise, SegmentedProgressBar segmentedProgressBarLandscape,
      View separator, XMLTypefaceTextView workoutTimer,
      XMLTypefaceButton workoutTimerWarmupMarker) {
    // The base class receives the local field count, the number of observable fields the subclass
    // tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.exerciseName = exerciseName;
    this.exerciseReps = exerciseReps;
    this.nextExercise = nextExercise;
    this.segmentedProgressBarLandscape = segmentedProgressBarLandscape;
    this.separator = separator;
    this.workoutTimer = workoutTimer;
    this.workoutTimerWarmupMarker = workoutTimerWarmupMarker;
  }

  /**
   * Left to the concrete subclass, which is the place that stores the model into mViewModel.
   */
  public abstract void setViewModel(@Nullable VideoPlayerViewModel viewModel);

  @Nullable
  public VideoPlayerViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ViewVideoPlayerControlsLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewVideoPlayerControlsLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated tree is added to root; with false, root is used only as
    // the parent for inflation.
    return ViewDataBinding.<ViewVideoPlayerControlsLandscapeBinding>inflateInternal(inflater, R.layout.view_video_player_controls_landscape, root, attachToRoot, component);
  }

  @NonNull
  public static ViewVideoPlayerControlsLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewVideoPlayerControlsLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The view is inflated with no parent and is not attached.
    return ViewDataBinding.<ViewVideoPlayerControlsLandscapeBinding>inflateInternal(inflater, R.layout.view_video_player_controls_landscape, null, false, component);
  }

  public static ViewVideoPlayerControlsLandscapeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewVideoPlayerControlsLandscapeBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the given view was inflated from view_video_player_controls_landscape.
    return (ViewVideoPlayerControlsLandscapeBinding)bind(component, view, R.layout.view_video_player_controls_landscape);
  }
}
