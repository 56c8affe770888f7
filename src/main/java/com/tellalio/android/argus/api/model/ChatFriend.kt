/*
 * Holds one friend entry; Jackson maps has_argus and privacy_group onto camel-case properties, and
 * only id is non-null.
 */
package com.tellalio.android.argus.api.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ChatFriend(
    val summary: ChatSummary?,
    val name: String?,
    val id: String,
    @param:JsonProperty("has_argus")
    val hasArgus: Boolean?,
    @param:JsonProperty("privacy_group")
    val privacyGroup: String?
)
