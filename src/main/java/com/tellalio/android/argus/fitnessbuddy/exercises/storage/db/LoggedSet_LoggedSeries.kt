package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel

/**
 * Join row of the many-to-many link between [LoggedSet] and [LoggedSeries] (columns loggedSet_id
 * and loggedSeries_dbId).
 */
@Table(database = Storage::class)
class LoggedSet_LoggedSeries : BaseModel() {
    @PrimaryKey(autoincrement = true)
    var _id: Long = 0

    lateinit var loggedSet: LoggedSet

    lateinit var loggedSeries: LoggedSeries
}
