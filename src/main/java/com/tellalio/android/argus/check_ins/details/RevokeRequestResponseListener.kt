/*
 * Handles the reply to the revoke request by calling startDownload on the activity, on success and
 * on failure alike, so the screen reloads either way.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG

internal class RevokeRequestResponseListener(private val listener: RevokeRequestClickListener) : API.OnAPIAsyncResponse<Boolean> {

    override fun onAPIRequestSuccess(request: APIRequest<Boolean>, response: Boolean?) {
        try {
            // Anything thrown by startDownload is caught and logged as a warning, so nothing
            // escapes the callback.
            listener.activity.startDownload()
        } catch (e: Throwable) {
            Log.w(LOG_TAG, "On API request success thrown exception!", e)
        }

    }

    override fun onAPIRequestFailure(request: APIRequest<Boolean>, exception: APIException) {
        try {
            // The failure path does the same reload; the APIException itself is neither logged nor
            // shown.
            listener.activity.startDownload()
        } catch (e: Throwable) {
            Log.w(LOG_TAG, "On API request failure thrown exception!", e)
        }

    }
}
