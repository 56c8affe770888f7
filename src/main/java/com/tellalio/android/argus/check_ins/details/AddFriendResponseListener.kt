/*
 * Handles the reply to the friend request sent by AddFriendClickListener: success and failure both
 * call startDownload on the activity to reload the user's details, and any exception from that
 * reload is logged as a warning.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.FriendRequestResponse
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG

internal class AddFriendResponseListener(private val listener: AddFriendClickListener) : API.OnAPIAsyncResponse<FriendRequestResponse> {

    /**
     * The FriendRequestResponse body is not read; only the reload matters.
     */
    override fun onAPIRequestSuccess(request: APIRequest<FriendRequestResponse>, response: FriendRequestResponse) {
        try {
            listener.activity.startDownload()
        } catch (e: Throwable) {
            Log.w(LOG_TAG, "On API request success thrown exception!", e)
        }

    }

    /**
     * The APIException itself is neither logged nor shown.
     */
    override fun onAPIRequestFailure(request: APIRequest<FriendRequestResponse>, exception: APIException) {
        try {
            listener.activity.startDownload()
        } catch (e: Throwable) {
            Log.w(LOG_TAG, "On API request failure thrown exception!", e)
        }

    }
}
