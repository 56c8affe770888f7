/*
 * Keeps soft-referenced listeners for check-in changes and for pending sync counts, each paired
 * with the Handler that should run its callbacks, and delivers notifications by posting to those
 * Handlers. Producers first take a snapshot with newLocalDispatchList and then pass it to
 * dispatchNotification; the count path does both steps inside
 * dispatchPendingObjectsCountChangedNotification. Each list is guarded by synchronizing on the
 * list itself, and working from snapshots lets callbacks run without that lock held. Entries whose
 * listener the garbage collector has cleared are dropped whenever a list is walked.
 */
package com.tellalio.android.argus.check_ins.sync

import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.db.ObjectDatabase
import com.tellalio.android.argus.utils.Log
import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.LinkedList

/**
 * The constructor is private and instance is the single shared object, so every caller works on
 * the same two listener lists.
 */
class CheckInsNotificationsService private constructor() {
    private val LOG_TAG = "CheckInsNotificationsService"

    /**
     * Each entry holds only a SoftReference, so registering does not keep a listener reachable;
     * callers keep their own strong reference for as long as they want callbacks.
     */
    private val weakListenersList: MutableList<Pair<SoftReference<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>>, Handler>> = ArrayList()
    /**
     * Same layout as weakListenersList, but for pending sync count listeners, with its own
     * separate lock.
     */
    private val weakCountListenersList: LinkedList<Pair<SoftReference<CheckInsSyncService.OnPendingSyncCheckInsCountListener>, Handler>> = LinkedList()

    companion object {
        val instance = CheckInsNotificationsService()
    }

    /**
     * Thread safe method
     *
     * @return a list of listeners to dispatch original items changed notification
     */
    fun newLocalDispatchList(): List<Pair<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>, Handler>> {
        val resultList = LinkedList<Pair<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>, Handler>>()
        // Walks the list under its lock and returns a fresh copy holding strong references; for
        // example, three stored entries with one cleared reference yield two pairs, and the
        // cleared entry is removed from the stored list.
        synchronized(weakListenersList) {
            val iterator =
                weakListenersList.listIterator()
            while (iterator.hasNext()) {
                val tempPair = iterator.next()
                val listener = tempPair.first.get()
                if (listener == null) {
                    iterator.remove()
                } else {
                    resultList.add(Pair(listener, tempPair.second))
                }
            }
        }
        return resultList
    }

    /**
     * Same snapshot-and-prune pass as newLocalDispatchList, applied to the count listeners.
     */
    private fun newLocalPendingCountDispatchList(): List<Pair<CheckInsSyncService.OnPendingSyncCheckInsCountListener, Handler>> {
        val resultList = LinkedList<Pair<CheckInsSyncService.OnPendingSyncCheckInsCountListener, Handler>>()
        synchronized(weakCountListenersList) {
            val iterator =
                weakCountListenersList.listIterator()
            while (iterator.hasNext()) {
                val tempPair = iterator.next()
                val listener = tempPair.first.get()
                if (listener == null) {
                    iterator.remove()
                } else {
                    resultList.add(Pair(listener, tempPair.second))
                }
            }
        }
        return resultList
    }

    /**
     * Thread safe method
     * dispatch check in updates notification
     */
    fun dispatchNotification(
        dispatchQueue: Collection<Pair<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>, Handler>>,
        checkIns: List<ICheckIn>,
        syncAction: SyncAction
    ) {
        // Each listener gets its own task posted to its Handler, so callbacks run later on that
        // Handler's thread, and the same checkIns list object is handed to every listener.
        for (listenerPair in dispatchQueue) {
            val listener: ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> = listenerPair.first
            val handler = listenerPair.second
            handler.post {
                // Any action other than INSERT, UPDATE or DELETE still posts a task, but that task
                // does nothing.
                when (syncAction) {
                    SyncAction.INSERT -> listener.onObjectsAdded(checkIns)
                    SyncAction.UPDATE -> listener.onObjectsChanged(checkIns)
                    SyncAction.DELETE -> listener.onObjectsRemoved(checkIns)
                    else -> {}
                }
            }
        }
    }

