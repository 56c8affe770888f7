/*
 * Holds coaching entries, defaulting to an empty list when none are given.
 */
package com.tellalio.android.argus.api.model

data class CoachingDetails(
        val data: List<CoachingDetail> = emptyList()
)
