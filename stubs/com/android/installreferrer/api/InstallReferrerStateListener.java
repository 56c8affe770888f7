/*
 * Stand-in for Google Play's Install Referrer library (com.android.installreferrer:installreferrer),
 * which is not served here; CleverTap's SDK links against it. Only the members CleverTap calls.
 */
package com.android.installreferrer.api;

/** Told when the connection to the referrer service is set up or lost. */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
