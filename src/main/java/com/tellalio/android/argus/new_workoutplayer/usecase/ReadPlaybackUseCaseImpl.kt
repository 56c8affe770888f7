/*
 * Turns an exercise's stored time code into video segments. read picks the WHT or ASN time code,
 * wraps it into a JSON object with cleanInput, binds it with the shared Jackson mapper to
 * ExerciseVideoJson, then converts the start and loop ranges to millisecond pairs with
 * readDuration. The result holds an optional non-looping start segment followed by one looping
 * segment.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.new_workoutplayer.VideoSegment
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.fasterxml.jackson.annotation.JsonProperty

class ReadPlaybackUseCaseImpl : ReadPlaybackUseCase {

    override fun read(exercise: com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise): List<VideoSegment> {
        val videoSegments = mutableListOf<VideoSegment>()
        val input = selectInputFromExercise(exercise)?.let { cleanInput(it) }

        val jsonInput = readJsonInput(input)
        val start = jsonInput.data?.start
        // A start of "NA" means no intro segment; otherwise the start range becomes a non-looping
        // segment whose length is end minus start.
        if (start != "NA") {
            val durationStart = readDuration(start!!)
            videoSegments.add(
                VideoSegment(
                    durationStart.first,
                    durationStart.second,
                    false,
                    durationStart.second - durationStart.first
                )
            )

        }

        // The loop range always becomes the last segment, flagged true, e.g. "2:50-10:05" gives
        // 2500 to 10050 ms with length 7550.
        val loop = jsonInput.data?.loop
        val durationLoop = readDuration(loop!!)
        videoSegments.add(
            VideoSegment(
                durationLoop.first,
                durationLoop.second,
                true,
                durationLoop.second - durationLoop.first
            )
        )
        return videoSegments
    }

    private fun selectInputFromExercise(exercise: com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise): String? {
        return when {
            // WHT is checked first, so an exercise flagged both WHT and ASN uses its WHT time
            // code; with neither flag the call throws.
            exercise.isWht -> {
                exercise.whtTimeCode
            }
            exercise.isAsn -> {
                exercise.asnTimeCode
            }
            else -> {
                throw Exception("ASN nor WHT time code not found in exercise with id: ${exercise.id}")
            }
        }
    }

    private fun cleanInput(input: String): String {
        // Inserts an opening brace and quote before every occurrence of the key and appends a
        // closing brace, e.g. exercise_video_json":{...} becomes {"exercise_video_json":{...}}.
        return input.replace("exercise_video_json", "{\"exercise_video_json\"") + "}"
    }

    // Parses "ss:hh-ss:hh" (seconds and hundredths) into start and end in milliseconds
    private fun readDuration(range: String): Pair<Long, Long> {
        var startDuration: Long = 0
        var endDuration: Long = 0
        val startEnd = range.split("-")
        // Exactly one dash is required, otherwise RuntimeException; a side without exactly one
        // colon stays 0. The part after the colon counts hundredths, so "2:5" is 2050 ms while
        // "2:50" is 2500 ms.
        if (startEnd.size == 2) {
            val start = startEnd[0].split(":")
            if (start.size == 2) {
                val secondsMillis = start[0].toLong() * 1000
                val hundredthsMillis = start[1].toLong() * 10
                startDuration = secondsMillis + hundredthsMillis
            }

            val end = startEnd[1].split(":")
            if (end.size == 2) {
                val secondsMillis = end[0].toLong() * 1000
                val hundredthsMillis = end[1].toLong() * 10
                endDuration = secondsMillis + hundredthsMillis
            }
        } else {
            throw RuntimeException("Failed to read Duration")
        }
        return Pair(startDuration, endDuration)
    }

    private fun readJsonInput(cleanInput: String?): ExerciseVideoJson {
        val mapper = ObjectMapperProvider.getSharedJsonInstance()
        return mapper.treeToValue(
            mapper.readTree(cleanInput),
            ExerciseVideoJson::class.java
        )
    }

    /**
     * All constructor parameters have defaults, so Kotlin also emits a no-argument constructor
     * that Jackson can use before setting the var.
     */
    class ExerciseVideoJson(
        @JsonProperty("exercise_video_json")
        var data: VideoJson? = null,
    )

    /**
     * Each range is a "ss:hh-ss:hh" string as read by readDuration; start may be "NA".
     */
    class VideoJson(
        var start: String? = null,
        var loop: String? = null,
        var end: String? = null
    )
}
