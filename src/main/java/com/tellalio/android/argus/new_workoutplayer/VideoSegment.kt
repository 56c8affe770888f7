/*
 * Serializable value holding one segment's start, end, duration and loop flag.
 */
package com.tellalio.android.argus.new_workoutplayer

import java.io.Serializable

data class VideoSegment(val start: Long, val end: Long, val looped: Boolean, val duration: Long): Serializable
