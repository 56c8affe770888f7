/*
 * Builds a playable video workout from a daily workout plan, downloading any missing exercise
 * videos and audio tracks along the way. prepare runs createWorkout on the io scheduler and
 * delivers the result on main, so any download or parsing exception reaches the subscriber as an
 * error. createWorkout expands each circuit's sets into an ordered list of exercise parts and rest
 * breaks, using the DAO row, the URL generator and the playback reader for each exercise. Every
 * helper appends to the one parts list passed down, so the order of calls fixes the play order.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.BaseSchedulers
import com.tellalio.android.argus.dataSource.ExerciseDAO
import com.tellalio.android.argus.new_workoutplayer.BreakPart
import com.tellalio.android.argus.new_workoutplayer.DurationVideoPart
import com.tellalio.android.argus.new_workoutplayer.Part
import com.tellalio.android.argus.new_workoutplayer.RepsVideoPart
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.new_workoutplayer.VideoWorkoutImpl
import com.tellalio.android.argus.new_workoutplayer.model.Circuit
import com.tellalio.android.argus.new_workoutplayer.model.CircuitExercise
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepository
import com.tellalio.android.argus.new_workoutplayer.repository.WorkoutVideoRepository

import io.reactivex.Single

import java.io.File

class PrepareVideoWorkoutUseCaseImpl(
    private val dao: ExerciseDAO,
    private val schedulers: BaseSchedulers,
    private val videoRepository: WorkoutVideoRepository,
    private val downloadFileUseCase: DownloadFileUseCase,
    private val generateUseCase: VideoUrlGenerateUseCase,
    private val readPlaybackUseCase: ReadPlaybackUseCase,
    private val audioRepository: AudioRepository,
) :
    PrepareVideoWorkoutUseCase {
    /**
     * Rest value meaning no break; a circuit with this rest gets no BreakPart.
     */
    private val NO_REST = "--"
    override fun prepare(workout: DailyWorkout, warmup: Boolean,audioTrackNames:List<String>): Single<VideoWorkout> {
        return Single.fromCallable {
            createWorkout(workout, warmup,audioTrackNames)
        }.subscribeOn(schedulers.io()).observeOn(schedulers.main())

    }

    private fun createWorkout(workout: DailyWorkout, warmup: Boolean,audioTrackNames: List<String>): VideoWorkout {
        val parts = mutableListOf<Part>()
        val warmupIndexes = mutableListOf<Int>()
        // Warmup circuits are kept only when warmup is requested; otherwise every circuit flagged
        // warmup is filtered out.
        val circuits = workout.circuits().let { circuits ->
            if (warmup) circuits
            else {
                circuits.filter { !it.warmup() }
            }
        }

        for (circuit in circuits) {
            val setCount = circuit.sets()
            // Each set repeats the whole exercise list. For type "set" a break follows every
            // exercise; for type "circuit" one break follows each full round. With 3 sets of 2
            // exercises and rest "30", a circuit gives E1 E2 B three times (9 parts) and a set
            // gives E1 B E2 B three times (12 parts).
            for (s in 0 until setCount) {
                for (exercise in circuit.exercises()) {
                    val file = videoRepository.getFileForExercise(exercise.exerciseName())
                    // Ids are held as strings; a non-numeric id throws NumberFormatException,
                    // which fails the Single.
                    val exerciseDb = dao.selectById(exercise.exerciseId().toLong())
                    setupExercise(exerciseDb, file, exercise, parts, circuit)
                    if (circuit.type() == "set") {
                        addBreak(circuit, parts)
                    }
                }
                if (circuit.type() == "circuit") addBreak(circuit, parts)
            }
            // After each circuit not flagged warmup, the index of the last part added so far is
            // recorded; with no parts yet that index is -1.
            if (!circuit.warmup()){
                warmupIndexes.add(parts.size - 1)
            }
        }
        // Audio tracks are fetched after all exercise videos, still on the io thread.
        setupAudio(audioTrackNames)
        // A trailing break is dropped so the workout ends on an exercise, e.g. [E1, B, E2, B]
        // becomes [E1, B, E2].
        return if (parts.lastOrNull() is BreakPart) {
            VideoWorkoutImpl(30, parts.dropLast(1),warmupIndexes,workout)
        } else VideoWorkoutImpl(30, parts, warmupIndexes,workout)
    }

    private fun setupAudio(audioTrackNames: List<String>) {
        for (trackName in audioTrackNames){
            val file = audioRepository.getFileForAudio(trackName)
            // An existing local file counts as already downloaded, so each track is fetched only
            // when absent.
            if (!file.exists()){
                downloadFileUseCase.downloadFile(audioRepository.getRemoteUrlForAudio(trackName),file)
            }
        }
    }

    private fun setupExercise(
        exerciseDb: com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise?,
        file: File,
        exercise: CircuitExercise,
        parts: MutableList<Part>,
        circuit: Circuit
    ) {
        // Exercises missing from the DAO are skipped entirely: no download and no part.
        if (exerciseDb != null) {
            val url = generateUseCase.generateUrl(exerciseDb)
            if (!file.exists()) {
                downloadFileUseCase.downloadFile(url, file)
            }
            addExerciseType(exercise, file, exerciseDb, parts, circuit)
        }
    }

    private fun addBreak(
        circuit: Circuit,
        parts: MutableList<Part>,
    ) {
        val restDuration = circuit.rest()
        // Any rest value other than NO_REST adds a break, so it must parse as an integer or toInt
        // throws.
        if (restDuration != NO_REST) {
            parts.add(BreakPart(restDuration?.toInt()!!))
        }
    }

    private fun addExerciseType(
        exercise: CircuitExercise,
        file: File,
        exerciseDb: com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise,
        parts: MutableList<Part>,
        circuit: Circuit
    ) {
        // Duration wins when both duration and reps are set; with neither, the video is still
        // downloaded but no part is added.
        when {
            exercise.duration() != null -> parts.add(
                createDurationVideoPart(file, exerciseDb, exercise, circuit)
            )
            exercise.reps() != null -> parts.add(
                createRepsVideoPart(file, exerciseDb, exercise, circuit)
            )
        }
    }

    /**
     * reps() is non-null here because addExerciseType only calls this after checking it.
     */
    private fun createRepsVideoPart(
        file: File,
        exerciseDb: com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise,
        exercise: CircuitExercise,
        circuit: Circuit
    ) = RepsVideoPart(
        file.absolutePath,
        exerciseDb.displayName,
        exercise.reps()!!,
        circuit.warmup(),
        readPlaybackUseCase.read(exerciseDb)
    )

    /**
     * duration() is non-null here because addExerciseType only calls this after checking it.
     */
    private fun createDurationVideoPart(
        file: File,
        exerciseDb: com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise,
        exercise: CircuitExercise,
        circuit: Circuit
    ) = DurationVideoPart(
        path = file.absolutePath,
        displayName = exerciseDb.displayName,
        duration = exercise.duration()!!,
        warmup = circuit.warmup(),
        segments = readPlaybackUseCase.read(exerciseDb)
    )
}
