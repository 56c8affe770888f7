/*
 * Resolves exercise videos to .mp4 files in a folder on external storage. The folder is created
 * when the repository is constructed, if it is missing.
 */
package com.tellalio.android.argus.new_workoutplayer.repository

import android.os.Environment

import java.io.File

class WorkoutVideoRepositoryImpl: WorkoutVideoRepository {

    init {
        val externalPath = Environment.getExternalStorageDirectory().path
        val appDir = externalPath + "/fitnessbuddy/"

        val folder = File(appDir)
        if (!folder.exists()) {
            folder.mkdir()
        }
    }

    override fun getFileForExercise(exerciseName: String): File {
        val externalPath = Environment.getExternalStorageDirectory().path
        // The name goes into the path unescaped, so Squat gives ".../fitnessbuddy/Squat.mp4", and
        // that file may not exist.
        val videoPath = externalPath + "/fitnessbuddy/$exerciseName.mp4"

        return File(videoPath)
    }
}
