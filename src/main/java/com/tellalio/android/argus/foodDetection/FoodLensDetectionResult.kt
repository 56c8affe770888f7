/*
 * Models the JSON check-in that the FoodLens camera flow returns, read by Jackson through the key
 * names kept in the companion object. The lists and the nutrition map are nullable with empty
 * defaults, but callers reach the food logs only through a getter that never yields null.
 */
package com.tellalio.android.argus.foodDetection

import com.tellalio.android.argus.api.model.FoodSearchData
import com.fasterxml.jackson.annotation.JsonProperty

data class FoodLensDetectionResult(
        @JsonProperty(FOOD_LOGS_PROPERTY_NAME)
        private val foodLogsInternal: List<FoodSearchData>? = emptyList(),
        @JsonProperty(FOOD_RECOGNITION_IMAGE_CACHE_ID_PROPERTY_NAME)
        val imageCacheId: String?,
        @JsonProperty(FOOD_RECOGNITION_TRACE_SEGMENTS_PROPERTY_NAME)
        val traceSegments: List<Any>? = emptyList(), // Empty arrays.
        @JsonProperty(NUTRITION_PROPERTY_NAME)
        val nutrition: HashMap<String, Any>? = HashMap(),
        @JsonProperty(PHOTOS_PROPERTY_NAME)
        val photos: List<FoodLensPhoto>? = emptyList(),
        @JsonProperty(REMOTE_ID_PROPERTY_NAME)
        val remoteId: String,
        @JsonProperty(TIMESTAMP_PROPERTY_NAME)
        val timestamp: Long,
        @JsonProperty(TIME_ZONE_PROPERTY_NAME)
        val timezone: Long,
        @JsonProperty(TYPE_PROPERTY_NAME)
        val type: String
) : FoodDetectionResult {
    /**
     * Wire names of the JSON keys; changing a constant changes which key Jackson maps to that
     * field.
     */
    companion object {
        private const val FOOD_LOGS_PROPERTY_NAME = "food_logs"
        private const val FOOD_RECOGNITION_IMAGE_CACHE_ID_PROPERTY_NAME = "foodrecognition_imagecache_id"
        private const val FOOD_RECOGNITION_TRACE_SEGMENTS_PROPERTY_NAME = "foodrecognition_trace_segments"
        private const val NUTRITION_PROPERTY_NAME = "nutrition"
        private const val PHOTOS_PROPERTY_NAME = "photos"
        private const val REMOTE_ID_PROPERTY_NAME = "remoteid"
        private const val TIMESTAMP_PROPERTY_NAME = "timestamp"
        private const val TIME_ZONE_PROPERTY_NAME = "timezone"
        private const val TYPE_PROPERTY_NAME = "type"
    }

    /**
     * An explicit null for food_logs in the JSON becomes an empty list here, so callers can
     * iterate without a null check.
     */
    val foodLogs get() = foodLogsInternal.orEmpty()
}
