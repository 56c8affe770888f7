package com.tellalio.android.argus.common

/** A presenter that lets go of its view (and stops its work) when the view goes away. */
interface BasePresenter {
    /** Called once the view is ready for the presenter to fill. */
    fun onViewReady()

    fun detachView()
}
