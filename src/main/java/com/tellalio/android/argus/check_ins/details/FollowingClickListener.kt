/*
 * Opens UserPointerListActivity for the given user's id with the list kind "following" and the
 * title "Following".
 */
package com.tellalio.android.argus.check_ins.details

import android.view.View
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.community.UserPointerListActivity

internal class FollowingClickListener(private val response: User) : View.OnClickListener {

    override fun onClick(view: View) {
        UserPointerListActivity.start(view.context, "following", response.id, "Following")
    }
}
