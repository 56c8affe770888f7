package com.tellalio.android.argus.bloodGlucoseMeter

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import com.tellalio.android.argus.utils.Log

/**
 * Stand-in for the Bluetooth glucose meter manager (the meter vendor's library is not part of
 * the build): it scans over Bluetooth LE for meters whose name starts with "Jazz", reports them
 * to [api], and keeps the paired ones in [BGMDeviceManagerSetting]. Pairing and connecting are
 * acknowledged at once, no meter protocol (record download) is run. On a device or host without
 * Bluetooth, scanning finds nothing.
 */
class BGMDeviceManager(
    private val api: MeterAPI,
    setting: BGMDeviceManagerSetting?,
    context: Context
) {
    private val setting: BGMDeviceManagerSetting = setting ?: BGMDeviceManagerSetting(context.applicationContext)

    private val discovered = LinkedHashMap<String, BGMPeripheral>()

    var isScanning: Boolean = false
        private set

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            val device = result?.device ?: return
            val name = try { device.name } catch (e: SecurityException) { null }
            if (name == null || !name.startsWith(METER_NAME_PREFIX, ignoreCase = true)) return
            val id = device.address
            if (discovered.containsKey(id)) return
            val peripheral = BGMPeripheral(id, result.rssi, device)
            discovered[id] = peripheral
            api.onDiscovery(peripheral)
        }

        override fun onScanFailed(errorCode: Int) {
            isScanning = false
            Log.w("Glucose meter scan failed: $errorCode")
        }
    }

    /** Starts looking for meters; the ones found reach [MeterAPI.onDiscovery] once each. */
    fun startScan() {
        if (isScanning) return
        discovered.clear()
        val scanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner
        if (scanner == null) {
            Log.w("No Bluetooth LE scanner, no glucose meter can be found")
            return
        }
        try {
            scanner.startScan(scanCallback)
            isScanning = true
        } catch (e: SecurityException) {
            Log.w("BGMDeviceManager", "Bluetooth scan not permitted", e)
        }
    }

    fun stopScan() {
        if (!isScanning) return
        isScanning = false
        try {
            BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: SecurityException) {
            Log.w("BGMDeviceManager", "Bluetooth scan not permitted", e)
        }
    }

    /** Remembers the meter as paired and reports it. */
    fun pair(device: BGMPeripheral) {
        device.isPairing = true
        if (!setting.isPaired(device)) {
            setting.addPairedDevice(device)
        }
        device.isPairing = false
        api.onPaired(device, null)
    }

    /** Only a paired meter can be connected; others are reported with an error. */
    fun connect(device: BGMPeripheral) {
        if (setting.isPaired(device)) {
            api.onConnected(device, null)
        } else {
            api.onConnected(null, Error("The meter ${device.id} is not paired"))
        }
    }

    /** The meters paired so far. */
    val pairedDevices: List<BGMPeripheral>
        get() = setting.pairedDevices

    companion object {
        private const val METER_NAME_PREFIX = "Jazz"
    }
}
