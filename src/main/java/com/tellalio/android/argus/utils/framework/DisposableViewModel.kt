/*
 * Lets view models queue cleanup actions that run when the view model is cleared, for Rx
 * disposables and data-binding callbacks. Actions are added through the protected registration
 * methods or through the disposeOnDetach and subscribeTillDetach helpers.
 */
package com.tellalio.android.argus.utils.framework

import android.app.Application
import androidx.databinding.Observable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable

abstract class DisposableViewModel(application: Application) : AndroidViewModel(application) {
    private val onDetachActions = mutableListOf<() -> Any?>()

    /**
     * Runs the actions in registration order before the superclass clears; the list is not emptied
     * afterward.
     */
    override fun onCleared() {
        this.onDetachActions.forEach { it() }
        super.onCleared()
    }

    @Synchronized
    protected fun registerDetachActions(vararg onDetachAction: () -> Any?) {
        this.onDetachActions.addAll(onDetachAction)
    }

    @Synchronized
    protected fun registerDetachAction(onDetachAction: () -> Any?) {
        registerDetachActions(onDetachAction)
    }

    @Synchronized
    fun Disposable.disposeOnDetach() {
        registerDetachAction { dispose() }
    }

    /** The plain form of [disposeOnDetach] for callers that pass the disposable. */
    @JvmName("disposeOnDetachOf")
    fun disposeOnDetach(disposable: Disposable) = disposable.disposeOnDetach()

    @Synchronized
    fun Observable.subscribeTillDetach(callback: Observable.OnPropertyChangedCallback) {
        addOnPropertyChangedCallback(callback)
        registerDetachAction { removeOnPropertyChangedCallback(callback) }
    }

    // Re-posts the current value so observers get notified again
    fun <T> MutableLiveData<T>.notifyObserver() {
        // Uses the value setter, so it must be called on the main thread. Observers fire even when
        // the value is unchanged, which helps after the held object was mutated in place.
        value = value
    }

}
