/*
 * Asks the sync service to delete copies of the given check-ins, each with its version raised by
 * one, and calls onDeleted when a local broadcast with action "checkin" arrives.
 */
package com.tellalio.android.argus.check_ins

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.utils.AppContextProvider

class DeleteCheckInsUseCase(private val context: Context = AppContextProvider.context) {
    private val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
    fun delete(checkIns: List<ICheckIn>?, onDeleted: () -> Unit) {
        // Null or empty input returns at once without registering anything, so onDeleted is never
        // called.
        if (checkIns != null && checkIns.isNotEmpty()) {
            val deleteCheckIns: Array<ICheckIn?> = arrayOfNulls(checkIns.size)
            var index = 0
            checkIns.forEach {
                val checkIn = CheckIn(it.primaryValues, it.secondaryValues)
                // Example: a check-in at version 3 is sent as version 4, and only the new CheckIn
                // gets the new version.
                checkIn.version = checkIn.version + 1
                deleteCheckIns[index] = checkIn
                index++
            }
            val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    onDeleted.invoke()
                    if (context != null) {
                        // Unregistering inside onReceive makes this a one-shot listener, but the
                        // step is skipped when context is null.
                        localBroadcastManager.unregisterReceiver(this)
                    }
                }
            }
            localBroadcastManager.registerReceiver(broadcastReceiver, IntentFilter("checkin"))
            CheckinSyncServiceAPI.deleteCheckins(context, deleteCheckIns)
        }
    }
}
