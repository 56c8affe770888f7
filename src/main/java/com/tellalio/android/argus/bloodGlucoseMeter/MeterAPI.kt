package com.tellalio.android.argus.bloodGlucoseMeter

/**
 * Told by [BGMDeviceManager] about the meters it finds, pairs and connects to.
 */
interface MeterAPI {

    fun onDiscovery(device: BGMPeripheral)

    fun onPaired(device: BGMPeripheral?, error: Error?)

    fun onConnected(device: BGMPeripheral?, error: Error?)
}
