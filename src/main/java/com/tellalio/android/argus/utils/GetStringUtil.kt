/*
 * Resolves string resources via AppContextProvider's application context, which must be set first.
 */
package com.tellalio.android.argus.utils

fun getString(res: Int): String {
    return AppContextProvider.context.getString(res)
}

fun getString(res: Int, vararg formatArgs: Any?): String {
    return AppContextProvider.context.getString(res, *formatArgs)
}
