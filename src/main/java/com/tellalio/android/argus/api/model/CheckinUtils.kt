/*
 * Gives a check-in's id, falling back to remoteId when id is null.
 */
package com.tellalio.android.argus.api.model

fun ICheckIn.idOrRemoteId(): String? = id ?: remoteId
