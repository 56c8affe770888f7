package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

/**
 * One muscle of the exercise catalogue: its key and the value that exercises refer to.
 */
@Table(database = Storage::class, allFields = true)
class Muscle {
    var key: String? = null

    @PrimaryKey
    var value: String? = null

    override fun toString(): String = "Muscle(key=$key, value=$value)"
}
