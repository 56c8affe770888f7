/*
 * Holds the list of raw heart-rate payloads that storage serializes to and from a JSON file.
 */
package com.tellalio.android.argus.rawHeartRateData

data class RawHeartRateDataList(val list: List<RawHeartRateData>) {
    constructor() : this(listOf())
    constructor(rawHeartRateData: RawHeartRateData) : this(listOf(rawHeartRateData))

    fun isNotEmpty() = list.isNotEmpty()
}
