package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

/**
 * Database row of a custom exercise. [primaryKey] is the local row key; [id] is the server id
 * (0 until the upload returns one) and [remoteId] the id the app gave the exercise when it was
 * created, which stays the same.
 */
@Table(database = Storage::class, allFields = true)
class CustomDBExercise : ExerciseAccess {

    @PrimaryKey(autoincrement = true)
    var primaryKey: Long = 0

    var id: Long = 0

    override var name: String = ""

    var description: String? = null

    var imgUrl: String? = null

    var params: String = "1"

    var remoteId: String? = null

    var type: String? = null

    var timestamp: Long = 0

    var version: Int = 1

    var imageTimestamp: Long = 0

    override var isFavourite: Boolean = false

    var logCount: Int = 0

    var lastLogTimestamp: Long = 0

    override fun id(): Long = id

    override fun remoteId(): String = remoteId ?: ""

    override fun toString(): String = "CustomDBExercise(name='$name', remoteId=$remoteId)"
}
