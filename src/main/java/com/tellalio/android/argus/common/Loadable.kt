package com.tellalio.android.argus.common

/** A screen that shows a loading state while work runs. */
interface Loadable {
    fun setLoadingVisible(visible: Boolean)

    fun showLoading() = setLoadingVisible(true)

    fun hideLoading() = setLoadingVisible(false)
}
