package com.tellalio.android.argus.authentication

import io.reactivex.Single

/**
 * Account questions asked of the server before signing up or in.
 */
interface AuthenticationService {

    /**
     * Emits true when an account with this email address already exists.
     */
    fun checkIfUserExists(email: String): Single<Boolean>
}
