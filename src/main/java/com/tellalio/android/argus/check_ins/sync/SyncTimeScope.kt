package com.tellalio.android.argus.check_ins.sync

/**
 * The part of the user's check-ins already loaded from the server: timestamps between
 * [timestampBefore] and [timestampAfter], changes up to [modifiedAfter], and whether older pages
 * remain.
 */
data class SyncTimeScope(
        val timestampBefore: Long,
        val timestampAfter: Long,
        val modifiedAfter: Long,
        val canLoadOlder: Boolean) {

    companion object {
        /** Nothing loaded yet. */
        @JvmField
        val EMPTY = SyncTimeScope(Long.MAX_VALUE, Long.MIN_VALUE, 0L, true)
    }
}
