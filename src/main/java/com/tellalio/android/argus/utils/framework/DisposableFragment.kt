/*
 * Works like the activity helper, but cleanup actions run and are cleared in onDestroyView, so
 * they follow the view's lifetime rather than the fragment's. The destroy-named methods required
 * by DisposableView forward to the detach-named ones, so both sets register into the same list.
 */
package com.tellalio.android.argus.utils.framework

import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import io.reactivex.disposables.Disposable

abstract class DisposableFragment: Fragment(), DisposableView {
    private val onDetachActions = mutableListOf<() -> Any?>()

    override fun onDestroyView() {
        this.onDetachActions.forEach { it() }
        // Clearing lets a fragment whose view is recreated register fresh actions without running
        // the old ones again.
        this.onDetachActions.clear()
        super.onDestroyView()
    }

    @Synchronized
    override fun registerDetachActions(vararg onDetachAction: () -> Any?) {
        this.onDetachActions.addAll(onDetachAction)
    }

    @Synchronized
    override fun registerDetachAction(onDetachAction: () -> Any?) {
        registerDetachActions(onDetachAction)
    }

    /**
     * The disposable is released when the view is destroyed, not when the fragment is.
     */
    override fun Disposable.disposeOnDestroy() {
        disposeOnDetach()
    }

    @Synchronized
    fun Disposable.disposeOnDetach() {
        registerDetachAction { dispose() }
    }

    /** The plain forms of [disposeOnDestroy] and [disposeOnDetach] for callers that pass the disposable. */
    @JvmName("disposeOnDestroyOf")
    fun disposeOnDestroy(disposable: Disposable) = disposable.disposeOnDestroy()

    @JvmName("disposeOnDetachOf")
    fun disposeOnDetach(disposable: Disposable) = disposable.disposeOnDetach()

    override fun Observable.subscribeTillDestroy(callback: Observable.OnPropertyChangedCallback) {
        subscribeTillDetach(callback)
    }

    @Synchronized
    fun Observable.subscribeTillDetach(callback: Observable.OnPropertyChangedCallback) {
        addOnPropertyChangedCallback(callback)
        registerDetachAction { removeOnPropertyChangedCallback(callback) }
    }

}
