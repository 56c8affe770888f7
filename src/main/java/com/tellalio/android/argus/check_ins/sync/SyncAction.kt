package com.tellalio.android.argus.check_ins.sync

/**
 * What happened to check-ins: told to the change listeners and kept with each check-in that still
 * has to be sent to the server.
 */
enum class SyncAction {
    INSERT,
    UPDATE,
    DELETE,
    CLEAR
}
