/*
 * Carries one glucose reading with its unit, meal, timestamp, offset, sequence number and meter
 * details.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import java.util.Date

class BGMRecord(
    val glucose: Double,
    val units: BGMUnit,
    val meal: String,
    timestamp: Date,
    val timezoneOffset: Int,
    val sequenceNumber: Int,
    val meterId: String,
    val meterName: String,
    val meterType: BGMPeripheralModel
) {
    val date: Date = timestamp
}
