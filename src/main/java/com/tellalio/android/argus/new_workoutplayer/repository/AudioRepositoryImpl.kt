/*
 * Supplies a fixed list of music track names. It maps each name either to a download URL under the
 * API server or to a file in the local audio directory.
 */
package com.tellalio.android.argus.new_workoutplayer.repository

import android.net.Uri

import com.tellalio.android.argus.core.BuildConfig

import com.tellalio.android.argus.utils.FileUtils

import java.io.File

class AudioRepositoryImpl: AudioRepository {

    companion object {
        val PATH = "${BuildConfig.API_SERVER}assets/fb/workout_plans_v2_music/"
    }

    override fun getRemoteUrlForAudio(trackName: String): String {
        // The name is percent-encoded, so "Beast Mode" becomes "Beast%20Mode.mp3".
        return PATH + Uri.encode(trackName) + ".mp3"
    }

    override fun getAudioFileNames(): List<String> {
        return listOf(
                "Beast Mode",
                "Champion",
                "Goal Chaser",
                "Invincible",
                "Workout Warrior"
        )
    }

    /**
     * The name is used as given, with no extension added.
     */
    override fun getFileForAudio(fileName: String): File {
        val path = FileUtils.getSTAudioPath()

        var file = File(path)

        file = File(file, fileName)

        return file
    }
}
