/*
 * Persists paired meters and per-meter sequence numbers in one SharedPreferences file. Paired
 * meters are kept as a string set of "id#rssi" entries: pairedDevices parses them into
 * BGMPeripheral objects without a BluetoothDevice, addPairedDevice appends one entry and commits,
 * and isPaired matches on id only. Sequence numbers are ints keyed by meter id in the same file.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import android.content.Context
import android.content.SharedPreferences

import java.util.ArrayList
import java.util.LinkedHashSet

class BGMDeviceManagerSetting(var context: Context) {
    private val SHARED_PREFERENCES_HELPER = "BGMDeviceManagerSettingPreferencesHelper"
    private val PERIPHERALS_KEY = "BGMDeviceManagerSettingPreferencesHelperPeripherials"

    private val preferences: SharedPreferences?
        get() = context.getSharedPreferences(SHARED_PREFERENCES_HELPER, 0)

    /**
     * Each access returns a fresh editor, so each put must be chained with its commit on the same
     * call.
     */
    private val preferencesEditor: SharedPreferences.Editor?
        get() = context.getSharedPreferences(SHARED_PREFERENCES_HELPER, 0).edit()

    val pairedDevices: List<BGMPeripheral>
        get() {
            val devices: MutableList<BGMPeripheral> = ArrayList()
            val devicesStrings = preferences?.getStringSet(PERIPHERALS_KEY, setOf())
            if (devicesStrings != null) {
                for (peripheralData in devicesStrings) {
                    // For example, "A1#-60" yields id "A1" and rssi -60.
                    val data = peripheralData.split("#")
                    val id = data[0]
                    val rssi = data[1].toInt()
                    devices.add(BGMPeripheral(id, rssi, null))
                }
            }

            return devices
        }

    fun addPairedDevice(device: BGMPeripheral) {
        val deviceStrings = preferences?.getStringSet(PERIPHERALS_KEY, setOf())
        // The copy is needed because the set from getStringSet must not be modified in place.
        val devices: MutableSet<String> = LinkedHashSet()
        if (deviceStrings != null) {
            for (value in deviceStrings) {
                devices.add(value)
            }
        }
        // Because the rssi is part of the string, re-adding an id with a different rssi stores a
        // second entry.
        devices.add(device.id.toString() + "#" + device.rssi)
        preferencesEditor?.putStringSet(PERIPHERALS_KEY, devices)?.commit()
    }

    fun isPaired(device: BGMPeripheral): Boolean {
        var isPaired = false
        for (peripheral in pairedDevices) {
            if (peripheral.id == device.id) {
                isPaired = true
                break
            }
        }
        return isPaired
    }

    fun getSequenceNo(meterId: String): Int {
        // A meter with no stored value reads as 0.
        return preferences?.getInt(meterId, 0) ?: 0
    }

    fun setSequenceNo(sequence: Int, meterId: String) {
        preferencesEditor?.putInt(meterId, sequence)?.commit()
    }

}
