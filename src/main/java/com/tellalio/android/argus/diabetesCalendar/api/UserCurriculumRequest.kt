/*
 * Fetches a user's curriculum with a GET on the given session, which may be null, and maps the
 * reply to UserCurriculumModel.
 */
package com.tellalio.android.argus.diabetesCalendar.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel

class UserCurriculumRequest(
    var session: Session?,
    var type: String,
    var userId: String

) : MappedResponseRequest<UserCurriculumModel>(
    "GET", session
) {
    override fun getEncodedPath(): String? {
        // Uses the same path as CreateUserCurriculumRequest, so reading and creating address one
        // resource.
        val path = String.format("v2/curriculum/%1\$s/%2\$s", type, userId)
        return AbstractAPIRequest.formatURLEncoded(path)
    }

    override fun getResponseType(): Class<UserCurriculumModel> {
        return UserCurriculumModel::class.java
    }
}
