/*
 * Holds the get-ready screen's state as data-binding flags and turns a daily workout into a
 * playable video workout. onWorkoutSet must run before onStartWorkout, which does nothing without
 * a workout. onStartWorkout reads warmupEnabled and selectedAudio at call time and passes them to
 * the preparation use case. That use case is built here from repositories and download, URL and
 * playback use cases, and its result is published through eventLiveData.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.app.Application

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.BaseSchedulersImpl
import com.tellalio.android.argus.dataSource.ExerciseDAO
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepositoryImpl
import com.tellalio.android.argus.new_workoutplayer.repository.WorkoutVideoRepositoryImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.DownloadFileUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.PrepareVideoWorkoutUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.ReadPlaybackUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.VideoUrlGenerateUseCaseImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class StartWorkoutViewModel(application: Application) : DisposableViewModel(application) {

    private val TAG: String = "StartWorkoutViewModel"

    private val videoRepository = WorkoutVideoRepositoryImpl()
    private val dao = ExerciseDAO.Default()
    private val downloadFileUseCase = DownloadFileUseCaseImpl()
    private val generateUseCase = VideoUrlGenerateUseCaseImpl()
    private val readPlaybackUseCase = ReadPlaybackUseCaseImpl()
    private val audioRepository = AudioRepositoryImpl()
    /**
     * Each view model builds its own instance of every dependency rather than sharing them.
     */
    private val prepareWorkout = PrepareVideoWorkoutUseCaseImpl(dao,
        BaseSchedulersImpl(),
        videoRepository,
        downloadFileUseCase,
        generateUseCase,
        readPlaybackUseCase,
        audioRepository)

    private var workout: DailyWorkout? = null
    var equipments: ArrayList<String>? = null

    /**
     * Receives the prepared VideoWorkout once preparation succeeds, and the screen observes it to
     * start playback.
     */
    var eventLiveData = MutableLiveData<VideoWorkout>()

    /**
     * Controls **/
    val warmupEnabled = ObservableBoolean(true);

    val showProgress = ObservableBoolean(false);

    val nextButtonEnabled = ObservableBoolean(true);

    val showStartWorkout = ObservableBoolean(false);

    val nextButtonVisible = ObservableBoolean(false);

    var selectedAudio: List<String> = ArrayList<String>()

    fun onEquipmentSet(equipment: ArrayList<String>) {
        this.equipments = equipment
    }

    /**
     * While preparing, the next button is disabled and progress is shown. On success the button
     * stays disabled, while on failure it is re-enabled so the user can try again. disposeOnDetach
     * ties the subscription to this view model's lifetime.
     */
    fun onStartWorkout() {
        if(workout == null) return

        nextButtonEnabled.set(false)
        showProgress.set(true)
        disposeOnDetach(
                prepareWorkout.prepare(workout!!, warmupEnabled.get(), selectedAudio)
                    .subscribe({
                        // Setting value rather than posting it means this callback must run on the
                        // main thread.
                        eventLiveData.value = it
                        showProgress.set(false)
                        Log.d(TAG, "finished processing")
                    }, {
                        Log.e(TAG, "Failed processing", it)
                        showProgress.set(false)
                        nextButtonEnabled.set(true)
                    })
        )
    }

    fun onWorkoutSet(workout: DailyWorkout?) {
        this.workout = workout
        // Passing null clears the workout and hides the start-workout control.
        showStartWorkout.set(workout != null)
    }

}
