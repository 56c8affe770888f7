/*
 * Accepts a friend request from the user shown in UserDetailsActivity, unless social setup has to
 * be shown first; the reply goes to AcceptFriendResponseListener.
 */
package com.tellalio.android.argus.check_ins.details

import android.view.View
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.request.FriendRequestDecisionRequest
import com.tellalio.android.argus.settings.SocialSettingsActivity

internal class AcceptFriendClickListener(val activity: UserDetailsActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val text = activity.leftButton
        if (SocialSettingsActivity.shouldShowSocialSetupActivity(activity.mUserProfile)) {
            // Toggles the left button's checked state, then opens social setup and returns without
            // sending any request.
            text!!.toggle()
            SocialSettingsActivity.start(view.context)
            return
        }
        text!!.isEnabled = false
        val request = FriendRequestDecisionRequest(activity.thisUserId, "accepted")
        API.getInstance().asyncCallRequest(request, AcceptFriendResponseListener(this))
    }
}
