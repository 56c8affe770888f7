/*
 * Base list row with its view type and a random 64-bit id.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import java.util.UUID

open class LoggedExerciseItem(val viewType: Int,
                              val id : Long = UUID.randomUUID().mostSignificantBits)
