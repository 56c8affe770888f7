package com.tellalio.android.argus.events

import com.google.gson.JsonObject

/**
 * Sends analytics events to the app's own events end point.
 */
interface EventTracker {

    fun track(event: String)

    fun track(event: String, details: JsonObject?)
}
