/*
 * Plays a workout video with ExoPlayer and keeps it in step with a VideoPlayerViewModel through
 * observable callbacks that are registered in onViewCreated and removed in onDestroyView. When the
 * current video info changes, the player either loops one clipped segment or plays from the first
 * segment's start and then jumps back to the second segment's start each time that segment's end
 * is reached, using an Rx timer. The pause and break flags switch video and audio playback on and
 * off, and the selected track files drive a separate AudioPlayer. Workout progress is written to
 * the saved-state bundle and pushed back into the view model when the fragment is recreated.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableList
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.exercises.databinding.FragmentVideoPlayerBinding
import com.tellalio.android.argus.new_workoutplayer.multimedia.AudioPlayer
import com.tellalio.android.argus.new_workoutplayer.multimedia.AudioPlayerImpl
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workoutplans.onboardings.MusicSelectionActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.io.File
import java.util.concurrent.TimeUnit

class VideoPlayerFragment : Fragment() {

    /**
     * Implemented by the host to receive the check-in of a finished workout; the check-in may be
     * null.
     */
    interface WorkoutFinishedListener {
        fun workoutFinished(checkin: CheckIn?)
    }

    private lateinit var binding: FragmentVideoPlayerBinding

    /**
     * Set only when the video is tapped, and read by the pause callback to compute the time
     * reported in the pause event; while it is null that time is 0.
     */
    var videoPlayerModel: VideoPlayerViewModel? = null

    var workoutFinishedListener: WorkoutFinishedListener? = null

    /**
     * Reads the player that setupPlayer attached to the PlayerView, so the first access must come
     * after setupPlayer; after that first access the same instance is returned each time.
     */
    val player: SimpleExoPlayer by lazy {
        requireView().findViewById<PlayerView>(R.id.videoView).player as SimpleExoPlayer
    }

    private val videoUrlChangedCallback = object : Observable.OnPropertyChangedCallback() {

        // True while a single looping segment plays; the event listener then skips its loop-back
        // timer.
        private var justLooping = false

        private var start: VideoSegment? = null

        private var looped: VideoSegment? = null

        // Holds at most the one pending loop-back timer; it is cleared on a new video, on any
        // pause, and by videoPauseCallback.
        val disposables = CompositeDisposable()

        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            val vm = binding.viewModel
            val info = vm?.currentVideoInfo?.get()
            // Cancels the timer left over from the previous video before the player is prepared
            // again; if the info is null, nothing else happens.
            disposables.clear()
            info?.apply {
                val userAgent = Util.getUserAgent(requireContext(), requireActivity().packageName)
                val videoSource = ProgressiveMediaSource.Factory(DefaultDataSourceFactory(requireContext(), userAgent))
                    .createMediaSource(MediaItem.fromUri(Uri.parse(info.videoUrl)))

                // Keeps the last frame visible while the player is prepared with the new source,
                // so the view does not go blank between videos.
                requireView().findViewById<PlayerView>(R.id.videoView).setKeepContentOnPlayerReset(true)

                // With exactly one segment, ExoPlayer loops a clip of it. Any other count must be
                // at least two, because segments[0] and segments[1] are both read below.
                if (info.segments.size == 1) {//loop
                    Log.d("Tag", "Now Playing Looped Part")
                    val segment = info.segments[0]
                    val clippedSource = ClippingMediaSource(
                        videoSource,
                            segment.start * 1000L,//clipping positions are in microseconds
                            segment.end * 1000L)//clipping positions are in microseconds
                    val loopingMediaSource = LoopingMediaSource(clippedSource)
                    player.prepare(loopingMediaSource)
                    // Drops the loop-back listener a previous multi-segment video may have added,
                    // so its timer cannot seek inside the clip.
                    player.removeListener(listener)
                    player.playWhenReady = true
                    justLooping = true
                } else {
                    player.prepare(videoSource)
                    justLooping = false
                    start = info.segments[0]
                    looped = info.segments[1]
                    // Playback stays off until the seek below finishes; onPositionDiscontinuity
                    // then turns it on.
                    player.playWhenReady = false
                    player.addListener(listener)
                    // Inside apply, start is the segment's own start in milliseconds, so this
                    // seeks to where the first segment begins.
                    start?.apply {
                        player.seekTo(start.toLong())
                    }
                }
            }
        }

        private val listener = object : Player.EventListener {
            override fun onPositionDiscontinuity(reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    Log.d("Tag", "Seek finished, position is: " + player.currentPosition)
                    val vm = binding.viewModel
                    // Resumes after a seek only when the workout is neither paused nor on a break;
                    // with no view model it always resumes.
                    player.playWhenReady = vm == null || (!vm.paused.get() && !vm.isBreak.get())
                }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Any pause cancels the pending loop-back. On resume, STATE_READY schedules it
                // again from the current position, so the remaining delay stays correct.
                if (!playWhenReady) {
                    disposables.clear()
                } else if (!justLooping) {
                    //ready
                    when (playbackState) {
                        Player.STATE_READY -> {
                            Log.d("Tag", "Player State Ready")
                            disposables.clear()
                            // The timer waits until the looped segment's end. For example, with
                            // segments 0–5000 and 3000–8000 ms, playing from 0 gives an 8000 ms
                            // wait. After that, each seek back to 3000 gives a 5000 ms wait, so
                            // the second segment repeats indefinitely.
                            val seekTime = looped?.end ?: player.currentPosition
                            disposables.add(io.reactivex.Observable
                                .timer(seekTime - player.currentPosition, TimeUnit.MILLISECONDS)
                                .compose(SchedulersHelper.computingObservable())
                                .subscribe(Consumer {
                                    player.playWhenReady = false
                                    Log.d("Tag", "Requesting seek")
                                    // Seeking to the looped segment's start raises a seek
                                    // discontinuity, which resumes playback and, once ready,
                                    // schedules the next timer.
                                    looped?.apply {
                                        player.seekTo(start)
                                    }
                                }, Consumer { t ->
                                    logOnError(t)
                                }))
                        }
                    }
                }
            }
        }
    }

    private val audioChangedCallback = object : ObservableList.OnListChangedCallback<ObservableList<File>>() {
        // Any removal from the track list stops and releases the audio player.
        override fun onItemRangeRemoved(sender: ObservableList<File>, positionStart: Int, itemCount: Int) {
            audioPlayer.release()
        }

        override fun onChanged(sender: ObservableList<File>?) {
        }

        override fun onItemRangeChanged(sender: ObservableList<File>?, positionStart: Int, itemCount: Int) {

        }

        override fun onItemRangeInserted(sender: ObservableList<File>?, positionStart: Int, itemCount: Int) {
            sender?.let {
                // Plays the whole current list, not only the inserted range, then matches the
                // workout's pause state.
                audioPlayer.playFiles(it.toList() as List<File>)
                val vm = binding.viewModel
                if (vm != null) {
                    if (vm.paused.get()) {
                        audioPlayer.pause()
                    } else {
                        audioPlayer.resume()
                    }
                }
            }
        }

        override fun onItemRangeMoved(sender: ObservableList<File>?, fromPosition: Int, toPosition: Int, itemCount: Int) {
        }

    }

    private val breakChangedCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            val vm = binding.viewModel
            // Throws if the binding has no view model. Only the start of a break is handled here:
            // the video stops, and nothing restarts it in this callback.
            val isBreak = vm?.isBreak!!.get()!!
            if (isBreak) {
                player.stop()
            }
        }
    }

    private val videoPauseCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            val vm = binding.viewModel
            if (vm != null) {
                // Cancels the video's loop-back timer so it cannot seek while playback is being
                // switched.
                videoUrlChangedCallback.disposables.clear()
                val paused = vm.paused.get()
                val isBreak = vm.isBreak.get()
                player.playWhenReady = !paused && !isBreak
                if (paused) {
                    audioPlayer.pause()
                    val eventLogger = CleverTapEventsLogger()

                    // Reports workoutTimeLeft minus totalTimeInSeconds from the last tapped model;
                    // for example, 600 and 420 give 180.
                    val totalWorkoutTime = videoPlayerModel?.let { it.workoutTimeLeft - it.totalTimeInSeconds } ?: 0L
                    eventLogger.logWorkoutPauseEvent("Workout - Paused", totalWorkoutTime, 0.0)

                } else {
                    audioPlayer.resume()
                }
            }
        }
    }

    private val showSettingCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // Opens music selection with a copy of the current tracks; the choice comes back
            // through onActivityResult. This throws if the fragment is not attached to an
            // activity.
            MusicSelectionActivity.startForResult(activity!!, ArrayList(binding.viewModel!!.selectedTracks))
        }
    }


    private val audioPlayer: AudioPlayer by lazy { AudioPlayerImpl(requireContext()) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled selections are ignored, as are other request codes, missing data and a missing
        // extra.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            MusicSelectionActivity.SELECT_MUSIC_CODE -> data
                ?.getStringArrayListExtra(MusicSelectionActivity.SELECTED_MUSIC)
                ?.apply {
                    binding.viewModel?.onMusicChanged(toList())
                }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_video_player, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("VideoPlayer", "onViewCreated, savedInstance is null: " + (savedInstanceState == null).toString())
        // The player and all callbacks are set up before onStartWorkout or the restore runs, so
        // the video info and track changes they trigger reach the player.
        val viewModel = ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
        binding.viewModel = viewModel
        setupPlayer()
        viewModel.currentVideoInfo.addOnPropertyChangedCallback(videoUrlChangedCallback)
        viewModel.isBreak.addOnPropertyChangedCallback(breakChangedCallback)
        viewModel.paused.addOnPropertyChangedCallback(videoPauseCallback)
        viewModel.showSettings.addOnPropertyChangedCallback(showSettingCallback)
        viewModel.selectedTrackFiles.addOnListChangedCallback(audioChangedCallback)
        // On a fresh start the workout and tracks come from the arguments written by newInstance,
        // and the workout argument must be present. After recreation they come from the saved
        // bundle.
        if (savedInstanceState == null) {
            val workout = arguments!!
                .getSerializable(WORKOUT)!! as VideoWorkout
            viewModel.onStartWorkout(workout)

            arguments!!
                .getStringArrayList(TRACKS)
                ?.apply {
                    viewModel.onMusicChanged(toList())
                }
        } else {
            restoreWorkoutState(savedInstanceState, viewModel)
        }
        val configuration = resources.configuration
        // Applies the layout for the orientation the view starts in; onConfigurationChanged
        // applies later changes.
        setupConfiguration(configuration)
        observeWorkoutFinishedEvent()
    }

    /**
     * Every key read here is written in onSaveInstanceState. The value stored under
     * WORKOUT_TIME_LEFT is the model's totalTimeInSeconds, and it is restored into
     * workoutTimeLeft.
     */
    private fun restoreWorkoutState(savedInstanceState: Bundle, viewModel: VideoPlayerViewModel) {
        val workout = savedInstanceState.getSerializable(WORKOUT)!! as VideoWorkout
        val currentExerciseIndex = savedInstanceState.getInt(CURRENT_INDEX)
        val segmentsCount = savedInstanceState.getInt(SEGMENTS)
        val workoutTimeLeft = savedInstanceState.getLong(WORKOUT_TIME_LEFT)
        val currentSegment = savedInstanceState.getInt(CURRENT_SEGMENT)
        val isBreak = savedInstanceState.getBoolean(IS_BREAK)
        val start = savedInstanceState.getLong(START)
        // default value is paused
        viewModel.paused.set(true)
        viewModel.workoutTimeLeft = workoutTimeLeft
        viewModel.currentExerciseIndex = currentExerciseIndex
        viewModel.segmentsCount.set(segmentsCount)
        viewModel.currentSegment.set(currentSegment)
        viewModel.isBreak.set(isBreak)
        viewModel.workoutStart = start
        viewModel.onResumeWorkout(workout)

        savedInstanceState.getStringArrayList(TRACKS)?.apply {
            viewModel.onMusicChanged(toList())
            audioPlayer.resume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val vm = binding.viewModel
        // Writes nothing when the binding has no view model, and restoreWorkoutState then fails on
        // the missing workout.
        vm?.apply {
            outState.putSerializable(WORKOUT, data)
            outState.putStringArrayList(TRACKS, ArrayList(vm.selectedTracks))
            outState.putInt(CURRENT_INDEX, vm.currentExerciseIndex)
            outState.putInt(SEGMENTS, vm.segmentsCount.get())
            outState.putLong(WORKOUT_TIME_LEFT, vm.totalTimeInSeconds)
            outState.putInt(CURRENT_SEGMENT, vm.currentSegment.get())
            outState.putBoolean(IS_BREAK, vm.isBreak.get())
            outState.putLong(START, vm.workoutStart)
        }
    }

    private fun observeWorkoutFinishedEvent() {
        val vm = binding.viewModel
        // The observer is tied to the fragment's lifecycle; null events are ignored, and nothing
        // is forwarded when no listener is set.
        vm?.workoutFinished?.observe( this , Observer { event ->
            if( event != null ){
                startWorkoutSummary( event )
            }
        })
    }

    private fun startWorkoutSummary(event: WorkoutFinished){
        workoutFinishedListener?.workoutFinished( event.checkin )
    }

    private fun setupPlayer() {
        val exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()
        // Exact seeking makes seekTo land on the requested millisecond instead of a nearby
        // keyframe, which the segment looping relies on.
        exoPlayer.setSeekParameters(SeekParameters.EXACT)
        requireView().findViewById<PlayerView>(R.id.videoView).player = exoPlayer
        exoPlayer.playWhenReady = true

        requireView().findViewById<PlayerView>(R.id.videoView).setOnTouchListener(object : OnSwipeTouchListener(requireContext()) {
            override fun onClick() {
                val viewModel = binding.viewModel
                if (viewModel != null) {
                    videoPlayerModel = viewModel
                    // Tapping the video toggles pause and records the model for pause-event
                    // logging; swiping left moves to the next item.
                    viewModel.onPauseToggle()
                }

            }

            override fun onSwipeLeft() {
                val viewModel = binding.viewModel
                viewModel ?.onNext()

            }

        })
    }

    override fun onPause() {
        super.onPause()
        // Marks the workout paused whenever the fragment leaves the foreground, so the pause
        // callback stops the video and audio.
        binding.viewModel?.paused?.set(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupConfiguration(newConfig)
    }

    private fun setupConfiguration(newConfig: Configuration) {
        val params = requireView().findViewById<PlayerView>(R.id.videoView)
            .layoutParams!! as ConstraintLayout.LayoutParams
        // Landscape shows the landscape controls and gives the video the full height, zoomed to
        // fill. Portrait shows the portrait controls and gives the video 42% of the height. Any
        // other orientation leaves the layout as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<View>(R.id.controlsPortrait).visibility = View.GONE
            requireView().findViewById<View>(R.id.controlsLandscape).visibility = View.VISIBLE
            params.matchConstraintPercentHeight = 1f
            requireView().findViewById<PlayerView>(R.id.videoView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requireView().findViewById<View>(R.id.controlsPortrait).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.controlsLandscape).visibility = View.GONE
            params.matchConstraintPercentHeight = 0.42F
            requireView().findViewById<PlayerView>(R.id.videoView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        }
        // The params are assigned back so the changed height percentage takes effect.
        requireView().findViewById<PlayerView>(R.id.videoView).layoutParams = params
    }

    override fun onDestroyView() {
        // The callbacks are removed before the players are released, so a later view-model change
        // cannot reach a released player or a destroyed view.
        binding.viewModel?.apply {
            currentVideoInfo.removeOnPropertyChangedCallback(videoUrlChangedCallback)
            isBreak.removeOnPropertyChangedCallback(breakChangedCallback)
            paused.removeOnPropertyChangedCallback(videoPauseCallback)
            showSettings.removeOnPropertyChangedCallback(showSettingCallback)
            selectedTrackFiles.removeOnListChangedCallback(audioChangedCallback)
        }
        requireView().findViewById<PlayerView>(R.id.videoView).player?.release()
        audioPlayer.release()
        super.onDestroyView()
    }

    companion object {

        const val LOG_TAG = "VideoPlayerFragment"

        /**
         * Keys shared by the fragment arguments and the saved-state bundle.
         */
        const val WORKOUT = "workout"
        const val TRACKS = "tracks"
        const val CURRENT_INDEX = "current_index"
        const val SEGMENTS = "segments"
        const val WORKOUT_TIME_LEFT = "workout_time_left"
        const val CURRENT_SEGMENT = "current_segment"
        const val IS_BREAK = "is_break"
        const val START = "start"

        /**
         * Puts the workout and a copy of the track list into the arguments that onViewCreated
         * reads on first creation.
         */
        fun newInstance(workout: VideoWorkout, selectedTracks: List<String>): VideoPlayerFragment {
            return VideoPlayerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(WORKOUT, workout)
                    putStringArrayList(TRACKS, ArrayList(selectedTracks))
                }
            }
        }
    }
}
