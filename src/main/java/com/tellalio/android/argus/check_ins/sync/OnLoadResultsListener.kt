package com.tellalio.android.argus.check_ins.sync

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CheckIns
import com.tellalio.android.argus.api.request.CheckInsRequest

/**
 * Result of loading a page of check-ins from the server.
 */
interface OnLoadResultsListener {
    fun onLoadResultsSuccess(request: CheckInsRequest?, checkIns: CheckIns)

    /**
     * @param request the request, or null when none could be made (no session).
     */
    fun onLoadResultsFailure(request: CheckInsRequest?, exception: APIException)
}
