/*
 * Request body that carries events as one string rather than as a list.
 */
package com.tellalio.android.argus.api.model

data class EventsPostRequest(
    val events: String
)
