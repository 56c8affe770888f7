/*
 * Request body that pairs a coach id, sent as coach_id, with a status.
 */
package com.tellalio.android.argus.api.model

import com.fasterxml.jackson.annotation.JsonProperty

data class UpdateCoachingStatusRequest(
    @JsonProperty("coach_id")
    val coachId: String,
    @CoachingStatus
    val status: String)
