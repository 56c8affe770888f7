/*
 * Holds a meter's id, signal strength, optional Bluetooth device, pairing flag and unit,
 * defaulting to MGDL.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import android.bluetooth.BluetoothDevice

class BGMPeripheral(val id: String, val rssi: Int, var device: BluetoothDevice?) {
    var isPairing = false
    var unit: BGMUnit = BGMUnit.MGDL
}
