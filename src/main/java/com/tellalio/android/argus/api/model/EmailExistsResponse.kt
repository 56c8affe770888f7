/*
 * Carries the exists and hasPassword flags of a response, plus untyped meta content.
 */
package com.tellalio.android.argus.api.model

data class EmailExistsResponse(
    val exists: Boolean,
    val hasPassword: Boolean,
    val meta: Any
)
