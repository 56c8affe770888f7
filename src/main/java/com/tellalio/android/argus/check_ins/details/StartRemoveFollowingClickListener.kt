/*
 * Follows or unfollows the user shown in UserDetailsActivity from one right-button tap, unless
 * social setup has to be shown first. The button's checked state picks the request, and the
 * matching listener (StartFollowResponseListener or StopFollowResponseListener) reloads the
 * activity.
 */
package com.tellalio.android.argus.check_ins.details

import android.view.View
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.model.StartFollowResponse
import com.tellalio.android.argus.api.request.StartFollowRequest
import com.tellalio.android.argus.api.request.StopFollowRequest
import com.tellalio.android.argus.settings.SocialSettingsActivity

internal class StartRemoveFollowingClickListener(val activity: UserDetailsActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (SocialSettingsActivity.shouldShowSocialSetupActivity(activity.mUserProfile)) {
            //Social setup has to be shown first
            SocialSettingsActivity.start(view.context)
            return
        }
        val text = activity.rightButton
        // Toggles before reading the state: the checked state after this toggle decides which
        // request is sent.
        text!!.toggle()
        // Disables the button and labels it "Requesting" so a second tap can't fire while the
        // request is pending.
        text.isEnabled = false
        text.text = "Requesting"


        // Checked sends StartFollowRequest, unchecked sends StopFollowRequest.
        if (text.isChecked) {
            API.getInstance().asyncCallRequest<StartFollowResponse>(StartFollowRequest(activity.thisUserId), StartFollowResponseListener(this))
        } else {
            API.getInstance().asyncCallRequest<Boolean>(StopFollowRequest(activity.thisUserId), StopFollowResponseListener(this))
        }
    }
}
