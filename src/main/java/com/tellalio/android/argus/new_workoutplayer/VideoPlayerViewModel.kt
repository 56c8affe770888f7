/*
 * Steps through a video workout's parts one index at a time and publishes each part's name,
 * counter, video and next-part preview through observable fields for the UI. A one-second total
 * countdown starts at the first non-warmup part. Timed parts and rests run their own one-second
 * countdown that calls onNext at zero, while reps parts wait for the UI to call onNext.
 * onStartWorkout or onResumeWorkout must run first, since both set data. Finishing builds a
 * check-in, logs a completion event and posts WorkoutFinished. onMusicChanged resolves track names
 * to local files and downloads any that are missing.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.content.Context
import android.util.Log

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.new_workoutplayer.model.VideoInfo
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepository
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepositoryImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.CreateVideoWorkoutCheckinUseCase
import com.tellalio.android.argus.new_workoutplayer.usecase.CreateVideoWorkoutCheckinUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.DownloadFileUseCaseImpl
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.logOnError

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class VideoPlayerViewModel : ViewModel() {

    //region Live Data
    val currentVideoInfo = ObservableField(VideoInfo("", emptyList()))
    val currentExerciseName = ObservableField<String>()
    val currentExerciseCounter = ObservableField<String>()
    val showNext = ObservableBoolean(false)
    val isBreak = ObservableBoolean(false)
    /**
     * Only ever set to false, on the first part whose getWarmup() is not true, so the total timer
     * starts at most once per ViewModel.
     */
    val isWarmup = ObservableBoolean(true)
    val hasNextExercise = ObservableBoolean(false)
    /**
     * True only while the current part is the last one in data.parts().
     */
    val canFinish = ObservableBoolean(false)
    /**
     * Both countdowns still tick while paused but skip the decrement, so time freezes rather than
     * stopping.
     */
    val paused = ObservableBoolean(false)
    val nextExercise = ObservableField<String>("")
    val totalDurationTimerText = ObservableField<String>("")

    //region segments
    val segmentsCount = ObservableInt(1)
    /**
     * Number of segments reached so far, starting at 0, and also where calculateSegmentData
     * resumes its search.
     */
    val currentSegment = ObservableInt(0)

    //region Flows
    var workoutFinished = MutableLiveData<WorkoutFinished>()

    //region music player
    var selectedTracks: List<String> = emptyList()
    /**
     * Replaced as a whole only after every file for the latest selection is available.
     */
    var selectedTrackFiles = ObservableArrayList<File>()

    //region settings screen
    val showSettings = ObservableBoolean(false)

    //endregion

    lateinit var data: VideoWorkout
    /**
     * Index into data.parts(); a value equal to parts().size means the workout is past its last
     * part.
     */
    var currentExerciseIndex: Int = 0
    var workoutStart: Long = 0
    /**
     * Seconds; duration() is treated as minutes, so a duration of 20 gives 1200.
     */
    var workoutTimeLeft: Long = 0
    var totalTimeInSeconds: Long = 0
    private val createVideoWorkoutCheckinUseCase: CreateVideoWorkoutCheckinUseCase = CreateVideoWorkoutCheckinUseCaseImpl()
    private val downloadFileUseCase = DownloadFileUseCaseImpl()
    private val minutesFormatter = DurationFormatter()
    private val disposables = CompositeDisposable()
    /**
     * Holds only the per-part countdown, so onNext can cancel it without stopping the total timer
     * or pending music downloads.
     */
    private val breakDisposables = CompositeDisposable()
    private val audioRepository: AudioRepository = AudioRepositoryImpl()

    /**
     * workoutStart feeds both the check-in and the five-minute rule in onFinishEarly.
     */
    fun onStartWorkout(data: VideoWorkout) {
        workoutStart = System.currentTimeMillis()
        workoutTimeLeft = (data.duration() * 60).toLong()
        currentExerciseIndex = 0

        onResumeWorkout(data)
    }

    /**
     * Keeps currentExerciseIndex as it is, so this redisplays the current part instead of
     * restarting.
     */
    fun onResumeWorkout(data: VideoWorkout) {
        this.data = data
        showCurrentVideo(data)
        segmentsCount.set(data.segmentIndexes().size)
    }

    /**
     * Copies workoutTimeLeft at the moment the first non-warmup part appears, not at workout
     * start.
     */
    private fun startWorkoutTimer() {
        totalTimeInSeconds = workoutTimeLeft
        disposables.add(Observable.interval(1L, TimeUnit.SECONDS)
                .compose(SchedulersHelper.computingObservable())
                .subscribe({
                    // The tick after the display reaches zero finishes the workout;
                    // onFinishPlayback clears disposables, which ends this interval.
                    if (totalTimeInSeconds == 0L) {
                        onFinishPlayback()
                    } else {
                        if (!paused.get()) {
                            totalTimeInSeconds--
                            totalDurationTimerText.set(minutesFormatter.format(totalTimeInSeconds).toString())
                        }
                    }
                },
                        { logOnError(it) }))
    }

    private fun showCurrentVideo(data: VideoWorkout) {
        calculateSegmentData()
        val exercises = data.parts()
        // With 5 parts: index 3 gives showNext true and canFinish false; index 4 gives showNext
        // false and canFinish true.
        showNext.set(exercises.size > currentExerciseIndex + 1)

        canFinish.set(exercises.size == currentExerciseIndex + 1)
        // Only an index beyond the size finishes here; an index equal to the size is handled by
        // onNext before it calls this.
        if (exercises.size < currentExerciseIndex) {
            onFinishPlayback()
        }
        if (currentExerciseIndex >= exercises.size) {
            return
        }
        val currentExercise = exercises[currentExerciseIndex]
        // A null getWarmup() counts as non-warmup, so such a part also starts the total timer.
        if (isWarmup.get() && currentExercise.getWarmup() != true) {
            startWorkoutTimer()
            isWarmup.set(false)
        }
        // Reps parts get no countdown and stay until onNext is called.
        if (currentExercise is RepsVideoPart) {
            isBreak.set(false)
            setVideoPlayback(currentExercise)
            currentExerciseName.set(currentExercise.getName())
            currentExerciseCounter.set("${currentExercise.getReps()} reps")
        } else if (currentExercise is DurationVideoPart) {
            isBreak.set(false)
            setVideoPlayback(currentExercise)
            currentExerciseName.set(currentExercise.getName())
            // The raw seconds are overwritten at once by the formatted value set in
            // startBreakTimer.
            currentExerciseCounter.set(currentExercise.getDuration().toString())
            startBreakTimer(currentExercise.getDuration())
        } else if (currentExercise is BreakPart) {
            isBreak.set(true)
            currentExerciseName.set("Rest")
            currentExerciseCounter.set(currentExercise.getDuration().toString())
            setupNextVideo()
            startBreakTimer(currentExercise.getDuration())
        }
    }

    /**
     * Scans segment start indexes from currentSegment onward. With segmentIndexes [0, 4, 9],
     * currentSegment 1 and index 4, the match at i = 1 sets currentSegment to 2. Indexes between
     * starts leave it unchanged, and it never moves backward.
     */
    private fun calculateSegmentData() {
        for (i in currentSegment.get() until data.segmentIndexes().size) {
            val segmentIndex = data.segmentIndexes()[i]
            if (currentExerciseIndex == segmentIndex) {
                currentSegment.set(i + 1)
                return
            }
        }
    }

    /**
     * The parameter shadows the field of the same name; only the local timeLeft counts down. At
     * zero, onNext clears breakDisposables, which ends this interval.
     */
    private fun startBreakTimer(totalTimeInSeconds: Int) {
        currentExerciseCounter.set(minutesFormatter.format(totalTimeInSeconds).toString())
        var timeLeft: Long = totalTimeInSeconds.toLong()
        breakDisposables.add(Observable.interval(1L, TimeUnit.SECONDS)
                .compose(SchedulersHelper.computingObservable())
                .subscribe({
                    if (timeLeft == 0L) {
                        onNext()
                    } else {
                        if (!paused.get()) {
                            timeLeft--
                            currentExerciseCounter.set(minutesFormatter.format(timeLeft).toString())
                        }
                    }
                }, { logOnError(it) }))
    }

    private fun setVideoPlayback(exercise: Part) {
        currentVideoInfo.set(VideoInfo(exercise.getLocalVideoUrl(), exercise.getPlaybackOptions()))
        setupNextVideo()
    }

    /**
     * When there is no next part, nextExercise keeps its old text and only hasNextExercise
     * changes.
     */
    private fun setupNextVideo() {
        hasNextExercise.set(data.parts().size > currentExerciseIndex + 1)
        if (hasNextExercise.get()) {
            val nextExItem = data.parts()[currentExerciseIndex + 1]
            if (nextExItem is RepsVideoPart) {
                nextExercise.set(nextExItem.getName().toString())
            } else if (nextExItem is DurationVideoPart) {
                nextExercise.set(nextExItem.getName().toString())
            } else if (nextExItem is BreakPart) {
                nextExercise.set("Rest")
            }
        }
    }

    /**
     * Both countdowns are cleared first so no further tick can call back into finishing or
     * advancing.
     */
    fun onFinishPlayback() {
        disposables.clear()
        breakDisposables.clear()
        val dailyWorkout = data.dailyWorkout()
        val checkIn = createVideoWorkoutCheckinUseCase.create(dailyWorkout, workoutStart)

        //FOR EVENT LOGGING ------------------------------------
        val exercises: ArrayList<String> = ArrayList()
        val equipment: ArrayList<String> = ArrayList()

        val categoriesPrimary: ArrayList<String> = ArrayList()
        val muscleGroupsPrimary: ArrayList<String> = ArrayList()
        //-------------------------------------------------------

        val exercisesMap = checkIn.getProperty("exercises") as ArrayList<HashMap<String, Any?>>

        // A name entry adds its value directly. An id entry loads the full exercise to add its
        // equipment, primary category, name and primary muscle.
        exercisesMap.map {
            it.entries.map {
                if (it.key == "exercise_name") {
                    exercises.add(it.value.toString())
                }
                if (it.key == "exercise_id") {
                    val c: Context = AppContextProvider.getContext()
                    val exercisesDataSource = ExercisesDataSourceImpl(c.assets)
                    val exercise: Exercise? = exercisesDataSource.selectById(it.value.toString().toLong())
                    if (exercise != null) {
                        var equipmentNames = Common.loadEquipmentArray(exercise.selectEquipmentCategories())
                        var j : Int = 0
                        while (j < equipmentNames.size) {
                            // Empty equipment names are skipped and the rest are upper-cased.
                            if (equipmentNames[j].isNotEmpty())
                                equipment.add(equipmentNames[j].toUpperCase())
                            j++
                        }

                        val primaryCategory = exercise.primaryCategory
                        if (primaryCategory != null)
                            categoriesPrimary.add(primaryCategory)

                        exercises.add(exercise.name)
                        muscleGroupsPrimary.add(exercise.primaryMuscle!!)
                    }
                }
            }
        }

        val logEvent = CleverTapEventsLogger()
        checkIn.containsProperty("workout_class")
        var workoutClass = checkIn.getProperty("workout_class").toString()
        // The stored value "plan" is logged under a readable label; other classes pass through
        // unchanged.
        if(workoutClass=="plan"){
            workoutClass="Workout Plan"
        }
        logEvent.logWorkoutCompleteEvent("Workout - Complete", workoutClass, checkIn.duration.toLong(), exercises, equipment, categoriesPrimary, muscleGroupsPrimary,0.0,false)

        workoutFinished.value = WorkoutFinished(checkIn)
    }

    /**
     * Example: after 6 minutes this does a full finish with a check-in; after 3 minutes it stops
     * the timers and posts WorkoutFinished(null), with no check-in or event.
     */
    fun onFinishEarly() {
        if (System.currentTimeMillis() - workoutStart > 5 * 60 * 1000) {
            onFinishPlayback()
        } else {
            disposables.clear()
            breakDisposables.clear()
            workoutFinished.value = WorkoutFinished(null)
        }
    }

    /**
     * The running countdown is cancelled before advancing so it cannot fire onNext a second time
     * for the same part.
     */
    fun onNext() {
        breakDisposables.clear()
        currentExerciseIndex++
        if (currentExerciseIndex == data.parts().size) {
            onFinishPlayback()
            return
        }
        showCurrentVideo(data)
    }

    fun onPauseToggle() {
        paused.set(!paused.get())
    }

    fun onSettings() {
        showSettings.set(!showSettings.get())
    }

    /**
     * Also disposes any music downloads that are still running.
     */
    override fun onCleared() {
        disposables.clear()
        breakDisposables.clear()
        super.onCleared()
    }

    fun onMusicChanged(selectedTracks: List<String>) {
        // List equality compares contents, so re-selecting the same tracks does nothing.
        if (selectedTracks != this.selectedTracks) {
            val previousTracks = this.selectedTracks
            this.selectedTracks = selectedTracks
            disposables.add(Observable.fromIterable(selectedTracks)
                    .map { Pair(it, audioRepository.getFileForAudio(it)) }
                    .map {
                        // Downloads run one after another inside the chain composed with
                        // SchedulersHelper.ioObservable(), and toList waits for all of them before
                        // the UI list changes.
                        if (!it.second.exists()) { // file missing download it
                            Log.d("Tag", "File missing, downloading")
                            val url = audioRepository.getRemoteUrlForAudio(it.first)
                            downloadFileUseCase.downloadFile(url, it.second)
                            Log.d("Tag", "File downloaded")
                        }
                        it
                    }
                    .map { it.second }
                    .compose(SchedulersHelper.ioObservable())
                    .toList()
                    .subscribe({
                        Log.d("Tag", "Received items!:   ${it.size}")
                        selectedTrackFiles.clear()
                        selectedTrackFiles.addAll(it)
                    }, {
                        (it as java.lang.Throwable).printStackTrace()
                        // Restores the previous selection only if no newer call has replaced it
                        // meanwhile, so a retry with the same tracks is not skipped by the
                        // equality check. selectedTrackFiles is left untouched.
                        if (this.selectedTracks == selectedTracks) this.selectedTracks = previousTracks
                    }))
        }
    }
}
