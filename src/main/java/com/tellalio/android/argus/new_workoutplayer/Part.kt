package com.tellalio.android.argus.new_workoutplayer

import java.io.Serializable

/**
 * One step of a video workout: an exercise video (by repetitions or by time) or a rest.
 */
interface Part : Serializable {
    /** Whether the part belongs to the warm-up. */
    fun getWarmup(): Boolean?

    /** The downloaded video file; empty for a rest. */
    fun getLocalVideoUrl(): String

    /** The intro and loop segments of the video; empty for a rest. */
    fun getPlaybackOptions(): List<VideoSegment>
}

/** A rest of [duration] seconds. */
class BreakPart(private val duration: Int) : Part {
    fun getDuration(): Int = duration
    override fun getWarmup(): Boolean? = false
    override fun getLocalVideoUrl(): String = ""
    override fun getPlaybackOptions(): List<VideoSegment> = emptyList()
    override fun toString(): String = "BreakPart($duration s)"
}

/** An exercise done for a number of repetitions; the user moves on when done. */
class RepsVideoPart(
    private val path: String,
    private val displayName: String,
    private val reps: Int,
    private val warmup: Boolean,
    private val segments: List<VideoSegment>
) : Part {
    fun getName(): String = displayName
    fun getReps(): Int = reps
    override fun getWarmup(): Boolean? = warmup
    override fun getLocalVideoUrl(): String = path
    override fun getPlaybackOptions(): List<VideoSegment> = segments
    override fun toString(): String = "RepsVideoPart($displayName x $reps)"
}

/** An exercise done for [duration] seconds. */
class DurationVideoPart(
    private val path: String,
    private val displayName: String,
    private val duration: Int,
    private val warmup: Boolean,
    private val segments: List<VideoSegment>
) : Part {
    fun getName(): String = displayName
    fun getDuration(): Int = duration
    override fun getWarmup(): Boolean? = warmup
    override fun getLocalVideoUrl(): String = path
    override fun getPlaybackOptions(): List<VideoSegment> = segments
    override fun toString(): String = "DurationVideoPart($displayName, $duration s)"
}
