/*
 * Sends a "revoked" decision for a pending friend request after disabling the left button;
 * RevokeRequestResponseListener handles the reply.
 */
package com.tellalio.android.argus.check_ins.details

import android.view.View
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.request.FriendRequestDecisionRequest

internal class RevokeRequestClickListener(val activity: UserDetailsActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val text = activity.leftButton
        text!!.isEnabled = false

        // Uses incomingRequest rather than thisUserId, and skips the social setup check.
        val request = FriendRequestDecisionRequest(activity.incomingRequest, "revoked")
        API.getInstance().asyncCallRequest(request, RevokeRequestResponseListener(this))
    }
}