    /**
     * Registers a change listener.
     */
    fun addOnCheckInsChangeListener(
        listener: ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>?,
        alternateHandler: Handler
    ) {
        // alternateHandler is kept when the caller has no Looper or is running on the main Looper.
        var result = alternateHandler
        if (listener != null) {
            val myLooper = Looper.myLooper()
            // a calling thread with its own non-main Looper gets notified on that Looper
            if (myLooper != null && myLooper != Looper.getMainLooper()) {
                result = Handler(myLooper)
            }

            // There is no duplicate check, so registering the same listener twice stores two
            // entries and each dispatch then notifies it twice. A null listener is ignored
            // entirely.
            synchronized(weakListenersList) {
                weakListenersList.add(
                    Pair(
                        SoftReference(
                            listener
                        ), result
                    )
                )
            }
        }
    }

    /**
     * Remove the previously added change listener
     */
    fun removeOnCheckInsChangeListener(listener: ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>?) {
        if (listener != null) {
            Log.d(LOG_TAG, "removeOnCheckInsChangeListener")
            synchronized(weakListenersList) {
                val iterator =
                    weakListenersList.listIterator()
                while (iterator.hasNext()) {
                    val next = iterator.next().first.get()
                    // Matches by identity, so every entry for this listener is removed, duplicates
                    // included, and cleared entries are pruned in the same pass.
                    if (next == null || listener === next) {
                        iterator.remove()
                    }
                }
            }
        }
    }

    /**
     * Add a OnPendingSyncCheckInsCountListener.
     * @param listener    listener to be added
     * @param alternateHandler handler used unless the calling thread runs its own non-main Looper
     */
    fun addOnPendingSyncCheckInsCountListener(
        listener: CheckInsSyncService.OnPendingSyncCheckInsCountListener?,
        alternateHandler: Handler
    ) {
        var handler = alternateHandler
        if (listener != null) {
            Log.d(LOG_TAG, "addOnPendingSyncCheckInsCountListener")
            val myLooper = Looper.myLooper()
            // Same handler rule as addOnCheckInsChangeListener: a calling thread with its own
            // non-main Looper receives callbacks on that Looper.
            if (myLooper != null && myLooper != Looper.getMainLooper()) {
                handler = Handler(myLooper)
            }

            synchronized(weakCountListenersList) {
                weakCountListenersList.add(
                    Pair(
                        SoftReference(
                            listener
                        ), handler
                    )
                )
            }
        }
    }

    /**
     * Removes the listener
     * @param listener - listener to be removed
     */
    fun removeOnPendingSyncCheckInsCountListener(listener: CheckInsSyncService.OnPendingSyncCheckInsCountListener?) {
        if (listener != null) {
            Log.d(LOG_TAG, "removeOnPendingSyncCheckInsCountListener")
            synchronized(weakCountListenersList) {
                val iterator =
                    weakCountListenersList.listIterator()
                while (iterator.hasNext()) {
                    val pair = iterator.next()
                    val next = pair.first.get()
                    // The identity match removes all entries for this listener and also drops
                    // entries whose reference has been cleared.
                    if (next == null || listener === next) {
                        iterator.remove()
                    }
                }
            }
        }
    }

    /**
     * Dispatch the counts of pending sync updates changed notifications
     * @param count - the counts of pending object updates to be synchronized with the remote service
     */
    fun dispatchPendingObjectsCountChangedNotification(count: Int) {
        // The snapshot is taken under the lock, and posting happens after the lock is released, so
        // a task already posted still runs even if its listener is removed afterwards.
        val dispatchList = newLocalPendingCountDispatchList()
        for (dispatch in dispatchList) {
            val countListener = dispatch.first
            val handler = dispatch.second
            // The count is captured at call time, so every listener receives the same value even
            // if newer counts are dispatched before this task runs.
            handler.post { countListener.onPendingSyncCheckInsCountChanged(count) }
        }
    }
}
