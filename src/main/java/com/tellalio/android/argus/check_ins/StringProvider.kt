/*
 * Resolves string resource ids through the app-wide context, so callers need no Context of their
 * own.
 */
package com.tellalio.android.argus.check_ins

import com.tellalio.android.argus.utils.AppContextProvider

class StringProvider {
    companion object {
        fun getString(stringId: Int): String {
            return AppContextProvider.context.getString(stringId)
        }
    }
}
