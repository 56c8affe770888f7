package com.tellalio.android.argus.new_workoutplayer

import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import java.io.Serializable

/**
 * A plan workout made ready to play: its parts in order, with the videos on the device.
 */
interface VideoWorkout : Serializable {
    /** The planned length in minutes. */
    fun duration(): Int

    fun parts(): List<Part>

    /** The index of the last part of each circuit (not the warm-up). */
    fun segmentIndexes(): List<Int>

    /** The plan workout this was made from. */
    fun dailyWorkout(): DailyWorkout
}

data class VideoWorkoutImpl(
    private val duration: Int,
    private val parts: List<Part>,
    private val segmentIndexes: List<Int>,
    private val dailyWorkout: DailyWorkout
) : VideoWorkout {
    override fun duration(): Int = duration
    override fun parts(): List<Part> = parts
    override fun segmentIndexes(): List<Int> = segmentIndexes
    override fun dailyWorkout(): DailyWorkout = dailyWorkout
}
