// Stand-in for com.android.installreferrer.api.InstallReferrerStateListener (the Play Install Referrer
// library, not served; the CleverTap SDK links against it). Only the members CleverTap calls.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
