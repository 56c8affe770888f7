package com.tellalio.android.argus.common

/** Something whose data can be loaded again on request. */
interface Refreshable {
    fun refresh()
}
