/*
 * A named analytics event; timestamp and details sit outside the constructor, so equals ignores
 * them.
 */
package com.tellalio.android.argus.api.model

import com.google.gson.JsonObject
import java.util.Date

data class AnalyticsEvent(val event: String) {
    var timestamp: Long = Date().time
    var details: JsonObject? = null

    override fun toString(): String {
        return "AnalyticsEvent(event='$event', details=$details, timestamp=$timestamp)"
    }
}
