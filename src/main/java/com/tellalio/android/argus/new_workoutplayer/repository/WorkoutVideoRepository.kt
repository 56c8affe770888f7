package com.tellalio.android.argus.new_workoutplayer.repository

import java.io.File

/**
 * Where the video of each exercise is kept on the device.
 */
interface WorkoutVideoRepository {
    fun getFileForExercise(exerciseName: String): File
}
