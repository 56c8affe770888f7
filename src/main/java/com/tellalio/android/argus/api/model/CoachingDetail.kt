/*
 * Pairs a user id with a coach id and a status string tagged CoachingStatus.
 */
package com.tellalio.android.argus.api.model

data class CoachingDetail(
        val userId: String,
        val coachId: String,
        @CoachingStatus
        val status: String
)
