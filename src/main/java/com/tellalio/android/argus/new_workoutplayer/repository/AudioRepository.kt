package com.tellalio.android.argus.new_workoutplayer.repository

import java.io.File

/**
 * The workout music: the track names, where each is downloaded from and where it is kept.
 */
interface AudioRepository {
    fun getRemoteUrlForAudio(trackName: String): String
    fun getAudioFileNames(): List<String>
    fun getFileForAudio(fileName: String): File
}
