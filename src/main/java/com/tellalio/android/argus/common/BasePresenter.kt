package com.tellalio.android.argus.common

/** A presenter that lets go of its view (and stops its work) when the view goes away. */
interface BasePresenter {
    fun detachView()
}
