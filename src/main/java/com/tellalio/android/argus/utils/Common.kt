/*
 * Turns exercise storage records into display string lists and converts timestamps to day counts.
 * Muscle values are upper-cased with the primary muscle placed first, equipment names get their
 * first letter capitalized, and the day count is handed straight to DateUtils.
 */
package com.tellalio.android.argus.utils

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle
import com.tellalio.android.argus.utils.datetime.DateUtils
import java.util.ArrayList
import java.util.TimeZone

object Common {

    /**
     * Secondary muscles keep their list order and skip null or empty values; the primary muscle is
     * inserted at index 0 afterwards, so others [biceps, triceps] with primary chest give [CHEST,
     * BICEPS, TRICEPS].
     */
    fun findMuscleArray(otherMuscles: List<Muscle>, exercise: Exercise?) : ArrayList<String> {
        var muscleArray = ArrayList<String>()
        for (m in otherMuscles) {
            val muscle = m.value
            if (muscle != null && muscle.isNotEmpty()) {
                muscleArray.add(muscle.toString().toUpperCase())
            }
        }
        if (exercise != null) {
            val primaryMuscle = exercise.primaryMuscle
            if (primaryMuscle != null && primaryMuscle.isNotEmpty()) {
                muscleArray.add(0, primaryMuscle.toUpperCase())
            }
        }
        return muscleArray
    }

    fun loadEquipmentArray(equipments: List<Equipment>) : ArrayList<String> {
        val equipmentArray = ArrayList<String>()
        for(i in equipments.indices) {
            equipmentArray.add(this.capitalize(equipments[i].value.toString()))
        }
        return equipmentArray
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged, so "dumbbell" becomes
     * "Dumbbell".
     */
    private fun capitalize(line: String) : String {
        val first = Character.toUpperCase(line[0])
        val tail = line.substring(1)
        return first.toString() + tail
    }

    /**
     * Converts a timestamp into a count of days
     * @param timeStamp time as a timestamp in milliseconds
     * @param timezone timezone to count the days in
     * @return number of days represented by {@code timeStamp}
     */
    fun countTimeStampInDays(timeStamp:Long, timezone: TimeZone?): Long {
        return DateUtils.countTimestampInDaysFromTimestampInMilliseconds(timeStamp, timezone)
    }
}
