/*
 * Holds a chat friend's optional step count, step goal, timezone and timestamp.
 */
package com.tellalio.android.argus.api.model

data class ChatSummary(
    val timezone: Double?,
    val stepsGoal: Int?,
    val steps: Int?,
    val timestamp: Long?)
