package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel

/**
 * Join row of the many-to-many link between [LoggedWorkout] and [LoggedSet] (columns
 * loggedWorkout_id and loggedSet_id).
 */
@Table(database = Storage::class)
class LoggedWorkout_LoggedSet : BaseModel() {
    @PrimaryKey(autoincrement = true)
    var _id: Long = 0

    lateinit var loggedWorkout: LoggedWorkout

    lateinit var loggedSet: LoggedSet
}
