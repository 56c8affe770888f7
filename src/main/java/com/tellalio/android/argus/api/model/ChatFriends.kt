/*
 * Wraps a list of ChatFriend entries under a single data property.
 */
package com.tellalio.android.argus.api.model

data class ChatFriends(
    val data: List<ChatFriend>)
