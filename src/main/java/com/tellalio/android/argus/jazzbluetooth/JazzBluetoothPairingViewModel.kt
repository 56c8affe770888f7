/*
 * Drives the glucose meter pairing screen. Its LiveData fields act as payload-free events that the
 * observing activity reacts to. A scan starts only once location permission is held and Bluetooth
 * is on. As the MeterAPI callback it pairs each discovered device and connects it once paired.
 * After connecting it stops the scan and publishes the device id. setupDeviceManager must run
 * before any scan or meter callback, because until then bgmManager is null and context is
 * uninitialised.
 */
package com.tellalio.android.argus.jazzbluetooth

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.bloodGlucoseMeter.BGMDeviceManager
import com.tellalio.android.argus.bloodGlucoseMeter.BGMPeripheral
import com.tellalio.android.argus.bloodGlucoseMeter.MeterAPI
import com.tellalio.android.argus.moreTab.JazzBluetoothMoreInfoActivity
import com.tellalio.android.argus.moreTab.JazzPairedMeterActivity
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.dornenex.hetai_bleapi.api.service.BluetoothUtils

class JazzBluetoothPairingViewModel (application: Application) : DisposableViewModel(application), MeterAPI {
    /**
     * Each of these event fields is fired by assigning a fresh Any(); observers should react to
     * the notification itself, since the value carries no data.
     */
    var itemClickChanges = MutableLiveData<Any>()
    var goBackNavigation = MutableLiveData<Any>()
    var finishNavigation = MutableLiveData<Any>()
    var locationPermissionHandler = MutableLiveData<Any>()
    var bluetoothPermssionHandler = MutableLiveData<Any>()
    var paired = MutableLiveData<String>()
    var startScanningAnimation = MutableLiveData<Any>()
    /**
     * Set only by setupDeviceManager; onPaired and onConnected read it for toasts and the event
     * bus, so they throw if it is still unset.
     */
    lateinit var context: DisposableActivity
    var bgmManager : BGMDeviceManager? = null

    /**
     * Fires goBackNavigation and then itemClickChanges, in that order, so observers must already
     * be attached to see them.
     */
    public fun init(){
        onBackArrowClick()
        onItemClickChanges()
    }

    fun setupDeviceManager(activity: DisposableActivity) {
        context = activity
        bgmManager = BGMDeviceManager(this, null, activity)
    }

    fun onBackArrowClick() {
        goBackNavigation.value = Any()
    }

    private fun onItemClickChanges(){
        itemClickChanges.value = Any()
    }

    /**
     * Only a successful Bluetooth-enable result goes on; a cancelled request or any other request
     * code is ignored. The scan is still gated on location permission.
     */
    fun onActivityResult(activity: DisposableActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == BluetoothUtils.REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK){
            bluetoothPermssionHandler.value = Any()
            startScanIfPermissionsGiven(activity)
        }
    }

    /**
     * Both conditions are re-checked on every call. If bgmManager is null, only the animation
     * event fires and no scan starts.
     */
    fun startScanIfPermissionsGiven(activity: DisposableActivity) {
        if (hasLocationPermission(activity) && isBluetoothTurnedOn(activity)) {
            bgmManager?.startScan()
            startScanningAnimation.value = Any()
        }
    }

    fun showPairedMeterActivity(activity: DisposableActivity){
        JazzPairedMeterActivity.start(activity)
    }

    fun showBluetoothActivity(activity: DisposableActivity){
        JazzBluetoothMoreInfoActivity.start(activity)
    }

    fun closeActivity(activity: DisposableActivity){
        goBackNavigation.value = Any()
    }

    /**
     * When permission is granted through the request, this only fires locationPermissionHandler
     * and does not start the scan itself. A denial does nothing.
     */
    fun onLocationDialogAccepted(activity: DisposableActivity) {
        if (!hasLocationPermission(activity)) {
            PermissionsHandler.withContextOf(activity).tryToObtain(
                    Permission.ACCESS_FINE_LOCATION,
                    IfGrantedThen { locationPermissionHandler.value = Any() },
                    IfNotGrantedThen {  }
            )
        } else {
            startScanIfPermissionsGiven(activity)
        }
    }

    /**
     * When Bluetooth is off, this only asks the user to turn it on. Scanning resumes through
     * onActivityResult on a REQUEST_ENABLE_BT result of RESULT_OK.
     */
    fun onBluetoothDialogAccepted(activity: DisposableActivity) {
        val bluetoothUtils = BluetoothUtils(activity)
        if (!isBluetoothTurnedOn(activity)) {
            bluetoothUtils.askUserToEnableBluetoothIfNeeded()
        } else {
            startScanIfPermissionsGiven(activity)
        }
    }
    fun isBluetoothTurnedOn(activity: DisposableActivity): Boolean {
        val bluetoothUtils = BluetoothUtils(activity)
        return bluetoothUtils.isBluetoothOn()
    }

    fun hasLocationPermission(activity: DisposableActivity): Boolean {
        return PermissionsHandler.withContextOf(activity).hasPermissionAlready(Permission.ACCESS_FINE_LOCATION)
    }

    override fun onCleared() {
        super.onCleared()
    }

    //Meter API Methods
    override fun onDiscovery(device: BGMPeripheral) {
        // Every discovered device is passed straight to pairing, with no filtering here.
        bgmManager?.pair(device)
    }

    override fun onPaired(device: BGMPeripheral?, error: Error?) {
        device?.let {
            // The error branch runs when bgmManager is null or when connect yields null. A null
            // device with no error shows nothing.
            bgmManager?.connect(it) ?: run {
                error?.let {
                    ToastUtils.makeErrorToast(context, it.message, Toast.LENGTH_LONG).show()
                }
            }
        } ?: run {
            error?.let {
                ToastUtils.makeErrorToast(context, it.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onConnected(device: BGMPeripheral?, error: Error?) {
        Log.i("onConnected")
        device?.let {
            // The scan is stopped before the id is published, so no further discoveries arrive
            // while the paired state is handled.
            bgmManager?.stopScan()
            Log.i("posting paired has observers:${paired.hasObservers()}, has live observers:${paired.hasActiveObservers()}")
            // postValue, unlike setting value, may be called off the main thread; observers
            // receive the id on a later main-thread pass.
            paired.postValue(it.id)
            TellalioEventBus.glucoseMeterPaired(context, it.id)
        }
    }

    fun onDestroy() {

    }
}
