package com.tellalio.android.argus.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Pair
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashSet

/**
 * Observable that dispatches notifications to every [Observer] on the [Looper]
 * the observer was registered with.
 */

class LooperAwareObservable<T> {

    /**
     * Set of observers
     */
    private val observers: MutableSet<ObserverHandlerPair<T>?> = LinkedHashSet()

    /**
     * Adds [Observer] interested into receiving updates of this observable.
     *
     * @param observer Observer instance. Note that this class does not keep strong
     * link to observer reducing chances of memory leaks.
     * @param looper   Observer will receive notifications from [notifyObservers]
     * on this specific [Looper]. When null, the current thread's looper or the main looper is used.
     * @see LooperAwareObservable.notifyObservers
     */
    fun addObserver(observer: Observer<T>, looper: Looper?) {
        // An explicit looper wins. Otherwise the calling thread's looper is used, and threads
        // without one fall back to the main looper.
        val looperToUse = looper?:Looper.myLooper()?:Looper.getMainLooper()
        val observerHandlerPair = ObserverHandlerPair(observer, NotifyingHandler<T>(looperToUse))
        synchronized(this) {
            // Pairs compare by observer only. Re-adding an observer with a different looper keeps
            // its first registration and looper.
            if (!observers.contains(observerHandlerPair)) {
                observers.add(observerHandlerPair)
            }
        }
    }

    /**
     * Returns count of subscribers (observers)
     *
     * @return subscribers count
     */
    fun countObservers(): Int {
        return observers.size
    }

    /**
     * Deletes [Observer] from the list of subscribers.
     *
     * @param observer
     */
    @Synchronized
    fun deleteObserver(observer: Observer<T>) {
        // A null handler is enough here because equals and hashCode look only at the observer.
        val observerHandlerPair = ObserverHandlerPair(observer, null)
        observers.remove(observerHandlerPair)
    }

    /**
     * Deletes all [Observer]s from the list of subscribers.
     */
    @Synchronized
    fun deleteObservers() {
        observers.clear()
    }

    /**
     * Notifies all observers on its specific [Looper] with the specified
     * data object as a parameter.
     *
     * @param data data argument
     */
    fun notifyObservers(data: T) {
        var observersCopy: MutableList<Pair<Observer<T>, NotifyingHandler<T>>>? = null
        // The list is built under the lock, but observers are called after it is released. An
        // update can then add or delete observers without touching the set being iterated.
        synchronized(this) {
            val size = observers.size
            if (size > 0) {
                val validObservers = ArrayList<Pair<Observer<T>, NotifyingHandler<T>>>(size)
                observersCopy = validObservers
                //copy observers that are still valid, dropping the ones that are gone
                val iterator = observers.iterator()
                while (iterator.hasNext()) {
                    val observerHandlerPair = iterator.next()
                    if (observerHandlerPair == null) {
                        iterator.remove()
                        continue
                    }
                    val observer = observerHandlerPair.observer
                    val notifyingHandler = observerHandlerPair.notifyingHandler
                    // Entries whose observer was garbage collected are pruned here. Collected
                    // observers leave the set only during a notify.
                    if (observer != null && notifyingHandler != null) {
                        validObservers.add(Pair(observer, notifyingHandler))
                    } else {
                        iterator.remove()
                    }
                }
            }
        }
        if (observersCopy != null) {
            //if we have valid observers, notify them in its looper
            for (pair in observersCopy!!) {
                try {
                    val first = pair.first
                    val second: NotifyingHandler<T> = pair.second
                    // On the observer's own looper, update runs synchronously before
                    // notifyObservers returns. Otherwise it is queued and runs later on that
                    // looper.
                    if (second.looper == Looper.myLooper()) {
                        //actually don't notify using handler if we are at the same Looper
                        first.update(this, data)
                    } else {
                        // The queued message holds a strong reference to the observer until it is
                        // handled.
                        second.notifyObserver(Triplet(this, first, data))
                    }
                } catch (e: Throwable) {
                    //some exception during notifying, let's catch it and continue to other observers
                    Log.e(LOG_TAG, "Could not inform observer!", e)
                }
            }
        }

    }

    private class ObserverHandlerPair<T> internal constructor(
        observer: Observer<T>,
        val notifyingHandler: NotifyingHandler<T>?
    ) {
        private val weakObserver: WeakReference<Observer<T>?>
        val observer: Observer<T>?
            get() {
                val observer = weakObserver.get()
                if (observer == null) {
                    Log.w(
                        LOG_TAG, String.format("Observer %s has been garbage collected " +
                            "and will no longer receive notifications", observerDebugInfo)
                    )
                    observerDebugInfo = ""
                }
                return observer
            }

        /**
         * The hash is taken from the live observer at construction. It stays stable after the weak
         * referent is cleared, so set lookups keep working.
         */
        private val hashCode = observer.hashCode()
        private var observerDebugInfo: String

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            val otherObserver: Observer<*>?
            if (other is Observer<*>) {
                otherObserver = other
            } else {
                if (other !is ObserverHandlerPair<*>) {
                    return false
                }
                otherObserver = other.observer
            }
            val observer = observer
            // Two pairs whose observers were both collected compare equal.
            return if (observer != null) observer == otherObserver else otherObserver == null
        }

        override fun hashCode(): Int = hashCode

        init {
            weakObserver = WeakReference(observer)
            // Captured while the observer is still reachable, so the collection warning can still
            // name it.
            observerDebugInfo = observer.toString()
        }
    }

    /**
     * handleMessage runs on the thread of the looper passed in.
     */
    private class NotifyingHandler<T>(looper: Looper?) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                WHAT_NOTIFY -> {
                    // Messages with WHAT_NOTIFY are only created by notifyObserver, so obj is
                    // always such a Triplet.
                    val triplet = msg.obj as Triplet<LooperAwareObservable<T>, Observer<T>, T>
                    triplet.second.update(triplet.first, triplet.third)
                }
            }
        }

        fun notifyObserver(observerDataPair: Triplet<LooperAwareObservable<T>, Observer<T>, T>) {
            sendMessage(obtainMessage(WHAT_NOTIFY, observerDataPair))
        }

        companion object {
            private const val WHAT_NOTIFY = 0
        }
    }

    companion object {
        /**
         * Log tag
         */
        private const val LOG_TAG = "LooperAwareObservable"
    }
}
