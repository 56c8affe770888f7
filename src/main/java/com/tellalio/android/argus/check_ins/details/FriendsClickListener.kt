/*
 * Opens UserPointerListActivity for the given user's id with the list kind "friends" and the title
 * "Friends".
 */
package com.tellalio.android.argus.check_ins.details

import android.view.View
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.community.UserPointerListActivity

internal class FriendsClickListener(private val response: User) : View.OnClickListener {

    override fun onClick(v: View) {
        UserPointerListActivity.start(v.context, "friends", response.id, "Friends")
    }
}
