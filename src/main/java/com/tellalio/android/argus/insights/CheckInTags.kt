package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn

/**
 * The check-in's tags, or an empty list when it has none.
 */
fun ICheckIn.notNullTags(): List<String> = tags ?: emptyList()
