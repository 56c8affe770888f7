/*
 * Gives activities a list of cleanup actions that run in registration order when the activity is
 * destroyed, so Rx disposables and data-binding callbacks can be tied to its lifetime. Every
 * registration path ends in registerDetachActions.
 */
package com.tellalio.android.argus.utils.framework

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import io.reactivex.disposables.Disposable

abstract class DisposableActivity: AppCompatActivity(), DisposableView {
    private val onDetachActions = mutableListOf<() -> Any?>()

    override fun onDestroy() {
        // Runs the actions before the superclass teardown; the list is not cleared, so the actions
        // stay in it after destroy.
        onDetachActions.forEach { it() }
        super.onDestroy()
    }

    @Synchronized
    override fun registerDetachActions(vararg onDetachAction: () -> Any?) {
        this.onDetachActions.addAll(onDetachAction)
    }

    @Synchronized
    override fun registerDetachAction(onDetachAction: () -> Any?) {
        registerDetachActions(onDetachAction)
    }

    @Synchronized
    override fun Disposable.disposeOnDestroy() {
        // The lambda captures the receiver, so dispose runs on this disposable at destroy.
        registerDetachAction { dispose() }
    }

    /** The plain form of [disposeOnDestroy] for callers that pass the disposable. */
    @JvmName("disposeOnDestroyOf")
    fun disposeOnDestroy(disposable: Disposable) = disposable.disposeOnDestroy()

    @Synchronized
    override fun Observable.subscribeTillDestroy(callback: Observable.OnPropertyChangedCallback) {
        addOnPropertyChangedCallback(callback)
        registerDetachAction { removeOnPropertyChangedCallback(callback) }
    }

}
