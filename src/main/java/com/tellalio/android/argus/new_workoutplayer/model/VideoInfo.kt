/*
 * Pairs a single video URL with a list of VideoSegment entries.
 */
package com.tellalio.android.argus.new_workoutplayer.model

import com.tellalio.android.argus.new_workoutplayer.VideoSegment

data class VideoInfo(
        val videoUrl: String,
        val segments: List<VideoSegment>
)
