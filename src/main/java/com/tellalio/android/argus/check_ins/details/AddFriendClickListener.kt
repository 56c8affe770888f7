/*
 * Sends a friend request to the user shown in UserDetailsActivity, unless social setup has to be
 * shown first; AddFriendResponseListener handles the reply.
 */
package com.tellalio.android.argus.check_ins.details

import android.view.View
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.request.FriendRequestPost
import com.tellalio.android.argus.settings.SocialSettingsActivity

internal class AddFriendClickListener(val activity: UserDetailsActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val text = activity.leftButton
        if (SocialSettingsActivity.shouldShowSocialSetupActivity(activity.mUserProfile)) {
            //Social setup has to be shown first
            SocialSettingsActivity.start(view.context)
            return
        }
        // Disables the left button and relabels it "Requesting" so it can't be tapped again while
        // the request is pending.
        text!!.isEnabled = false
        text.text = "Requesting"

        API.getInstance().asyncCallRequest(FriendRequestPost(activity.thisUserId), AddFriendResponseListener(this))
    }
}
