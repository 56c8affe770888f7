/*
 * Removes the user shown in UserDetailsActivity from friends, unless social setup has to be shown
 * first; RemoveFriendResponseListener handles the reply.
 */
package com.tellalio.android.argus.check_ins.details

import android.view.View
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.request.FriendRemoveRequest
import com.tellalio.android.argus.settings.SocialSettingsActivity

internal class RemoveFriendClickListener(val activity: UserDetailsActivity) : View.OnClickListener {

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
        API.getInstance().asyncCallRequest(FriendRemoveRequest(activity.thisUserId), RemoveFriendResponseListener(this))
    }
}
