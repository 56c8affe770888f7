/*
 * Runs an action inside a database transaction that commits only if the action finishes without
 * throwing; the one-argument form discards the exception.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

fun DatabaseWrapper.transacted(action: () -> Unit, onError: (Exception) -> Unit) {
    this.beginTransaction()
    try {
        action()
        this.setTransactionSuccessful()
        this.endTransaction()
    } catch (e: Exception) {
        // Ending without marking success rolls the work back.
        this.endTransaction()
        onError.invoke(e)
    }
}

fun DatabaseWrapper.transacted(action: () -> Unit) {
    return transacted(action) {}
}
