package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.annotation.Database

/**
 * The local database of the exercise catalogue, custom exercises, custom workouts and logged
 * workouts.
 */
@Database(name = Storage.NAME, version = Storage.VERSION)
object Storage {
    const val NAME = "Storage"
    const val VERSION = 1
}

/**
 * Older name of [Storage]; tables that name it live in the same database.
 */
typealias ArgusRoomDatabase = Storage
