/*
 * Plays local audio files through one MediaPlayer kept in a field, which every method reads or
 * replaces. playFiles loops a list endlessly, building a fresh player per file and chaining to the
 * next one on completion. playFile plays a single file, and release tears the current player down.
 */
package com.tellalio.android.argus.new_workoutplayer.multimedia

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

import com.tellalio.android.argus.utils.Log

import java.io.File

class AudioPlayerImpl(private val context: Context): AudioPlayer {

    private var mediaPlayer: MediaPlayer? = null

    override fun resume() {
        mediaPlayer?.start()
    }

    override fun pause() {
        mediaPlayer?.pause()
    }

    override fun playFiles(files: List<File>) {
        if(files.isEmpty()) {
            Log.d("AudioPlayer", "List is empty!")
            return
        }

        if (mediaPlayer != null) release()

        play(0, files)
    }

    private fun play(index: Int, files: List<File>) {

        val uri = Uri.fromFile(files[index])

        // MediaPlayer.create returns null when the file cannot be prepared, so playback stays
        // silent and the chain stops.
        this.mediaPlayer = MediaPlayer.create(context, uri)
        val mediaPlayer = mediaPlayer

        // Move on to the next file, wrapping around to the first one after the last.
        mediaPlayer?.setOnCompletionListener {
            // With three files, index 2 becomes 3, which equals the size and wraps to 0.
            var index = index + 1
            if (index == files.size)
                index = 0

            release()
            play(index, files)
        }
        mediaPlayer?.start()
    }

    override fun playFile(file: File, finishOnEnd: Boolean) {
        // release normally leaves the field null, so the check below passes and a new player is
        // built.
        release()
        if (mediaPlayer == null) {
            val uri = Uri.fromFile(file)

            mediaPlayer = MediaPlayer.create(context, uri)
        }

        mediaPlayer?.apply {
            // Without finishOnEnd, the player stays allocated after playback until release is
            // called.
            if (finishOnEnd)
                setOnCompletionListener {
                    this@AudioPlayerImpl.release()
                }

            start()
        }
    }

    override fun release() {
        try {
            mediaPlayer?.apply {
                reset()
                release()
            }
            mediaPlayer = null
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }
}
