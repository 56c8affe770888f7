/*
 * Signals a workout break with the alarm sound plus a one-second vibration. init must be called
 * first, because notifyBreak and release both use the lateinit SoundPool it creates and otherwise
 * throw UninitializedPropertyAccessException.
 */
package com.tellalio.android.argus.check_ins.gps.workout

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.os.Vibrator
import com.tellalio.android.argus.R

class WorkoutBreakNotifier(private val context: Context) {
    private lateinit var spool:SoundPool
    /**
     * Stays 0 until init stores the ID returned by SoundPool.load.
     */
    var soundID:Int = 0

    fun init(){
        spool = SoundPool.Builder().setMaxStreams(10).build()
        soundID = spool.load(context, R.raw.alarm_fb, 1)
    }

    fun notifyBreak() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        spool.play(soundID, volume.toFloat(), volume.toFloat(), 1, 0, 1f)
        //vibrate for 1000ms
        (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(1000)
    }

    fun release() {
        spool.release()
    }
}
