package com.tellalio.android.argus.utils

import java.util.UUID

object IdGenerator {

    /**
     * Generate a new ID by UUID.randomUUID()
     * @return A new generated ID
     */
    fun newId(): String {
        // A random version 4 UUID in 36-character hyphenated form.
        return UUID.randomUUID().toString()
    }
}
