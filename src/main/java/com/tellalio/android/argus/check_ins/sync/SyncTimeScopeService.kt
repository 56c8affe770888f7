/*
 * Stores the four fields of a SyncTimeScope under separate keys of one private preferences file
 * and reads them back. get returns EMPTY until modifiedAfter has been written, so a fresh install
 * or a cleared file starts with nothing loaded. The three methods synchronize on the instance, so
 * a get does not interleave with a set or clear on the same instance.
 */
package com.tellalio.android.argus.check_ins.sync

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the [SyncTimeScope] in shared preferences, so a restart continues where the sync stopped.
 */
class SyncTimeScopeService(context: Context) {

    private val preferences: SharedPreferences =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    @Synchronized
    fun get(): SyncTimeScope {
        // The modifiedAfter key marks a stored scope; set writes all four keys in one edit, so the
        // defaults below only matter for a partly written file.
        if (!preferences.contains(KEY_MODIFIED_AFTER)) {
            return SyncTimeScope.EMPTY
        }
        return SyncTimeScope(
                preferences.getLong(KEY_TIMESTAMP_BEFORE, Long.MAX_VALUE),
                preferences.getLong(KEY_TIMESTAMP_AFTER, Long.MIN_VALUE),
                preferences.getLong(KEY_MODIFIED_AFTER, 0L),
                preferences.getBoolean(KEY_CAN_LOAD_OLDER, true))
    }

    @Synchronized
    fun set(syncTimeScope: SyncTimeScope) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get already sees the new values.
        preferences.edit()
                .putLong(KEY_TIMESTAMP_BEFORE, syncTimeScope.timestampBefore)
                .putLong(KEY_TIMESTAMP_AFTER, syncTimeScope.timestampAfter)
                .putLong(KEY_MODIFIED_AFTER, syncTimeScope.modifiedAfter)
                .putBoolean(KEY_CAN_LOAD_OLDER, syncTimeScope.canLoadOlder)
                .apply()
    }

    /** Forgets what was loaded (sign out). */
    @Synchronized
    fun clear() {
        // Removing every key also removes modifiedAfter, so the next get returns EMPTY.
        preferences.edit().clear().apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "CheckInsSyncTimeScope"
        const val KEY_TIMESTAMP_BEFORE = "timestampBefore"
        const val KEY_TIMESTAMP_AFTER = "timestampAfter"
        const val KEY_MODIFIED_AFTER = "modifiedAfter"
        const val KEY_CAN_LOAD_OLDER = "canLoadOlder"
    }
}
