package com.tellalio.android.argus.new_workoutplayer.multimedia

import java.io.File

/**
 * Plays the music chosen for a workout.
 */
interface AudioPlayer {
    /** Plays the files one after another, from the start of the list again at the end. */
    fun playFiles(files: List<File>)
    /** Plays one file; with finishOnEnd (the default) the player is released when it ends. */
    fun playFile(file: File, finishOnEnd: Boolean = true)
    fun pause()
    fun resume()
    fun release()
}
