// A stand-in for the Google+ part of play-services (com.google.android.gms.plus), which is not
// served: the members the app uses. Google+ sign-in no longer exists; the account API forgets the
// default account of a client by disconnecting it.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    /** The OAuth scope of Google+ sign-in. */
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
            if (googleApiClient != null && googleApiClient.isConnected()) {
                googleApiClient.clearDefaultAccountAndReconnect();
            }
        }
    };

    private Plus() {
    }

    /** The account part of the Google+ API. */
    public interface Account {
        void clearDefaultAccount(GoogleApiClient googleApiClient);
    }
}
