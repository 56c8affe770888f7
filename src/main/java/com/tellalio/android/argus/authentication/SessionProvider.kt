package com.tellalio.android.argus.authentication

import com.tellalio.android.argus.api.model.Session

/**
 * Gives the session that server requests are made with.
 */
class SessionProvider {

    /**
     * The default session of the logged-in user.
     *
     * @throws SessionInstanceNullException when no user is logged in.
     */
    fun provide(): Session = SessionController.getDefaultSession()
            ?: throw SessionInstanceNullException("A request needs a session, but no user is logged in")
}
