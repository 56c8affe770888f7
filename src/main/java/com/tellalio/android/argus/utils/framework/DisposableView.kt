/*
 * Declares the cleanup-registration contract shared by activities and fragments, where each
 * implementation decides which lifecycle event runs the registered actions.
 */
package com.tellalio.android.argus.utils.framework

import androidx.databinding.Observable
import io.reactivex.disposables.Disposable

interface DisposableView {
    fun registerDetachActions(vararg onDetachAction: () -> Any?)
    fun registerDetachAction(onDetachAction: () -> Any?)
    fun Disposable.disposeOnDestroy()
    fun Observable.subscribeTillDestroy(callback: Observable.OnPropertyChangedCallback)

}
