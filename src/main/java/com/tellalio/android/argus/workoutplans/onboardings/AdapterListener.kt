package com.tellalio.android.argus.workoutplans.onboardings

/**
 * Told when a music track's preview is started or stopped in the track list.
 */
interface AdapterListener {
    fun onPlay(trackName: String)
    fun onStop(trackName: String)
}
