package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

/**
 * One category of the exercise catalogue: its key and the value that exercises refer to.
 */
@Table(database = Storage::class, allFields = true)
class Category {
    var key: String? = null

    @PrimaryKey
    var value: String? = null

    override fun toString(): String = "Category(key=$key, value=$value)"
}
